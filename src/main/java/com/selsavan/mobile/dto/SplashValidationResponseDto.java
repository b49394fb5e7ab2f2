/*
 * Carries the splash-check reply as three nullable fields that Jackson fills through the empty
 * constructor and setters. Fields missing from the JSON stay null, and extra properties are
 * skipped.
 */
package com.selsavan.mobile.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Reply of splashCallValidation. responseCode must be present: 1201 continue, 1202 logout,
 * 1203 message with Next, 1204 blocking message, 1205 optional update, 1206 forced update.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SplashValidationResponseDto implements Serializable {

    /**
     * Boxed, so a reply without a code leaves this null rather than 0, and unboxing it without a
     * null check throws a NullPointerException.
     */
    private Integer responseCode;
    private String title;
    private String description;

    public SplashValidationResponseDto() {
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
