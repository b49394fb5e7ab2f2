/*
 * Carries a student's registration number and date, an EMI flag, and the committed and remaining
 * fee totals, mapped by Jackson with unknown properties skipped.
 */
package com.selsavan.stud.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Student implements Serializable {

    private String regNo;
    /**
     * Unlike the text dates in the DTOs, this is a java.util.Date, so Jackson converts the JSON
     * value into a Date during deserialization.
     */
    private Date regDate;
    /**
     * A boxed flag: a missing key leaves it null, and unboxing null throws a NullPointerException.
     */
    private Boolean isEmiPayment;
    private Double committedFee;
    private Double remainingFee;

    public String getRegNo() {
        return regNo;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    public Date getRegDate() {
        return regDate;
    }

    public void setRegDate(Date regDate) {
        this.regDate = regDate;
    }

    public Boolean getIsEmiPayment() {
        return isEmiPayment;
    }

    public void setIsEmiPayment(Boolean isEmiPayment) {
        this.isEmiPayment = isEmiPayment;
    }

    public Double getCommittedFee() {
        return committedFee;
    }

    public void setCommittedFee(Double committedFee) {
        this.committedFee = committedFee;
    }

    public Double getRemainingFee() {
        return remainingFee;
    }

    public void setRemainingFee(Double remainingFee) {
        this.remainingFee = remainingFee;
    }
}
