/*
 * Describes a re-evaluation request for one question: the question number, the marks it received,
 * the marks expected, and the reason given.
 */
package com.selsavan.assignment.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReevaluationRequestQuestion implements Serializable {

	private Integer questionNo;
	private Float oldMarks;
	/**
	 * The difference expectedMarks - oldMarks is the change asked for; for example 8.0 - 6.5 =
	 * 1.5. Both values need null checks before they are subtracted.
	 */
	private Float expectedMarks;
	private String requestReason;

	public Integer getQuestionNo() {
		return questionNo;
	}

	public void setQuestionNo(Integer questionNo) {
		this.questionNo = questionNo;
	}

	public Float getOldMarks() {
		return oldMarks;
	}

	public void setOldMarks(Float oldMarks) {
		this.oldMarks = oldMarks;
	}

	public Float getExpectedMarks() {
		return expectedMarks;
	}

	public void setExpectedMarks(Float expectedMarks) {
		this.expectedMarks = expectedMarks;
	}

	public String getRequestReason() {
		return requestReason;
	}

	public void setRequestReason(String requestReason) {
		this.requestReason = requestReason;
	}
}
