/*
 * Carries one batch's shift schedule for a single day as a plain Jackson-bound bean. It holds ids
 * for the attendance batch, batch, employee shift and institute, along with the date, day and
 * trigger times as raw strings, a status and the day's batch lectures. Every accessor only reads
 * or writes its own field, so nothing here validates, parses or defaults a value.
 */
package com.selsavan.attendance.hib;

import com.selsavan.emp.hib.Batchlecturescheduledaily;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Unknown JSON properties are skipped on read, so extra fields in incoming data do not make
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BatchShiftScheduleDto implements Serializable {

	private Integer attendanceBatchId;
	private Integer batchId;
	private Integer empShiftId;
	/**
	 * Date and day are kept as unparsed text, so any format passes through unchecked.
	 */
	private String scheduleDate;
	private String scheduleDay;
	/**
	 * Trigger times are strings too, and nothing here checks that the in time comes before the out
	 * time.
	 */
	private String triggerInTime;
	private String triggerOutTime;
	private String scheduleFor;
	private String scheduleStatus;
	/**
	 * Held by reference: the setter stores the caller's list and the getter returns that same
	 * list, so changes made through either side are shared.
	 */
	private List<Batchlecturescheduledaily> batchLectures;
	/**
	 * As a wrapper type, a null here means the flag was absent, which is different from false, so
	 * callers must handle null before unboxing.
	 */
	private Boolean isFuture;
	private String instCode;
	private Integer instituteId;
	private String description;
	
	public Integer getAttendanceBatchId() {
		return attendanceBatchId;
	}

	public void setAttendanceBatchId(Integer attendanceBatchId) {
		this.attendanceBatchId = attendanceBatchId;
	}

	public Integer getBatchId() {
		return batchId;
	}

	public void setBatchId(Integer batchId) {
		this.batchId = batchId;
	}

	public Integer getEmpShiftId() {
		return empShiftId;
	}

	public void setEmpShiftId(Integer empShiftId) {
		this.empShiftId = empShiftId;
	}

	public String getScheduleDate() {
		return scheduleDate;
	}

	public void setScheduleDate(String scheduleDate) {
		this.scheduleDate = scheduleDate;
	}

	public String getScheduleDay() {
		return scheduleDay;
	}

	public void setScheduleDay(String scheduleDay) {
		this.scheduleDay = scheduleDay;
	}

	public String getTriggerInTime() {
		return triggerInTime;
	}

	public void setTriggerInTime(String triggerInTime) {
		this.triggerInTime = triggerInTime;
	}

	public String getTriggerOutTime() {
		return triggerOutTime;
	}

	public void setTriggerOutTime(String triggerOutTime) {
		this.triggerOutTime = triggerOutTime;
	}

	public String getScheduleFor() {
		return scheduleFor;
	}

	public void setScheduleFor(String scheduleFor) {
		this.scheduleFor = scheduleFor;
	}

	public String getScheduleStatus() {
		return scheduleStatus;
	}

	public void setScheduleStatus(String scheduleStatus) {
		this.scheduleStatus = scheduleStatus;
	}

	public List<Batchlecturescheduledaily> getBatchLectures() {
		return batchLectures;
	}

	public void setBatchLectures(List<Batchlecturescheduledaily> batchLectures) {
		this.batchLectures = batchLectures;
	}

	/**
	 * Jackson strips the get prefix, so this accessor pair maps to a JSON property named isFuture.
	 */
	public Boolean getIsFuture() {
		return isFuture;
	}

	public void setIsFuture(Boolean isFuture) {
		this.isFuture = isFuture;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
