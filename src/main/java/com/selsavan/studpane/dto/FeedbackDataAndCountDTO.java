/*
 * Deserialized by Jackson with unknown properties skipped. The no-argument constructor lets
 * Jackson build the object before it calls the setters.
 */
package com.selsavan.studpane.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A page of student feedbacks with the total count of matching records.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackDataAndCountDTO implements Serializable {

    /**
     * totalRecords counts all matches, so it can be larger than the size of studentFeedbacks,
     * which holds only one page.
     */
    private Integer totalRecords;
    private List<StudentFeedbackDto> studentFeedbacks;

    public FeedbackDataAndCountDTO() {
    }

    public Integer getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(Integer totalRecords) {
        this.totalRecords = totalRecords;
    }

    public List<StudentFeedbackDto> getStudentFeedbacks() {
        return studentFeedbacks;
    }

    public void setStudentFeedbacks(List<StudentFeedbackDto> studentFeedbacks) {
        this.studentFeedbacks = studentFeedbacks;
    }

}
