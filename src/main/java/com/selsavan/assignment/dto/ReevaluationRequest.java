/*
 * Flags whether one re-evaluation request has been handled. It holds only that flag, and any other
 * key in the request JSON is skipped.
 */
package com.selsavan.assignment.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReevaluationRequest implements Serializable {

	/**
	 * Unboxed by AssignmentMarksEntryActivity, so the server must send it.
	 */
	private Boolean isReevaluated;

	/**
	 * Returns the boxed field unchanged, so a missing key gives null here.
	 */
	public Boolean getIsReevaluated() {
		return isReevaluated;
	}

	public void setIsReevaluated(Boolean isReevaluated) {
		this.isReevaluated = isReevaluated;
	}
}
