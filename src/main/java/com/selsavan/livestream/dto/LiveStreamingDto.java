/*
 * Carries one live class: its ids, institute code, thumbnail, topic, description, scheduled and
 * actual times as text, its link type and links, and the part being played. Every field is text or
 * boxed, so absent keys read as null, and unknown keys are skipped. Nothing here parses the dates
 * or chooses between the links.
 */
package com.selsavan.livestream.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A live class. The *Str dates are "dd/MM/yyyy hh:mm a"; a non-empty actualEndTimeStr means the
 * session has ended. linkType tells how it is played ("Zoom", "Vimeo", custom links); a recorded
 * session is played from mp4Url, hslLink or url.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveStreamingDto implements Serializable {

    /**
     * The live class id also appears on each LiveStreamingDoubtDto as its liveStreamingId.
     */
    private Integer liveStreamingId;
    private Integer instituteId;
    /**
     * The institute code as text, kept beside the numeric instituteId.
     */
    private String instCode;
    private String thumbnailPath;
    private String topicName;
    /**
     * Maps to the JSON key desc through getDesc and setDesc.
     */
    private String desc;
    /**
     * With hh and a, 12:15 AM is fifteen minutes past midnight and 12:15 PM is fifteen past noon.
     * A parser must therefore use the same 12-hour pattern, not HH.
     */
    private String startDateTimeStr;
    private String endDateTimeStr;
    /**
     * Null and an empty string both read as the class not yet having ended.
     */
    private String actualEndTimeStr;
    private String linkType;
    private String url;
    private String mp4Url;
    private String hslLink;
    /**
     * Kept apart from linkType, so a recording's type can differ from the live link's type.
     */
    private String recordingLinkType;
    /**
     * Boxed, so this is null when the JSON has no part number, and no range is checked here.
     */
    private Integer playingPartNo;

    /**
     * A no-argument constructor, which Jackson uses to create the object before calling the
     * setters.
     */
    public LiveStreamingDto() {
    }

    public Integer getLiveStreamingId() {
        return liveStreamingId;
    }

    public void setLiveStreamingId(Integer liveStreamingId) {
        this.liveStreamingId = liveStreamingId;
    }

    public Integer getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(Integer instituteId) {
        this.instituteId = instituteId;
    }

    public String getInstCode() {
        return instCode;
    }

    public void setInstCode(String instCode) {
        this.instCode = instCode;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStartDateTimeStr() {
        return startDateTimeStr;
    }

    public void setStartDateTimeStr(String startDateTimeStr) {
        this.startDateTimeStr = startDateTimeStr;
    }

    public String getEndDateTimeStr() {
        return endDateTimeStr;
    }

    public void setEndDateTimeStr(String endDateTimeStr) {
        this.endDateTimeStr = endDateTimeStr;
    }

    public String getActualEndTimeStr() {
        return actualEndTimeStr;
    }

    public void setActualEndTimeStr(String actualEndTimeStr) {
        this.actualEndTimeStr = actualEndTimeStr;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    public String getHslLink() {
        return hslLink;
    }

    public void setHslLink(String hslLink) {
        this.hslLink = hslLink;
    }

    public String getRecordingLinkType() {
        return recordingLinkType;
    }

    public void setRecordingLinkType(String recordingLinkType) {
        this.recordingLinkType = recordingLinkType;
    }

    public Integer getPlayingPartNo() {
        return playingPartNo;
    }

    public void setPlayingPartNo(Integer playingPartNo) {
        this.playingPartNo = playingPartNo;
    }

}
