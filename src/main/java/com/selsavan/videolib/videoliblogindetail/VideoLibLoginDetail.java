/*
 * Maps the video library address, student id and role with Jackson, skipping unknown JSON
 * properties. Any missing value stays null.
 */
package com.selsavan.videolib.videoliblogindetail;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Where and as whom the user reaches the video library.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoLibLoginDetail implements Serializable {

    /**
     * Stored as received; nothing here checks that the URL is well formed or non-empty.
     */
    private String vidLibUrl;
    private Integer studentId;
    private String role;

    public VideoLibLoginDetail() {
    }

    public String getVidLibUrl() {
        return vidLibUrl;
    }

    public void setVidLibUrl(String vidLibUrl) {
        this.vidLibUrl = vidLibUrl;
    }

    public Integer getStudentId() {
        return studentId;
    }

    public void setStudentId(Integer studentId) {
        this.studentId = studentId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

}
