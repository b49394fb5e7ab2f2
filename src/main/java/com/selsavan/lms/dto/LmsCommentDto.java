/*
 * Maps one comment entry of a JSON reply onto four nullable fields. The class annotation drops any
 * unknown keys.
 */
package com.selsavan.lms.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A user's rating and comment on a lecture or video. rating must be present.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LmsCommentDto implements Serializable {

    private String userName;
    /**
     * Kept as the string the JSON holds; this class does no date parsing or formatting.
     */
    private String doeStr;
    private String comment;
    /**
     * As a Float wrapper this is null when the key is missing, and unboxing a null throws
     * NullPointerException.
     */
    private Float rating;

    public LmsCommentDto() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDoeStr() {
        return doeStr;
    }

    public void setDoeStr(String doeStr) {
        this.doeStr = doeStr;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

}
