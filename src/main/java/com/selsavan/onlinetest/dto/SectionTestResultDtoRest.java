/*
 * Holds one sub-section row of a section-wise result: the sub-section's id and names, plus its
 * counts and marks. All of these are boxed numbers that stay null when the reply omits them.
 * Jackson builds the row through the empty constructor and setters.
 */
package com.selsavan.onlinetest.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A sub-section of a section-wise test result, as shown in the revision section strip and in the
 * result view.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SectionTestResultDtoRest implements Serializable {

    /**
     * Carries the same id as OtTestSectionSeq and OttestResultSection, so a row can be matched to
     * those entries.
     */
    private Integer ottestSectionSeqId;
    /**
     * The section and sub-section names are stored as text on the row itself, so showing the row
     * needs no lookup of the section objects.
     */
    private String sectionName;
    private String subSectionName;
    /**
     * Result counts and marks of the sub-section, filled for the result view.
     */
    private Integer totalQuestion;
    private Integer totalCorrect;
    private Integer totalWrong;
    /**
     * notAttempt and partialCorrect are counts kept alongside totalCorrect and totalWrong, and
     * nothing here checks that together they add up to totalQuestion.
     */
    private Integer notAttempt;
    private Integer partialCorrect;
    /**
     * These are Float values, so fractional marks such as 2.5 are kept.
     */
    private Float marks;
    private Float outOfMarks;

    public SectionTestResultDtoRest() {
    }

    public Integer getOttestSectionSeqId() {
        return ottestSectionSeqId;
    }

    public void setOttestSectionSeqId(Integer ottestSectionSeqId) {
        this.ottestSectionSeqId = ottestSectionSeqId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSubSectionName() {
        return subSectionName;
    }

    public void setSubSectionName(String subSectionName) {
        this.subSectionName = subSectionName;
    }

    public Integer getTotalQuestion() {
        return totalQuestion;
    }

    public void setTotalQuestion(Integer totalQuestion) {
        this.totalQuestion = totalQuestion;
    }

    public Integer getTotalCorrect() {
        return totalCorrect;
    }

    public void setTotalCorrect(Integer totalCorrect) {
        this.totalCorrect = totalCorrect;
    }

    public Integer getTotalWrong() {
        return totalWrong;
    }

    public void setTotalWrong(Integer totalWrong) {
        this.totalWrong = totalWrong;
    }

    public Integer getNotAttempt() {
        return notAttempt;
    }

    public void setNotAttempt(Integer notAttempt) {
        this.notAttempt = notAttempt;
    }

    public Integer getPartialCorrect() {
        return partialCorrect;
    }

    public void setPartialCorrect(Integer partialCorrect) {
        this.partialCorrect = partialCorrect;
    }

    public Float getMarks() {
        return marks;
    }

    public void setMarks(Float marks) {
        this.marks = marks;
    }

    public Float getOutOfMarks() {
        return outOfMarks;
    }

    public void setOutOfMarks(Float outOfMarks) {
        this.outOfMarks = outOfMarks;
    }

}
