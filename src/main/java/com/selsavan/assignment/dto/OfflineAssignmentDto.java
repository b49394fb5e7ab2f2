/*
 * Describes one offline assignment for listing: its name, faculty, batches, deadline, start,
 * marks, upload paths, download switches and submission counts. Every field is a String or a boxed
 * type, so any key the JSON omits reads back as null, and unknown keys are skipped on reading. The
 * deadline arrives as two pieces of text while the start is a Date, so comparing them means first
 * parsing dateStr and timeStr together with the pattern dd/MM/yyyy hh:mm a.
 */
package com.selsavan.assignment.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OfflineAssignmentDto implements Serializable {

	private String name;
	private String facultyName;
	/**
	 * HTML: the batch names separated by {@code <br/>} or {@code <br>}.
	 */
	private String batchName;
	/**
	 * Deadline date, dd/MM/yyyy.
	 */
	private String dateStr;
	/**
	 * Deadline time, hh:mm a.
	 */
	private String timeStr;
	/**
	 * Unlike the deadline, this is a real Date. By default Jackson reads a JSON number into it as
	 * epoch milliseconds.
	 */
	private Date startDateTime;
	/**
	 * Minutes.
	 */
	private Integer gracePeriod;
	/**
	 * Float holds fractional marks such as 7.5 exactly, but a sum of parts such as 0.1 may not
	 * come out exact.
	 */
	private Float totalMark;
	private Integer questionCount;
	/**
	 * Both upload paths are plain text, and nothing here turns them into a full location.
	 */
	private String questionUploadPath;
	private String answerSheetUploadPath;
	/**
	 * Jackson names this property isDownloadQuestion from the getIsDownloadQuestion and
	 * setIsDownloadQuestion pair, so the JSON key keeps the is prefix. The same holds for
	 * isDownloadAnswer.
	 */
	private Boolean isDownloadQuestion;
	private Boolean isDownloadAnswer;
	/**
	 * These three counts are Integer, so a missing key gives null, not 0, and any arithmetic on
	 * them needs a null check first.
	 */
	private Integer totalSubmission;
	private Integer resubmissionCount;
	private Integer totalPendingReevaluation;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFacultyName() {
		return facultyName;
	}

	public void setFacultyName(String facultyName) {
		this.facultyName = facultyName;
	}

	public String getBatchName() {
		return batchName;
	}

	public void setBatchName(String batchName) {
		this.batchName = batchName;
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Integer getGracePeriod() {
		return gracePeriod;
	}

	public void setGracePeriod(Integer gracePeriod) {
		this.gracePeriod = gracePeriod;
	}

	public Float getTotalMark() {
		return totalMark;
	}

	public void setTotalMark(Float totalMark) {
		this.totalMark = totalMark;
	}

	public Integer getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(Integer questionCount) {
		this.questionCount = questionCount;
	}

	public String getQuestionUploadPath() {
		return questionUploadPath;
	}

	public void setQuestionUploadPath(String questionUploadPath) {
		this.questionUploadPath = questionUploadPath;
	}

	public String getAnswerSheetUploadPath() {
		return answerSheetUploadPath;
	}

	public void setAnswerSheetUploadPath(String answerSheetUploadPath) {
		this.answerSheetUploadPath = answerSheetUploadPath;
	}

	public Boolean getIsDownloadQuestion() {
		return isDownloadQuestion;
	}

	public void setIsDownloadQuestion(Boolean isDownloadQuestion) {
		this.isDownloadQuestion = isDownloadQuestion;
	}

	public Boolean getIsDownloadAnswer() {
		return isDownloadAnswer;
	}

	public void setIsDownloadAnswer(Boolean isDownloadAnswer) {
		this.isDownloadAnswer = isDownloadAnswer;
	}

	public Integer getTotalSubmission() {
		return totalSubmission;
	}

	public void setTotalSubmission(Integer totalSubmission) {
		this.totalSubmission = totalSubmission;
	}

	public Integer getResubmissionCount() {
		return resubmissionCount;
	}

	public void setResubmissionCount(Integer resubmissionCount) {
		this.resubmissionCount = resubmissionCount;
	}

	public Integer getTotalPendingReevaluation() {
		return totalPendingReevaluation;
	}

	public void setTotalPendingReevaluation(Integer totalPendingReevaluation) {
		this.totalPendingReevaluation = totalPendingReevaluation;
	}
}
