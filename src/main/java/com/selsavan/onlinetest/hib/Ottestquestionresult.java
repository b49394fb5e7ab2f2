/*
 * Records one answer by linking an attempt's result to a question, with the user's answer, a
 * correctness flag, an option order, and start and end times, all as plain fields that Jackson
 * reads and writes by getter and setter name. The times are Strings, so nothing is parsed here,
 * and their format is whatever the sender used.
 */
package com.selsavan.onlinetest.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The student's answer to one question of a running test (non-section tests).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ottestquestionresult implements Serializable {

    private Integer ottestQuestionResultId;
    private Ottestresult ottestresult;
    private Otquestion otquestion;
    private String otAnsByUser;
    /**
     * Byte rather than Boolean, so the JSON carries a number; null means the key was absent, which
     * counts as neither correct nor wrong.
     */
    private Byte otCorrect;
    /**
     * The JSON key is optSequesnce, spelled as it is here; a key spelled differently is silently
     * ignored.
     */
    private String optSequesnce;
    /**
     * Start and end are kept as text, so working out how long a question took means first parsing
     * both in the sender's format.
     */
    private String queStartTime;
    private String queEndTime;
    private String answerStatus;

    public Ottestquestionresult() {
    }

    public Integer getOttestQuestionResultId() {
        return ottestQuestionResultId;
    }

    public void setOttestQuestionResultId(Integer ottestQuestionResultId) {
        this.ottestQuestionResultId = ottestQuestionResultId;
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

    public String getAnswerStatus() {
        return answerStatus;
    }

    public void setAnswerStatus(String answerStatus) {
        this.answerStatus = answerStatus;
    }

}
