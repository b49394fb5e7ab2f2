/*
 * Holds one course subscription with its course and three fee amounts, mapped by Jackson with
 * unknown properties skipped. The amounts are boxed Doubles, so a fee the server leaves out is
 * null rather than 0.0.
 */
package com.selsavan.stud.hib;

import com.selsavan.mobile.domain.Course;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Coursesubscription implements Serializable {

    private Integer courseSubscriptionId;
    private Course course;
    /**
     * All three fees are stored exactly as received. The class does not derive remainingFees from
     * the other two, so it enforces no relation between them.
     */
    private Double grossFees;
    private Double committedFees;
    private Double remainingFees;

    public Integer getCourseSubscriptionId() {
        return courseSubscriptionId;
    }

    public void setCourseSubscriptionId(Integer courseSubscriptionId) {
        this.courseSubscriptionId = courseSubscriptionId;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Double getGrossFees() {
        return grossFees;
    }

    public void setGrossFees(Double grossFees) {
        this.grossFees = grossFees;
    }

    public Double getCommittedFees() {
        return committedFees;
    }

    public void setCommittedFees(Double committedFees) {
        this.committedFees = committedFees;
    }

    public Double getRemainingFees() {
        return remainingFees;
    }

    public void setRemainingFees(Double remainingFees) {
        this.remainingFees = remainingFees;
    }
}
