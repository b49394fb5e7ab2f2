/*
 * Holds one attempt's outcome as a bean: the assignment it belongs to, the correct, wrong and
 * unattempted counts, points against the maximum, start and end times, duration, rank, and text
 * fields for result, comment, attendance and status. Jackson fills and reads it by property name
 * and skips unknown keys. The second constructor sets only the id and leaves every other field
 * null.
 */
package com.selsavan.onlinetest.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * One attempt of a test by the student. startTest and endTest travel as epoch milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ottestresult implements Serializable {

    private Integer ottestResultId;
    private Ottestassign ottestassign;
    /**
     * The counts are separate Integers, and nothing here keeps totalCorrect + totalWrong +
     * notAttempt equal to totalQuestion; 7 + 2 + 1 = 10 holds only if the sender made it so.
     */
    private Integer totalCorrect;
    private Integer totalWrong;
    /**
     * point and outofPoint are Floats; a caller working out a share, such as 18 / 25 = 0.72, must
     * check outofPoint first, because unboxing null throws and dividing by 0f gives Infinity or
     * NaN.
     */
    private Float point;
    private Float outofPoint;
    private Date startTest;
    private Date endTest;
    private Integer notAttempt;
    private Integer totalQuestion;
    /**
     * Kept as sent rather than derived from startTest and endTest, so the three values can
     * disagree.
     */
    private Float duration;
    private String result;
    private Integer rank;
    private String comment;
    private String attendance;
    private String status;

    public Ottestresult() {
    }

    /**
     * Builds an instance that holds only the id, with every other field null.
     */
    public Ottestresult(Integer ottestResultId) {
        this.ottestResultId = ottestResultId;
    }

    public Integer getOttestResultId() {
        return ottestResultId;
    }

    public void setOttestResultId(Integer ottestResultId) {
        this.ottestResultId = ottestResultId;
    }

    public Ottestassign getOttestassign() {
        return ottestassign;
    }

    public void setOttestassign(Ottestassign ottestassign) {
        this.ottestassign = ottestassign;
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

    public Date getStartTest() {
        return startTest;
    }

    public void setStartTest(Date startTest) {
        this.startTest = startTest;
    }

    public Date getEndTest() {
        return endTest;
    }

    public void setEndTest(Date endTest) {
        this.endTest = endTest;
    }

    public Integer getNotAttempt() {
        return notAttempt;
    }

    public void setNotAttempt(Integer notAttempt) {
        this.notAttempt = notAttempt;
    }

    public Integer getTotalQuestion() {
        return totalQuestion;
    }

    public void setTotalQuestion(Integer totalQuestion) {
        this.totalQuestion = totalQuestion;
    }

    public Float getDuration() {
        return duration;
    }

    public void setDuration(Float duration) {
        this.duration = duration;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAttendance() {
        return attendance;
    }

    public void setAttendance(String attendance) {
        this.attendance = attendance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
