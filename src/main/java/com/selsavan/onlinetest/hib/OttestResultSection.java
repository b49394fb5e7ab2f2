/*
 * Holds the saved timer and visited flag of one sub-section within one attempt, linking both by
 * plain ids.
 */
package com.selsavan.onlinetest.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Per sub-section state of a section-wise attempt: the time left ("hh:mm:ss") and whether it
 * was visited.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OttestResultSection implements Serializable {

    private Integer ottestResultSectionId;
    /**
     * The attempt and the sub-section are both plain ids, and together they identify which
     * sub-section of which attempt this row describes.
     */
    private Integer ottestResultId;
    private Integer ottestSectionSeqId;
    /**
     * Kept as text, so a countdown must parse it: "00:12:30" is 12 × 60 + 30 = 750 seconds.
     */
    private String remainTime;
    /**
     * A Boolean object, so null, meaning not sent, is distinct from false.
     */
    private Boolean visited;

    public OttestResultSection() {
    }

    public Integer getOttestResultSectionId() {
        return ottestResultSectionId;
    }

    public void setOttestResultSectionId(Integer ottestResultSectionId) {
        this.ottestResultSectionId = ottestResultSectionId;
    }

    public Integer getOttestResultId() {
        return ottestResultId;
    }

    public void setOttestResultId(Integer ottestResultId) {
        this.ottestResultId = ottestResultId;
    }

    public Integer getOttestSectionSeqId() {
        return ottestSectionSeqId;
    }

    public void setOttestSectionSeqId(Integer ottestSectionSeqId) {
        this.ottestSectionSeqId = ottestSectionSeqId;
    }

    public String getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(String remainTime) {
        this.remainTime = remainTime;
    }

    public Boolean getVisited() {
        return visited;
    }

    public void setVisited(Boolean visited) {
        this.visited = visited;
    }

}
