/*
 * One day's punch record for a batch: the date, the attendance status, the time marked present,
 * the in and out times, and a marks string. Every field is text kept exactly as the server formats
 * it.
 */
package com.selsavan.attendance.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PunchMonitorDto implements Serializable {

	private String date;
	/**
	 * P, A or L.
	 */
	private String attStatus;
	private String batchName;
	/**
	 * hh:mm
	 */
	private String presentTime;
	/**
	 * No format is given here for inTime and outTime, so code that reads them should not assume
	 * presentTime's hh:mm.
	 */
	private String inTime;
	private String outTime;
	/**
	 * A single string, and any structure inside it is not parsed here.
	 */
	private String allMarks;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAttStatus() {
		return attStatus;
	}

	public void setAttStatus(String attStatus) {
		this.attStatus = attStatus;
	}

	public String getBatchName() {
		return batchName;
	}

	public void setBatchName(String batchName) {
		this.batchName = batchName;
	}

	public String getPresentTime() {
		return presentTime;
	}

	public void setPresentTime(String presentTime) {
		this.presentTime = presentTime;
	}

	public String getInTime() {
		return inTime;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public String getOutTime() {
		return outTime;
	}

	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}

	public String getAllMarks() {
		return allMarks;
	}

	public void setAllMarks(String allMarks) {
		this.allMarks = allMarks;
	}
}
