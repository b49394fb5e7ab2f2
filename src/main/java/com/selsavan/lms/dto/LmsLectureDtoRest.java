/*
 * Holds one lecture with its price and the user's state. All fields are nullable wrappers filled
 * from JSON under property names taken from the accessors.
 */
package com.selsavan.lms.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * An LMS lecture with the user's like and bookmark state. description may hold HTML; photoPath is
 * relative to the institute's upload folder. isFree or subscribed opens all of its items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LmsLectureDtoRest implements Serializable {

    private Integer lmsLectureId;
    private Boolean like;
    private Boolean bookmarkAdded;
    private String lectureName;
    private String description;
    private String photoPath;
    /**
     * A Double here, while LectureSubscriptionDto keeps paidCharges as a Float. The same price can
     * therefore carry different rounding, because 0.1 as a double and 0.1 as a float are two
     * different nearest values.
     */
    private Double charges;
    /**
     * Exposed through getIsFree, so the JSON key is "isFree". Null, true and false are three
     * separate states, and Boolean.TRUE.equals(getIsFree()) treats null as not free without
     * throwing.
     */
    private Boolean isFree;
    /**
     * Read together with isFree under the class comment's rule. With isFree null and subscribed
     * true, a null-safe check of both still opens the lecture, while unboxing isFree first would
     * throw NullPointerException.
     */
    private Boolean subscribed;

    public LmsLectureDtoRest() {
    }

    public Integer getLmsLectureId() {
        return lmsLectureId;
    }

    public void setLmsLectureId(Integer lmsLectureId) {
        this.lmsLectureId = lmsLectureId;
    }

    public Boolean getLike() {
        return like;
    }

    public void setLike(Boolean like) {
        this.like = like;
    }

    public Boolean getBookmarkAdded() {
        return bookmarkAdded;
    }

    public void setBookmarkAdded(Boolean bookmarkAdded) {
        this.bookmarkAdded = bookmarkAdded;
    }

    public String getLectureName() {
        return lectureName;
    }

    public void setLectureName(String lectureName) {
        this.lectureName = lectureName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public Boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(Boolean isFree) {
        this.isFree = isFree;
    }

    public Boolean getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(Boolean subscribed) {
        this.subscribed = subscribed;
    }

}
