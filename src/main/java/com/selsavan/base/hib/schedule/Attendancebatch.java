/*
 * Holds one dated record tying a Batch to its Attendance entries. It can also link a Schedule and
 * an Empshift, and keeps a time window, trigger times, two status strings, a cancellation reason
 * and two Byte notification flags. All state lives in private fields reached through plain getters
 * and setters that do no checks, so any field may be null until it is set. The class is
 * Serializable, and the Jackson annotation makes JSON input with unknown properties load instead
 * of failing. It defines no equals or hashCode, so two instances are equal only when they are the
 * same object.
 */
package com.selsavan.base.hib.schedule;

import com.selsavan.attendance.hib.Attendance;
import com.selsavan.base.hib.Schedule;
import com.selsavan.emp.hib.Empshift;
import com.selsavan.stud.hib.Batch;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Attendancebatch implements java.io.Serializable {

    /**
     * Null until set by the setter or by the id-only constructor; the four-argument constructor
     * leaves it null.
     */
    private Integer attendancebatchId;
    private Batch batch;
    private Date date;
    private String status;
    /**
     * Starts as an empty HashSet sized 0, so getAttendances returns a usable set on a new
     * instance; the four-argument constructor and setAttendances replace the reference, so either
     * can make it null.
     */
    private Set<Attendance> attendances = new HashSet<Attendance>(0);
    private Schedule schedule;
    private Date timeFrom;
    private Date timeTo;
    private Date triggerTimeIn;
    private Date triggerTimeOut;
    private String scheduleStatus;
    private Empshift empshift;
    private String reasonForCancellation;
    /**
     * Kept as a nullable Byte rather than a boolean, so null, zero and other values stay distinct;
     * notificationSMS is held the same way.
     */
    private Byte notificationEmail;
    private Byte notificationSMS;

    public Attendancebatch() {
    }

    /**
     * Sets only batch, date, status and attendances; every other field, including the id, stays
     * null.
     */
    public Attendancebatch(Batch batch, Date date, String status, Set<Attendance> attendances) {
        this.batch = batch;
        this.date = date;
        this.status = status;
        this.attendances = attendances;
    }

    /**
     * Sets only the id, leaving attendances as the empty set and every other field null.
     */
    public Attendancebatch(Integer attendancebatchId) {
        this.attendancebatchId = attendancebatchId;
    }

    public Integer getAttendancebatchId() {
        return attendancebatchId;
    }

    public void setAttendancebatchId(Integer attendancebatchId) {
        this.attendancebatchId = attendancebatchId;
    }

    public Batch getBatch() {
        return this.batch;
    }

    public void setBatch(Batch batch) {
        this.batch = batch;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Set<Attendance> getAttendances() {
        return this.attendances;
    }

    public void setAttendances(Set<Attendance> attendances) {
        this.attendances = attendances;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public Date getTimeFrom() {
        return this.timeFrom;
    }

    public void setTimeFrom(Date timeFrom) {
        this.timeFrom = timeFrom;
    }

    public Date getTimeTo() {
        return this.timeTo;
    }

    public void setTimeTo(Date timeTo) {
        this.timeTo = timeTo;
    }

    public Date getTriggerTimeIn() {
        return triggerTimeIn;
    }

    public void setTriggerTimeIn(Date triggerTimeIn) {
        this.triggerTimeIn = triggerTimeIn;
    }

    public Date getTriggerTimeOut() {
        return triggerTimeOut;
    }

    public void setTriggerTimeOut(Date triggerTimeOut) {
        this.triggerTimeOut = triggerTimeOut;
    }

    public String getScheduleStatus() {
        return this.scheduleStatus;
    }

    public void setScheduleStatus(String scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }

    public Empshift getEmpshift() {
        return empshift;
    }

    public void setEmpshift(Empshift empshift) {
        this.empshift = empshift;
    }

    public String getReasonForCancellation() {
        return this.reasonForCancellation;
    }

    public void setReasonForCancellation(String reasonForCancellation) {
        this.reasonForCancellation = reasonForCancellation;
    }

    public Byte getNotificationEmail() {
        return notificationEmail;
    }

    public void setNotificationEmail(Byte notificationEmail) {
        this.notificationEmail = notificationEmail;
    }

    public Byte getNotificationSMS() {
        return notificationSMS;
    }

    public void setNotificationSMS(Byte notificationSMS) {
        this.notificationSMS = notificationSMS;
    }

}
