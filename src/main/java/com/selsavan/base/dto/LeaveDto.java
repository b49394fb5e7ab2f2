/*
 * One leave application as text fields: the date range, reason, batch name, status and doe.
 */
package com.selsavan.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LeaveDto implements Serializable {

	/**
	 * No format is stated here for dateFrom and dateTo, unlike doe, so code should not assume they
	 * use the same pattern.
	 */
	private String dateFrom;
	private String dateTo;
	private String reason;
	private String batchName;
	/**
	 * Approved, Rejected or any other text; MyLeaves reads it without a null check.
	 */
	private String status;
	/**
	 * dd/MM/yyyy
	 */
	private String doe;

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

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getBatchName() {
		return batchName;
	}

	public void setBatchName(String batchName) {
		this.batchName = batchName;
	}

	/**
	 * Returns the field as is, which is null when the JSON lacks the key.
	 * "Approved".equals(status) then gives false instead of throwing.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDoe() {
		return doe;
	}

	public void setDoe(String doe) {
		this.doe = doe;
	}
}
