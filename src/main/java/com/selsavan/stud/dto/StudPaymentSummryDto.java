/*
 * Summarises a student's payment state as a Jackson-mapped bean: committed and remaining fees, the
 * next instalment's id, amount and date, a course-wise EMI flag and extra label/value rows.
 * Unknown JSON properties are skipped. Every field is a reference type, so any value the server
 * leaves out stays null.
 */
package com.selsavan.stud.dto;

import com.selsavan.util.ParameterValueBean;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StudPaymentSummryDto implements Serializable {

	/**
	 * JSON key course_wise_emi. PaymentInfoActivity unboxes it, so the server must send it.
	 */
	private Boolean course_wise_emi;
	/**
	 * The next instalment's id, amount and date are separate fields and nothing here ties them
	 * together, so check each one for null on its own.
	 */
	private Integer nextInstallmentId;
	private Double nextInstallAmt;
	/**
	 * Kept as text, so no date parsing happens during deserialization.
	 */
	private String nextInstallDate;
	private Double committedFees;
	private Double remainFees;
	/**
	 * Extra rows: id is the label, value the text shown.
	 */
	private List<ParameterValueBean> parameterValueBeans;

	public Boolean getCourse_wise_emi() {
		return course_wise_emi;
	}

	public void setCourse_wise_emi(Boolean course_wise_emi) {
		this.course_wise_emi = course_wise_emi;
	}

	public Integer getNextInstallmentId() {
		return nextInstallmentId;
	}

	public void setNextInstallmentId(Integer nextInstallmentId) {
		this.nextInstallmentId = nextInstallmentId;
	}

	public Double getNextInstallAmt() {
		return nextInstallAmt;
	}

	public void setNextInstallAmt(Double nextInstallAmt) {
		this.nextInstallAmt = nextInstallAmt;
	}

	public String getNextInstallDate() {
		return nextInstallDate;
	}

	public void setNextInstallDate(String nextInstallDate) {
		this.nextInstallDate = nextInstallDate;
	}

	public Double getCommittedFees() {
		return committedFees;
	}

	public void setCommittedFees(Double committedFees) {
		this.committedFees = committedFees;
	}

	public Double getRemainFees() {
		return remainFees;
	}

	public void setRemainFees(Double remainFees) {
		this.remainFees = remainFees;
	}

	public List<ParameterValueBean> getParameterValueBeans() {
		return parameterValueBeans;
	}

	public void setParameterValueBeans(List<ParameterValueBean> parameterValueBeans) {
		this.parameterValueBeans = parameterValueBeans;
	}
}
