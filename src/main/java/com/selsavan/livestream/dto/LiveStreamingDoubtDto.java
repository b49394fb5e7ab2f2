package com.selsavan.livestream.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A doubt raised during a live class and its answer. status is "Resolved" once answered;
 * ansFormat "Audio" means the answer is a recording. The audio paths are relative to the
 * institute's upload folder ({upload}/{icode}/path).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveStreamingDoubtDto implements Serializable {

    private Integer liveStreamingDoubtId;
    private Integer liveStreamingId;
    private String status;
    private Boolean isDoubt;
    private String ansFormat;
    private String ansTxt;
    private String doubtTxt;
    private String doubtAudioPath;
    private String ansAudioPath;

    public LiveStreamingDoubtDto() {
    }

    public Integer getLiveStreamingDoubtId() {
        return liveStreamingDoubtId;
    }

    public void setLiveStreamingDoubtId(Integer liveStreamingDoubtId) {
        this.liveStreamingDoubtId = liveStreamingDoubtId;
    }

    public Integer getLiveStreamingId() {
        return liveStreamingId;
    }

    public void setLiveStreamingId(Integer liveStreamingId) {
        this.liveStreamingId = liveStreamingId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getIsDoubt() {
        return isDoubt;
    }

    public void setIsDoubt(Boolean isDoubt) {
        this.isDoubt = isDoubt;
    }

    public String getAnsFormat() {
        return ansFormat;
    }

    public void setAnsFormat(String ansFormat) {
        this.ansFormat = ansFormat;
    }

    public String getAnsTxt() {
        return ansTxt;
    }

    public void setAnsTxt(String ansTxt) {
        this.ansTxt = ansTxt;
    }

    public String getDoubtTxt() {
        return doubtTxt;
    }

    public void setDoubtTxt(String doubtTxt) {
        this.doubtTxt = doubtTxt;
    }

    public String getDoubtAudioPath() {
        return doubtAudioPath;
    }

    public void setDoubtAudioPath(String doubtAudioPath) {
        this.doubtAudioPath = doubtAudioPath;
    }

    public String getAnsAudioPath() {
        return ansAudioPath;
    }

    public void setAnsAudioPath(String ansAudioPath) {
        this.ansAudioPath = ansAudioPath;
    }

    /**
     * Two doubts are the same doubt when their ids match, so a doubt re-sent by the server
     * (LivePlayerService.doubtItemInsert, through indexOf) replaces the row already shown.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LiveStreamingDoubtDto)) return false;
        LiveStreamingDoubtDto other = (LiveStreamingDoubtDto) o;
        return liveStreamingDoubtId != null && liveStreamingDoubtId.equals(other.liveStreamingDoubtId);
    }

    @Override
    public int hashCode() {
        return liveStreamingDoubtId != null ? liveStreamingDoubtId.hashCode() : 0;
    }
}
