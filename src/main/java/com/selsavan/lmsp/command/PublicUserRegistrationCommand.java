/*
 * Round-trips a registration form: it is read from JSON, changed through setters, then written
 * back as JSON. Each property name comes from its getter and setter pair.
 */
package com.selsavan.lmsp.command;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * The course registration form of a public user. The server prefills it and the app sends it
 * back as JSON (the "command" parameter).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PublicUserRegistrationCommand implements Serializable {

    private String userName;
    private String mobileNo;
    /**
     * Stored and returned as the same list reference, so adding ids to the returned list changes
     * the form that will be sent. Null and an empty list are distinct values here, so code that
     * appends should create the list first when the getter returns null.
     */
    private List<Integer> courseIds;
    /**
     * A Double wrapper, so an amount never set is null rather than 0. Unboxing it before a value
     * is set throws NullPointerException.
     */
    private Double amount;
    private String remark;
    private String referralCode;

    public PublicUserRegistrationCommand() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public List<Integer> getCourseIds() {
        return courseIds;
    }

    public void setCourseIds(List<Integer> courseIds) {
        this.courseIds = courseIds;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

}
