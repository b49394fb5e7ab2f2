package com.selsavan.emp.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selsavan.stud.hib.Batchlecture;

import java.io.Serializable;
import java.util.Date;

/**
 * One lecture of a batch on one day (BatchShiftScheduleDto.batchLectures): the lecture with its
 * subject, the faculty and the times. The times are epoch millis in JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Batchlecturescheduledaily implements Serializable {

    private Batchlecture batchlecture;
    private Facultysubject facultysubject;
    private Date timeFrom;
    private Date timeTo;

    public Batchlecture getBatchlecture() {
        return batchlecture;
    }

    public void setBatchlecture(Batchlecture batchlecture) {
        this.batchlecture = batchlecture;
    }

    public Facultysubject getFacultysubject() {
        return facultysubject;
    }

    public void setFacultysubject(Facultysubject facultysubject) {
        this.facultysubject = facultysubject;
    }

    public Date getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(Date timeFrom) {
        this.timeFrom = timeFrom;
    }

    public Date getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(Date timeTo) {
        this.timeTo = timeTo;
    }
}
