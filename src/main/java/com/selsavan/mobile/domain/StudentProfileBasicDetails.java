/*
 * Holds four string fields of a profile, each kept exactly as the JSON gives it, with no trimming
 * or validation.
 */
package com.selsavan.mobile.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Basic profile details of the logged-in student. retationWith (sic) is the relation of the
 * contact person.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StudentProfileBasicDetails implements Serializable {

    private String regNo;
    private String loginId;
    private String contactNo;
    /**
     * The accessors getRetationWith and setRetationWith fix the JSON key as "retationWith".
     * Correcting the spelling of either method would rename the key and leave this field null on
     * read.
     */
    private String retationWith;

    public StudentProfileBasicDetails() {
    }

    public String getRegNo() {
        return regNo;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getRetationWith() {
        return retationWith;
    }

    public void setRetationWith(String retationWith) {
        this.retationWith = retationWith;
    }

}
