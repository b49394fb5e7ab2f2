/*
 * Represents one lecture of a batch: it links a Batch and an Otsubject to a lecture name and
 * status, and holds two sets of schedule entries, daily and weekly. Fields are set through
 * constructors or setters with no checks. The sets are raw, untyped Set values, so their element
 * type is fixed only by what callers put in.
 */
package com.selsavan.stud.hib;

import com.selsavan.onlinetest.hib.Otsubject;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Batchlecture  implements Serializable {


     private Integer batchLectureId;
     private Batch batch;
     private Otsubject otsubject;
     private String lectureName;
     private String status;
     /**
      * Both schedule sets start as empty HashSet instances, so a bean built with the no-argument
      * or id-only constructor returns an empty set, not null, from its getters.
      */
     private Set batchlecturescheduledailies = new HashSet(0);
     private Set batchlecturescheduleweeklies = new HashSet(0);

    public Batchlecture() {
    }

	
    /**
     * Leaves batchLectureId null and stores the given sets as passed, replacing the empty
     * defaults, so a null argument here makes the matching getter return null.
     */
    public Batchlecture(Batch batch, Otsubject otsubject, String lectureName, String status, Set batchlecturescheduledailies, Set batchlecturescheduleweeklies) {
        this.batch = batch;
        this.otsubject = otsubject;
        this.lectureName = lectureName;
        this.status = status;
        this.batchlecturescheduledailies = batchlecturescheduledailies;
        this.batchlecturescheduleweeklies = batchlecturescheduleweeklies;
    }
   
    /**
     * Sets only the key, leaving batch, otsubject, name and status null and both sets empty.
     */
    public Batchlecture(Integer batchLectureId) {
		this.batchLectureId = batchLectureId;
	}


	public Integer getBatchLectureId() {
        return this.batchLectureId;
    }
    
    public void setBatchLectureId(Integer batchLectureId) {
        this.batchLectureId = batchLectureId;
    }
    public Batch getBatch() {
        return this.batch;
    }
    
    public void setBatch(Batch batch) {
        this.batch = batch;
    }
    public Otsubject getOtsubject() {
        return this.otsubject;
    }
    
    public void setOtsubject(Otsubject otsubject) {
        this.otsubject = otsubject;
    }
    public String getLectureName() {
        return this.lectureName;
    }
    
    public void setLectureName(String lectureName) {
        this.lectureName = lectureName;
    }
    public String getStatus() {
        return this.status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    public Set getBatchlecturescheduledailies() {
        return this.batchlecturescheduledailies;
    }
    
    public void setBatchlecturescheduledailies(Set batchlecturescheduledailies) {
        this.batchlecturescheduledailies = batchlecturescheduledailies;
    }
    public Set getBatchlecturescheduleweeklies() {
        return this.batchlecturescheduleweeklies;
    }
    
    public void setBatchlecturescheduleweeklies(Set batchlecturescheduleweeklies) {
        this.batchlecturescheduleweeklies = batchlecturescheduleweeklies;
    }




}
