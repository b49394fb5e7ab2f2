/*
 * Summarizes one person's attendance: the counts of present, absent and leave marks, the total
 * number of classes, and the batches, enquiry id, name and photo path. The counts are stored
 * exactly as sent, and nothing here checks that they add up to totalClasses.
 */
package com.selsavan.attendance.dto;

import com.selsavan.stud.hib.Batch;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttSummaryDto implements Serializable {

	private Integer presentCount;
	private Integer absentCount;
	private Integer leaveCount;
	/**
	 * A percentage such as 18 present out of 24 classes works out as 18 * 100 / 24 = 75. It needs
	 * totalClasses to be non-null and above zero, because integer division by zero throws
	 * ArithmeticException.
	 */
	private Integer totalClasses;
	/**
	 * Batch objects from the stud package, read in full from nested JSON. The list is null when
	 * the key is absent.
	 */
	private List<Batch> studentBatches;
	/**
	 * A Long, the same type as AttSummarySearchCriteria.enquiryId, while the counts here are
	 * Integer.
	 */
	private Long enquiryId;
	private String studentName;
	private String studentPhotoPath;

	public Integer getPresentCount() {
		return presentCount;
	}

	public void setPresentCount(Integer presentCount) {
		this.presentCount = presentCount;
	}

	public Integer getAbsentCount() {
		return absentCount;
	}

	public void setAbsentCount(Integer absentCount) {
		this.absentCount = absentCount;
	}

	public Integer getLeaveCount() {
		return leaveCount;
	}

	public void setLeaveCount(Integer leaveCount) {
		this.leaveCount = leaveCount;
	}

	public Integer getTotalClasses() {
		return totalClasses;
	}

	public void setTotalClasses(Integer totalClasses) {
		this.totalClasses = totalClasses;
	}

	public List<Batch> getStudentBatches() {
		return studentBatches;
	}

	public void setStudentBatches(List<Batch> studentBatches) {
		this.studentBatches = studentBatches;
	}

	public Long getEnquiryId() {
		return enquiryId;
	}

	public void setEnquiryId(Long enquiryId) {
		this.enquiryId = enquiryId;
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
