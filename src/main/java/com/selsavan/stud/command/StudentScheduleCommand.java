/*
 * Holds one row of a student's fee schedule as a bean: income type, receipt id, installment date,
 * amount and id, payment status and mode, free-text details, and tax amount and percentage.
 * Jackson fills it by setter name and ignores unknown keys. There is no explicit constructor, so
 * the default one leaves every field null.
 */
package com.selsavan.stud.command;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StudentScheduleCommand implements Serializable {

	private String incomeType;
	/**
	 * The JSON keys are recieptId and paymentyStatus, spelled as they are here; keys spelled any
	 * other way are silently dropped.
	 */
	private String recieptId;
	private Date installmentDate;
	/**
	 * Null when absent, so compare it with zero only after a null check.
	 */
	private Double installmentAmount;
	/**
	 * "Unpaid (EMI)" offers the Pay button; empty means an uncleared PDC.
	 */
	private String paymentyStatus;
	private Integer installmentId;
	private String paymentMode;
	private String details;
	/**
	 * taxAmount and taxPercentage are stored separately; 18 percent of 1000 giving 180 holds only
	 * if the sender computed it that way.
	 */
	private Double taxAmount;
	private Double taxPercentage;

	public String getIncomeType() {
		return incomeType;
	}

	public void setIncomeType(String incomeType) {
		this.incomeType = incomeType;
	}

	public String getRecieptId() {
		return recieptId;
	}

	public void setRecieptId(String recieptId) {
		this.recieptId = recieptId;
	}

	public Date getInstallmentDate() {
		return installmentDate;
	}

	public void setInstallmentDate(Date installmentDate) {
		this.installmentDate = installmentDate;
	}

	public Double getInstallmentAmount() {
		return installmentAmount;
	}

	public void setInstallmentAmount(Double installmentAmount) {
		this.installmentAmount = installmentAmount;
	}

	public String getPaymentyStatus() {
		return paymentyStatus;
	}

	public void setPaymentyStatus(String paymentyStatus) {
		this.paymentyStatus = paymentyStatus;
	}

	public Integer getInstallmentId() {
		return installmentId;
	}

	public void setInstallmentId(Integer installmentId) {
		this.installmentId = installmentId;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public Double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(Double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public Double getTaxPercentage() {
		return taxPercentage;
	}

	public void setTaxPercentage(Double taxPercentage) {
		this.taxPercentage = taxPercentage;
	}
}
