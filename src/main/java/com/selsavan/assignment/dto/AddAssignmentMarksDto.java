/*
 * Carries the mark given for one question of an assignment. OfflineAssignmentAnswerDto holds a
 * list of these, and any JSON key other than the two fields is skipped on reading.
 */
package com.selsavan.assignment.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddAssignmentMarksDto implements Serializable {

	private Integer questionNumber;
	/**
	 * Boxed, so this is null when the JSON has no marks key, and unboxing it then throws
	 * NullPointerException.
	 */
	private Float marks;

	public Integer getQuestionNumber() {
		return questionNumber;
	}

	public void setQuestionNumber(Integer questionNumber) {
		this.questionNumber = questionNumber;
	}

	public Float getMarks() {
		return marks;
	}

	public void setMarks(Float marks) {
		this.marks = marks;
	}
}
