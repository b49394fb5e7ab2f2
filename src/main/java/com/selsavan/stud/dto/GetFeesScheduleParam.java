/*
 * A parameter bean carrying a student id, an enquiry id, an institute code and an institute id,
 * each null unless set; Jackson maps them by setter name and ignores other keys.
 */
package com.selsavan.stud.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetFeesScheduleParam implements Serializable {

	private Integer studentId;
	/**
	 * A Long, unlike the Integer ids beside it, so it can hold values beyond 2147483647.
	 */
	private Long enquiryId;
	private String instCode;
	private Integer instituteId;

	public Integer getStudentId() {
		return studentId;
	}

	public void setStudentId(Integer studentId) {
		this.studentId = studentId;
	}

	public Long getEnquiryId() {
		return enquiryId;
	}

	public void setEnquiryId(Long enquiryId) {
		this.enquiryId = enquiryId;
	}

	public String getInstCode() {
		return instCode;
	}

	public void setInstCode(String instCode) {
		this.instCode = instCode;
	}

	public Integer getInstituteId() {
		return instituteId;
	}

	public void setInstituteId(Integer instituteId) {
		this.instituteId = instituteId;
	}
}
