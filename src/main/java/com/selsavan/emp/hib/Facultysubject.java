/*
 * Links an Employee to an Otsubject and adds a User, status, date, charges and remark, plus a raw
 * Set named batchlectureschedules. Equality and hashing depend only on the employee's id, so
 * records for the same employee with different subjects count as equal. toString shows the first
 * name of the employee's user. Jackson skips unknown JSON properties.
 */
package com.selsavan.emp.hib;

import com.selsavan.base.hib.User;
import com.selsavan.onlinetest.hib.Otsubject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Facultysubject implements java.io.Serializable {

    private Integer facultySubjectId;
    private Employee employee;
    private Otsubject otsubject;
    private User user;
    private String status;
    private Date doe;
    private Float charges;
    private String chargesType;
    private String remark;
    /**
     * Raw, untyped Set that starts empty; the setter replaces the reference with the one passed.
     */
    private Set batchlectureschedules = new HashSet(0);

    public Facultysubject() {
    }

    public Facultysubject(Integer facultySubjectId) {
        this.facultySubjectId = facultySubjectId;
    }

    public Integer getFacultySubjectId() {
        return facultySubjectId;
    }

    public void setFacultySubjectId(Integer facultySubjectId) {
        this.facultySubjectId = facultySubjectId;
    }

    public Employee getEmployee() {
        return this.employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    public Otsubject getOtsubject() {
        return this.otsubject;
    }

    public void setOtsubject(Otsubject otsubject) {
        this.otsubject = otsubject;
    }

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Float getCharges() {
        return this.charges;
    }

    public void setCharges(Float charges) {
        this.charges = charges;
    }

    public String getChargesType() {
        return chargesType;
    }

    public void setChargesType(String chargesType) {
        this.chargesType = chargesType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getDoe() {
        return this.doe;
    }

    public void setDoe(Date doe) {
        this.doe = doe;
    }

    public Set getBatchlectureschedules() {
        return this.batchlectureschedules;
    }

    public void setBatchlectureschedules(Set batchlectureschedules) {
        this.batchlectureschedules = batchlectureschedules;
    }

    /**
     * Returns true only when this object has a non-null employee id and obj's employee id has the
     * same int value; for example, two records with employee id 7 and different subjects are
     * equal. A null obj or one of another type returns false at the instanceof check. If obj's
     * employee or its id is null, the exception is caught, its trace printed, and false returned.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            if (!(obj instanceof Facultysubject)) {
                return false;
            }
            if (obj != null && this.employee != null && this.employee.getEmployeeId() != null) {
                Facultysubject other = (Facultysubject) obj;
                if (this.employee.getEmployeeId().intValue() == other.getEmployee().getEmployeeId().intValue()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches equals by returning the employee id (for example 7), or 0 when the employee or its
     * id is null, so a HashSet keeps only one record per employee id.
     */
    @Override
    public int hashCode() {
        if (this.employee != null && this.employee.getEmployeeId() != null) {
            return this.employee.getEmployeeId().intValue();
        }
        return 0;
    }

    /**
     * Falls back to the text N/A when the employee or its user is null.
     */
    @Override
    public String toString() {
        if (employee != null && employee.getUser() != null) {
            return employee.getUser().getFirstName();
        }
        return "N/A";
    }

}
