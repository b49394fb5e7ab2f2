/*
 * Holds three fields of a lecture for display, read from JSON with any unknown keys dropped by the
 * annotation.
 */
package com.selsavan.lms.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A paid LMS lecture as shown in the purchase dialog. charges is in the institute's currency.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LmsLecture implements Serializable {

    /**
     * Kept as sent, with no trimming; may hold any text, including null.
     */
    private String lectureName;
    private String photoPath;
    /**
     * A Double wrapper, so a missing key gives null, and formatting it as an amount needs a null
     * check first.
     */
    private Double charges;

    public LmsLecture() {
    }

    public String getLectureName() {
        return lectureName;
    }

    public void setLectureName(String lectureName) {
        this.lectureName = lectureName;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public Double getCharges() {
        return charges;
    }

    public void setCharges(Double charges) {
        this.charges = charges;
    }

}
