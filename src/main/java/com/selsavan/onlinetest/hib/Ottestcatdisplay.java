/*
 * Holds, for one subject of a test configuration, the marks for a right answer, the deduction for
 * a wrong one, and the time per question in two forms. The subject is a nested Otsubject object,
 * while the configuration is given only by id.
 */
package com.selsavan.onlinetest.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Marks and time per question of one subject, for tests shown category (subject) wise.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ottestcatdisplay implements Serializable {

    private Otsubject otsubject;
    private Float correctAnsPerQuestion;
    private Float negativeAnsPerQuestion;
    /**
     * Holds the same time as text, but nothing here derives it from timePerQuestion, so the two
     * can differ.
     */
    private String timePerQuesHms;
    private Integer ottestConfigId;
    /**
     * Time per question in the minutes.seconds form, e.g. 1.30 = 1 min 30 s.
     */
    private Float timePerQuestion;

    public Ottestcatdisplay() {
    }

    public Otsubject getOtsubject() {
        return otsubject;
    }

    public void setOtsubject(Otsubject otsubject) {
        this.otsubject = otsubject;
    }

    public Float getCorrectAnsPerQuestion() {
        return correctAnsPerQuestion;
    }

    public void setCorrectAnsPerQuestion(Float correctAnsPerQuestion) {
        this.correctAnsPerQuestion = correctAnsPerQuestion;
    }

    public Float getNegativeAnsPerQuestion() {
        return negativeAnsPerQuestion;
    }

    public void setNegativeAnsPerQuestion(Float negativeAnsPerQuestion) {
        this.negativeAnsPerQuestion = negativeAnsPerQuestion;
    }

    public String getTimePerQuesHms() {
        return timePerQuesHms;
    }

    public void setTimePerQuesHms(String timePerQuesHms) {
        this.timePerQuesHms = timePerQuesHms;
    }

    public Integer getOttestConfigId() {
        return ottestConfigId;
    }

    public void setOttestConfigId(Integer ottestConfigId) {
        this.ottestConfigId = ottestConfigId;
    }

    public Float getTimePerQuestion() {
        return timePerQuestion;
    }

    public void setTimePerQuestion(Float timePerQuestion) {
        this.timePerQuestion = timePerQuestion;
    }

}
