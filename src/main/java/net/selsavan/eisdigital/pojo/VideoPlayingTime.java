/*
 * Serializable data holder for one video's playback progress: a total duration and a current
 * position, tied to a videoId and to a publicUserId, an eisUserId or both. Jackson can bind it
 * from JSON, and it carries no logic beyond plain getters and setters.
 */
package net.selsavan.eisdigital.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so extra fields in a
 * payload do no harm.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoPlayingTime implements Serializable {
    /**
     * Boxed Integer and Long fields start as null, so an unset value stays distinct from zero.
     */
    private Integer videoPlayingTimeId;
    private Long totalDuration;
    private Long currentDuration;
    private Integer publicUserId;
    private Integer eisUserId;
    private Integer videoId;

    public Integer getVideoPlayingTimeId() {
        return videoPlayingTimeId;
    }

    public void setVideoPlayingTimeId(Integer videoPlayingTimeId) {
        this.videoPlayingTimeId = videoPlayingTimeId;
    }

    public Long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(Long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public Long getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(Long currentDuration) {
        this.currentDuration = currentDuration;
    }

    public Integer getPublicUserId() {
        return publicUserId;
    }

    public void setPublicUserId(Integer publicUserId) {
        this.publicUserId = publicUserId;
    }

    public Integer getEisUserId() {
        return eisUserId;
    }

    public void setEisUserId(Integer eisUserId) {
        this.eisUserId = eisUserId;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }
}
