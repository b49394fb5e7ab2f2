/*
 * Describes one lecture item read from JSON, with every value a nullable wrapper. Which of
 * videoId, notesId and testId is non-null decides the item's kind. Nothing in this class checks
 * that only one is set, so code that tests the three ids decides their precedence itself. The two
 * free flags and the two watch fields arrive under separate keys and are never derived from each
 * other here.
 */
package com.selsavan.lms.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One item of a lecture: a video, a notes file or a test (exactly one of videoId, notesId and
 * testId is set). dataName and remark may hold HTML. userWatchCount is the number of views left
 * when watchCountLimit is set; free must be present wherever the item is opened through
 * ActivityDirector, which unboxes it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LmsDataCommonDto implements Serializable {

    private Integer lectureDataId;
    private Integer lectureId;
    private Integer videoId;
    private Integer notesId;
    private Integer testId;
    private String dataName;
    private String remark;
    private String thumbnailPath;
    private String uploadPath;
    private String dateStr;
    /**
     * The getter getIsFree makes this the JSON key "isFree", separate from "free" below. A payload
     * that sends only one of them leaves the other null.
     */
    private Boolean isFree;
    /**
     * getFree maps this to the key "free". For example, {"isFree":true} sets isFree and leaves
     * free null, and unboxing free then throws NullPointerException.
     */
    private Boolean free;
    private Boolean notDownloadable;
    /**
     * A Boolean wrapper with a get-prefixed accessor, so the JSON key is "like". Null means the
     * key was absent, which is not the same as false.
     */
    private Boolean like;
    private Boolean bookmarkAdded;
    /**
     * Named watchCountLimit here but userWatchLimit in LmsLectureVideoDto. Because unknown keys
     * are ignored, a payload using the other name is dropped without error and this field stays
     * null.
     */
    private Integer watchCountLimit;
    /**
     * The class stores the number sent as is and never derives or updates it from watchCountLimit.
     */
    private Integer userWatchCount;

    public LmsDataCommonDto() {
    }

    public Integer getLectureDataId() {
        return lectureDataId;
    }

    public void setLectureDataId(Integer lectureDataId) {
        this.lectureDataId = lectureDataId;
    }

    public Integer getLectureId() {
        return lectureId;
    }

    public void setLectureId(Integer lectureId) {
        this.lectureId = lectureId;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public Integer getNotesId() {
        return notesId;
    }

    public void setNotesId(Integer notesId) {
        this.notesId = notesId;
    }

    public Integer getTestId() {
        return testId;
    }

    public void setTestId(Integer testId) {
        this.testId = testId;
    }

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public Boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(Boolean isFree) {
        this.isFree = isFree;
    }

    public Boolean getFree() {
        return free;
    }

    public void setFree(Boolean free) {
        this.free = free;
    }

    public Boolean getNotDownloadable() {
        return notDownloadable;
    }

    public void setNotDownloadable(Boolean notDownloadable) {
        this.notDownloadable = notDownloadable;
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

    public Integer getWatchCountLimit() {
        return watchCountLimit;
    }

    public void setWatchCountLimit(Integer watchCountLimit) {
        this.watchCountLimit = watchCountLimit;
    }

    public Integer getUserWatchCount() {
        return userWatchCount;
    }

    public void setUserWatchCount(Integer userWatchCount) {
        this.userWatchCount = userWatchCount;
    }

}
