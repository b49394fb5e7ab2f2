/*
 * Pairs a submission id with the per-question marks for that submission, held as
 * AddAssignmentMarksDto entries. getMarks returns the stored list itself, so changes made through
 * it show in this object.
 */
package com.selsavan.assignment.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OfflineAssignmentAnswerDto implements Serializable {

	private Integer submissionAssignmentId;
	/**
	 * Null when the JSON omits the key and possibly empty, so both cases need checking before
	 * iterating.
	 */
	private List<AddAssignmentMarksDto> marks;

	public Integer getSubmissionAssignmentId() {
		return submissionAssignmentId;
	}

	public void setSubmissionAssignmentId(Integer submissionAssignmentId) {
		this.submissionAssignmentId = submissionAssignmentId;
	}

	public List<AddAssignmentMarksDto> getMarks() {
		return marks;
	}

	public void setMarks(List<AddAssignmentMarksDto> marks) {
		this.marks = marks;
	}
}
