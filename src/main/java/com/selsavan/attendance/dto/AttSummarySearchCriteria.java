/*
 * Holds the filters for an attendance summary search: an enquiry id, a batch, a date range, an
 * attendance kind, and a name and photo path. Each field is text or boxed, and null means no
 * filter where the field comments say so.
 */
package com.selsavan.attendance.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttSummarySearchCriteria implements Serializable {

	private Long enquiryId;
	/**
	 * One batch id as text, or null for all batches.
	 */
	private String batchIds;
	/**
	 * Kept as text next to batchIds, and nothing here keeps the two in step.
	 */
	private String batchNames;
	/**
	 * dd/MM/yyyy, or null for no date filter.
	 */
	private String dateFrom;
	/**
	 * Uses the same dd/MM/yyyy text as dateFrom. Because the day comes first, String.compareTo
	 * does not order these dates, so both must be parsed before checking that dateFrom is not
	 * after dateTo.
	 */
	private String dateTo;
	/**
	 * All, Present, Absent or Leave.
	 */
	private String attendance;
	/**
	 * The name and photo path travel with the filters, the same pair of fields that AttSummaryDto
	 * carries.
	 */
	private String studentName;
	private String studentPhotoPath;

	public Long getEnquiryId() {
		return enquiryId;
	}

	public void setEnquiryId(Long enquiryId) {
		this.enquiryId = enquiryId;
	}

	public String getBatchIds() {
		return batchIds;
	}

	public void setBatchIds(String batchIds) {
		this.batchIds = batchIds;
	}

	public String getBatchNames() {
		return batchNames;
	}

	public void setBatchNames(String batchNames) {
		this.batchNames = batchNames;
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

	public String getAttendance() {
		return attendance;
	}

	public void setAttendance(String attendance) {
		this.attendance = attendance;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentPhotoPath() {
		return studentPhotoPath;
	}

	public void setStudentPhotoPath(String studentPhotoPath) {
		this.studentPhotoPath = studentPhotoPath;
	}
}
