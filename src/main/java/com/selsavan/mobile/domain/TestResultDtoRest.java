/*
 * Holds one test result as nullable wrappers filled from JSON. A list row leaves the detailed
 * fields null, so any count or score read from this object may be null. Section and subject
 * breakdowns sit in two separate lists.
 */
package com.selsavan.mobile.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import com.selsavan.onlinetest.dto.SectionTestResultDtoRest;
import com.selsavan.onlinetest.dto.SubjectTestResultDtoRest;

import java.io.Serializable;
import java.util.List;

/**
 * A test result row of the result list; also the reply of finishTest (only otTestResultId).
 * attendance "A" means the student was absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestResultDtoRest implements Serializable {

    /**
     * An Integer wrapper read under the key "otTestResultId". In a finishTest reply that fills
     * only this field, every other getter returns null.
     */
    private Integer otTestResultId;
    private String testName;
    private String dot;
    private String testMode;
    /**
     * Compared as a string. Under the class comment's rule, both null and any value other than "A"
     * count as present, and "A".equals(getAttendance()) makes that check without risk of a
     * NullPointerException.
     */
    private String attendance;
    /**
     * A Float wrapper that is null when the key is missing. Formatting it, for example 72.5f as
     * "72.5", needs a null check first.
     */
    private Float percentage;
    /**
     * The rest is filled only by the single result view (getTestResult): the server-computed
     * counts and score, per sub-section for a section-wise test, per subject for a subject-wise
     * one.
     */
    private String testType;
    /**
     * The counts are separate Integers with no check that they add up. For example, totalQuestion
     * 10 with totalCorrect 6, totalWrong 2, partialCorrect 1 and notAttempt 1 sums to 10, but the
     * class keeps whatever values are sent.
     */
    private Integer totalQuestion;
    private Integer totalCorrect;
    private Integer totalWrong;
    private Integer notAttempt;
    private Integer partialCorrect;
    /**
     * Kept as sent, like outofPoint. A share computed as point / outofPoint, for example 36 / 50 =
     * 0.72, must guard against a null or zero outofPoint: null throws on unboxing, and zero gives
     * Infinity or NaN in float division.
     */
    private Float point;
    private Float outofPoint;
    /**
     * An Integer wrapper; null when not sent, which is different from any rank number.
     */
    private Integer rank;
    private String result;
    /**
     * Kept by reference and null when the key is absent, so loops over it need a null check. The
     * same holds for subjectResults.
     */
    private List<SectionTestResultDtoRest> sectionResults;
    private List<SubjectTestResultDtoRest> subjectResults;

    public TestResultDtoRest() {
    }

    public Integer getOtTestResultId() {
        return otTestResultId;
    }

    public void setOtTestResultId(Integer otTestResultId) {
        this.otTestResultId = otTestResultId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getDot() {
        return dot;
    }

    public void setDot(String dot) {
        this.dot = dot;
    }

    public String getTestMode() {
        return testMode;
    }

    public void setTestMode(String testMode) {
        this.testMode = testMode;
    }

    public String getAttendance() {
        return attendance;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public Float getPercentage() {
        return percentage;
    }

    public void setPercentage(Float percentage) {
        this.percentage = percentage;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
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

    public Float getPoint() {
        return point;
    }

    public void setPoint(Float point) {
        this.point = point;
    }

    public Float getOutofPoint() {
        return outofPoint;
    }

    public void setOutofPoint(Float outofPoint) {
        this.outofPoint = outofPoint;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<SectionTestResultDtoRest> getSectionResults() {
        return sectionResults;
    }

    public void setSectionResults(List<SectionTestResultDtoRest> sectionResults) {
        this.sectionResults = sectionResults;
    }

    public List<SubjectTestResultDtoRest> getSubjectResults() {
        return subjectResults;
    }

    public void setSubjectResults(List<SubjectTestResultDtoRest> subjectResults) {
        this.subjectResults = subjectResults;
    }

}
