/*
 * Wraps a list of courses so that they travel as one JSON object under the key courses; the list
 * is null until set and is returned without copying.
 */
package com.selsavan.stud.dto;

import com.selsavan.mobile.domain.Course;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CourseBatchDTO implements Serializable {

	private List<Course> courses;

	public List<Course> getCourses() {
		return courses;
	}

	public void setCourses(List<Course> courses) {
		this.courses = courses;
	}
}
