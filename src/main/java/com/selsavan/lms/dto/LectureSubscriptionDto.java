/*
 * Holds one subscription row as read from JSON. Both payment fields are nullable wrappers, so code
 * must null-check whichever one it shows before unboxing it.
 */
package com.selsavan.lms.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A lecture the user subscribed to, paid either in money (paidCharges) or in coins (paidCoins).
 * status "Current" marks an active subscription.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LectureSubscriptionDto implements Serializable {

    private String lectureName;
    private String photoPath;
    /**
     * A Float keeps about seven significant digits, so an amount such as 1234.56 arrives as the
     * nearest float value. It is best formatted for display rather than compared for exact
     * equality.
     */
    private Float paidCharges;
    private Integer paidCoins;
    /**
     * Plain text with no check in this class. Any value the JSON holds, including null, is kept as
     * sent.
     */
    private String status;

    public LectureSubscriptionDto() {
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

    public Float getPaidCharges() {
        return paidCharges;
    }

    public void setPaidCharges(Float paidCharges) {
        this.paidCharges = paidCharges;
    }

    public Integer getPaidCoins() {
        return paidCoins;
    }

    public void setPaidCoins(Integer paidCoins) {
        this.paidCoins = paidCoins;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
