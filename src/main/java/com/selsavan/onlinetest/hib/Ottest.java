/*
 * Describes one test by its id, name and description, question count, mode, total marks and
 * duration, institute, date, type, and the languages it is offered in. The date appears twice, as
 * a Date object and as the dot string, and nothing here keeps the two in step.
 */
package com.selsavan.onlinetest.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * An online test. OttestDao keeps one row of it locally while the test runs; dateOfTest is
 * stored as epoch milliseconds. dot is the test date as text, shown in the assigned-test list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ottest implements Serializable {

    private Integer otTestId;
    private String name;
    private String description;
    private Integer totalQuestion;
    private String testMode;
    /**
     * Marks and duration are Float values, so fractional totals such as 2.5 are kept.
     */
    private Float totalMarks;
    private Float totalDuration;
    private Integer instituteId;
    /**
     * java.util.Date is mutable, and the getter returns this same object, so changing the returned
     * value changes the test's date.
     */
    private Date dateOfTest;
    private String testType;
    /**
     * The language ids are held in one String, not a list, so it must be split before its ids are
     * matched against OtLanguage ids.
     */
    private String languageIds;
    private String dot;

    public Ottest() {
    }

    /**
     * Builds a test that carries only its id, with every other field null.
     */
    public Ottest(Integer otTestId) {
        this.otTestId = otTestId;
    }

    public Integer getOtTestId() {
        return otTestId;
    }

    public void setOtTestId(Integer otTestId) {
        this.otTestId = otTestId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getTotalQuestion() {
        return totalQuestion;
    }

    public void setTotalQuestion(Integer totalQuestion) {
        this.totalQuestion = totalQuestion;
    }

    public String getTestMode() {
        return testMode;
    }

    public void setTestMode(String testMode) {
        this.testMode = testMode;
    }

    public Float getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(Float totalMarks) {
        this.totalMarks = totalMarks;
    }

    public Float getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(Float totalDuration) {
        this.totalDuration = totalDuration;
    }

    public Integer getInstituteId() {
        return instituteId;
    }

    public void setInstituteId(Integer instituteId) {
        this.instituteId = instituteId;
    }

    public Date getDateOfTest() {
        return dateOfTest;
    }

    public void setDateOfTest(Date dateOfTest) {
        this.dateOfTest = dateOfTest;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getLanguageIds() {
        return languageIds;
    }

    public void setLanguageIds(String languageIds) {
        this.languageIds = languageIds;
    }

    public String getDot() {
        return dot;
    }

    public void setDot(String dot) {
        this.dot = dot;
    }

}
