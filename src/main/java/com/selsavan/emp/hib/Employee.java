/*
 * Pairs an employee id with the User holding that employee's names. getUser().getFirstName() needs
 * a non-null user first.
 */
package com.selsavan.emp.hib;

import com.selsavan.base.hib.User;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Employee implements Serializable {

    private Integer employeeId;
    private User user;

    public Integer getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Integer employeeId) {
        this.employeeId = employeeId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
