/*
 * Holds the filters and paging window of a feedback search as a Jackson-mapped bean with unknown
 * properties skipped. Every field starts null, so a caller sets only the filters it needs.
 */
package com.selsavan.studpane.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Filters and paging of the feedback list, sent as JSON (the "searchParam" parameter).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StudentFeedbackSearchParam implements Serializable {

    /**
     * start and noOfRecords make up the paging window. The class checks neither, so a null or
     * negative value goes out exactly as set.
     */
    private Integer start;
    private Integer noOfRecords;
    /**
     * The student can be given by id or by studRegNo. The two are stored independently, and this
     * class requires neither.
     */
    private Integer studentId;
    private String studRegNo;
    /**
     * The date bounds are text, so their format must match what the receiver parses; this class
     * does not validate them.
     */
    private String dateFrom;
    private String dateTo;
    private String freeText;
    private String replyStatus;

    public StudentFeedbackSearchParam() {
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getNoOfRecords() {
        return noOfRecords;
    }

    public void setNoOfRecords(Integer noOfRecords) {
        this.noOfRecords = noOfRecords;
    }

    public Integer getStudentId() {
        return studentId;
    }

    public void setStudentId(Integer studentId) {
        this.studentId = studentId;
    }

    public String getStudRegNo() {
        return studRegNo;
    }

    public void setStudRegNo(String studRegNo) {
        this.studRegNo = studRegNo;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public String getFreeText() {
        return freeText;
    }

    public void setFreeText(String freeText) {
        this.freeText = freeText;
    }

    public String getReplyStatus() {
        return replyStatus;
    }

    public void setReplyStatus(String replyStatus) {
        this.replyStatus = replyStatus;
    }

}
