/*
 * Records one answered question of a section-wise attempt along with the marking values that
 * applied to it. The attempt and the question are held as whole objects, but the sub-section is
 * held only by id. All values are boxed, so a field missing from the JSON stays null rather than
 * zero or false.
 */
package com.selsavan.onlinetest.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The student's answer to one question of a section-wise test, with the marks of its
 * sub-section.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OtTestQuestionResultSection implements Serializable {

    private Integer ottestQuestionResultSectionId;
    private Ottestresult ottestresult;
    private Otquestion otquestion;
    private String otAnsByUser;
    /**
     * A Byte, a small number rather than a Boolean, so a check must compare the number and guard
     * against null first.
     */
    private Byte otCorrect;
    /**
     * The field and accessors keep the spelling optSequesnce, and Jackson takes the property name
     * from the getter and setter, so renaming them changes the JSON key that is read.
     */
    private String optSequesnce;
    /**
     * Start and end times are plain strings, so any duration has to be parsed from them.
     */
    private String queStartTime;
    private String queEndTime;
    private Integer otTestSectionSeqId;
    /**
     * The marking values are carried on each answer row instead of being looked up. As Floats,
     * they keep fractions such as 0.25.
     */
    private Float perQuestMarks;
    private Float negativeMarks;
    /**
     * Null, meaning the value was not sent, is distinct from false, and using it directly in a
     * condition throws a NullPointerException when it is null.
     */
    private Boolean partialMarkingStatus;
    private Float partialMarksPerOption;
    /**
     * Stored as received; nothing in this class works it out from the marking fields above.
     */
    private Float marks;
    private String answerStatus;

    public OtTestQuestionResultSection() {
    }

    public Integer getOttestQuestionResultSectionId() {
        return ottestQuestionResultSectionId;
    }

    public void setOttestQuestionResultSectionId(Integer ottestQuestionResultSectionId) {
        this.ottestQuestionResultSectionId = ottestQuestionResultSectionId;
    }

    public Ottestresult getOttestresult() {
        return ottestresult;
    }

    public void setOttestresult(Ottestresult ottestresult) {
        this.ottestresult = ottestresult;
    }

    public Otquestion getOtquestion() {
        return otquestion;
    }

    public void setOtquestion(Otquestion otquestion) {
        this.otquestion = otquestion;
    }

    public String getOtAnsByUser() {
        return otAnsByUser;
    }

    public void setOtAnsByUser(String otAnsByUser) {
        this.otAnsByUser = otAnsByUser;
    }

    public Byte getOtCorrect() {
        return otCorrect;
    }

    public void setOtCorrect(Byte otCorrect) {
        this.otCorrect = otCorrect;
    }

    public String getOptSequesnce() {
        return optSequesnce;
    }

    public void setOptSequesnce(String optSequesnce) {
        this.optSequesnce = optSequesnce;
    }

    public String getQueStartTime() {
        return queStartTime;
    }

    public void setQueStartTime(String queStartTime) {
        this.queStartTime = queStartTime;
    }

    public String getQueEndTime() {
        return queEndTime;
    }

    public void setQueEndTime(String queEndTime) {
        this.queEndTime = queEndTime;
    }

    public Integer getOtTestSectionSeqId() {
        return otTestSectionSeqId;
    }

    public void setOtTestSectionSeqId(Integer otTestSectionSeqId) {
        this.otTestSectionSeqId = otTestSectionSeqId;
    }

    public Float getPerQuestMarks() {
        return perQuestMarks;
    }

    public void setPerQuestMarks(Float perQuestMarks) {
        this.perQuestMarks = perQuestMarks;
    }

    public Float getNegativeMarks() {
        return negativeMarks;
    }

    public void setNegativeMarks(Float negativeMarks) {
        this.negativeMarks = negativeMarks;
    }

    public Boolean getPartialMarkingStatus() {
        return partialMarkingStatus;
    }

    public void setPartialMarkingStatus(Boolean partialMarkingStatus) {
        this.partialMarkingStatus = partialMarkingStatus;
    }

    public Float getPartialMarksPerOption() {
        return partialMarksPerOption;
    }

    public void setPartialMarksPerOption(Float partialMarksPerOption) {
        this.partialMarksPerOption = partialMarksPerOption;
    }

    public Float getMarks() {
        return marks;
    }

    public void setMarks(Float marks) {
        this.marks = marks;
    }

    public String getAnswerStatus() {
        return answerStatus;
    }

    public void setAnswerStatus(String answerStatus) {
        this.answerStatus = answerStatus;
    }

}
