/*
 * Maps one feedback record with Jackson, skipping unknown JSON properties. Every field is a
 * reference type, so anything the server leaves out is null.
 */
package com.selsavan.studpane.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A feedback given by a student, with the institute's reply. feedback may hold HTML and
 * filePath (the attachment) is relative to the institute's upload folder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StudentFeedbackDto implements Serializable {

    private String studentName;
    /**
     * The date and time arrive as a single text value and are kept as sent, with no parsing.
     */
    private String dateTime;
    private String quickFeedback;
    private String feedback;
    /**
     * The class has no separate replied flag, so callers can only tell that a feedback is
     * unanswered from reply being null or empty.
     */
    private String reply;
    private String filePath;
    /**
     * A boxed Float: a missing rating is null, not 0, and the class places no range on it.
     */
    private Float rating;

    public StudentFeedbackDto() {
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getQuickFeedback() {
        return quickFeedback;
    }

    public void setQuickFeedback(String quickFeedback) {
        this.quickFeedback = quickFeedback;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

}
