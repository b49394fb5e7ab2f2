/*
 * Describes one sub-section by its id and name, the id of its section, its position and its
 * per-question marks.
 */
package com.selsavan.onlinetest.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A sub-section of a section-wise test, in its order within the test.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OtTestSectionSeq implements Serializable {

    private Integer otTestSectionSeqId;
    private String name;
    /**
     * The parent section is held only by id, so listing a section's sub-sections means matching
     * this value against OtTestSection.otTestSectionId.
     */
    private Integer otTestSectionId;
    /**
     * Boxed, so sorting by it needs a null check, because comparing a null Integer throws.
     */
    private Integer seqNo;
    private Float perQuestionMarks;

    public OtTestSectionSeq() {
    }

    public Integer getOtTestSectionSeqId() {
        return otTestSectionSeqId;
    }

    public void setOtTestSectionSeqId(Integer otTestSectionSeqId) {
        this.otTestSectionSeqId = otTestSectionSeqId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOtTestSectionId() {
        return otTestSectionId;
    }

    public void setOtTestSectionId(Integer otTestSectionId) {
        this.otTestSectionId = otTestSectionId;
    }

    public Integer getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(Integer seqNo) {
        this.seqNo = seqNo;
    }

    public Float getPerQuestionMarks() {
        return perQuestionMarks;
    }

    public void setPerQuestionMarks(Float perQuestionMarks) {
        this.perQuestionMarks = perQuestionMarks;
    }

}
