/*
 * Holds what is needed to grade one offline submission: the assignment name, question paper and
 * answer sheet paths, the submitted image and PDF paths, the submission time as text, and any
 * re-evaluation requests. Each getter returns the stored list itself, so a caller that changes a
 * returned list changes this object.
 */
package com.selsavan.assignment.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OfflineAssignmentMarksEntryDto implements Serializable {

	private String assignmentName;
	private String questionPaperPath;
	private String answerSheetPath;
	/**
	 * Image and PDF paths are kept in separate lists. Either list may be null when its key is
	 * absent, or empty.
	 */
	private List<String> imagesPath;
	private List<String> pdfsPath;
	private String submissionTimeStr;
	/**
	 * Null when the key is absent. When the list is present, each element is a ReevaluationRequest
	 * carrying one boxed flag.
	 */
	private List<ReevaluationRequest> reevaluationRequests;

	public String getAssignmentName() {
		return assignmentName;
	}

	public void setAssignmentName(String assignmentName) {
		this.assignmentName = assignmentName;
	}

	public String getQuestionPaperPath() {
		return questionPaperPath;
	}

	public void setQuestionPaperPath(String questionPaperPath) {
		this.questionPaperPath = questionPaperPath;
	}

	public String getAnswerSheetPath() {
		return answerSheetPath;
	}

	public void setAnswerSheetPath(String answerSheetPath) {
		this.answerSheetPath = answerSheetPath;
	}

	public List<String> getImagesPath() {
		return imagesPath;
	}

	public void setImagesPath(List<String> imagesPath) {
		this.imagesPath = imagesPath;
	}

	public List<String> getPdfsPath() {
		return pdfsPath;
	}

	public void setPdfsPath(List<String> pdfsPath) {
		this.pdfsPath = pdfsPath;
	}

	public String getSubmissionTimeStr() {
		return submissionTimeStr;
	}

	public void setSubmissionTimeStr(String submissionTimeStr) {
		this.submissionTimeStr = submissionTimeStr;
	}

	public List<ReevaluationRequest> getReevaluationRequests() {
		return reevaluationRequests;
	}

	public void setReevaluationRequests(List<ReevaluationRequest> reevaluationRequests) {
		this.reevaluationRequests = reevaluationRequests;
	}
}
