/*
 * Holds one video entry with the user's like, bookmark and view-limit state. The fields are
 * wrappers filled from JSON and left null when a key is missing.
 */
package com.selsavan.lms.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A video of an LMS lecture. userWatchCount (views left) must be present whenever
 * userWatchLimit is set. thumbnailPath is relative to the video library's upload folder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LmsLectureVideoDto implements Serializable {

    private Integer videoId;
    private Integer lectureDataId;
    private String videoPath;
    private Boolean like;
    private Boolean bookmarkAdded;
    /**
     * Read from the JSON key "userWatchLimit". A payload keyed "watchCountLimit", as
     * LmsDataCommonDto uses, is ignored here and leaves this null.
     */
    private Integer userWatchLimit;
    /**
     * Read together with userWatchLimit. For example, userWatchLimit 5 with userWatchCount 0 means
     * no views left. If userWatchCount were absent, unboxing it would throw NullPointerException,
     * which the class comment's rule prevents.
     */
    private Integer userWatchCount;
    private String videoName;
    private String thumbnailPath;

    public LmsLectureVideoDto() {
    }

    public Integer getVideoId() {
        return videoId;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public Integer getLectureDataId() {
        return lectureDataId;
    }

    public void setLectureDataId(Integer lectureDataId) {
        this.lectureDataId = lectureDataId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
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

    public Integer getUserWatchLimit() {
        return userWatchLimit;
    }

    public void setUserWatchLimit(Integer userWatchLimit) {
        this.userWatchLimit = userWatchLimit;
    }

    public Integer getUserWatchCount() {
        return userWatchCount;
    }

    public void setUserWatchCount(Integer userWatchCount) {
        this.userWatchCount = userWatchCount;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

}
