/*
 * Holds one subject row of a result shown by subject: the subject name, the correct, wrong and
 * unattempted counts, and a percentage. Jackson fills every field, and each stays null when
 * absent.
 */
package com.selsavan.onlinetest.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Result of one subject of a test shown subject (category) wise, for the result view.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubjectTestResultDtoRest implements Serializable {

    private String subjectName;
    private Integer totalCorrect;
    private Integer totalWrong;
    private Integer notAttempt;
    /**
     * Taken as sent rather than computed from the counts in this class. As a Float, it keeps
     * fractions such as 66.67.
     */
    private Float percentage;

    public SubjectTestResultDtoRest() {
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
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

    public Float getPercentage() {
        return percentage;
    }

    public void setPercentage(Float percentage) {
        this.percentage = percentage;
    }

}
