/*
 * Carries data between layers as a plain bean: two lists of label/value entries for students, a
 * list of Batch, a list of Course, and a separate count. Every property is set and read only
 * through its accessor pair, and nothing here fills or checks them.
 */
package com.selsavan.stud.command;

import com.selsavan.mobile.domain.Course;
import com.selsavan.stud.hib.Batch;
import com.selsavan.util.LabelValueBean;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StudentShareDataCommand implements Serializable{
	
	private List<LabelValueBean> notAssinedStudents;
	private List<Batch> batchList;
	private List<Course> courseList;
	private List<LabelValueBean> assinedStudents;
	
	/**
	 * Boxed Integer, so an unset count stays null rather than zero. Nothing here ties it to the
	 * size of the notAssinedStudents list, so callers must set it themselves.
	 */
	private Integer notAssignedStudCount;

	public List<LabelValueBean> getNotAssinedStudents() {
		return notAssinedStudents;
	}

	public void setNotAssinedStudents(List<LabelValueBean> notAssinedStudents) {
		this.notAssinedStudents = notAssinedStudents;
	}

	public List<Batch> getBatchList() {
		return batchList;
	}

	public void setBatchList(List<Batch> batchList) {
		this.batchList = batchList;
	}

	public List<Course> getCourseList() {
		return courseList;
	}

	public void setCourseList(List<Course> courseList) {
		this.courseList = courseList;
	}

	public List<LabelValueBean> getAssinedStudents() {
		return assinedStudents;
	}

	public void setAssinedStudents(List<LabelValueBean> assinedStudents) {
		this.assinedStudents = assinedStudents;
	}

	public Integer getNotAssignedStudCount() {
		return notAssignedStudCount;
	}

	public void setNotAssignedStudCount(Integer notAssignedStudCount) {
		this.notAssignedStudCount = notAssignedStudCount;
	}
}
