/*
 * Bundles a fees schedule report into one Jackson-mapped object: the user, student and contact
 * records, a batches string, a course-wise EMI flag, the subscribed courses, a discount and the
 * schedule rows. Unknown JSON properties are skipped here, and the nested Student and
 * Coursesubscription values skip them as well. Every field is a reference type, so any part
 * missing from the JSON stays null and callers must check it before unboxing or iterating.
 */
package com.selsavan.stud.dto;

import com.selsavan.base.hib.User;
import com.selsavan.contact.hib.Contact;
import com.selsavan.stud.command.StudentScheduleCommand;
import com.selsavan.stud.hib.Coursesubscription;
import com.selsavan.stud.hib.Student;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RestFeesScheduleReportDTO implements Serializable {

	private User studentDetails;
	private Student student;
	private Contact contact;
	private String batches;
	/**
	 * Jackson maps this field through its getter to the JSON key configcourse_wise_emi. A missing
	 * key leaves it null, so unboxing it would throw.
	 */
	private Boolean configcourse_wise_emi;
	/**
	 * A null list differs from an empty one: null means the key was absent or null in the JSON.
	 */
	private List<Coursesubscription> subCourses;
	/**
	 * Boxed, so a missing discount stays null instead of reading as 0.0.
	 */
	private Double discount;
	private List<StudentScheduleCommand> scheduleCommandList;

	public User getStudentDetails() {
		return studentDetails;
	}

	public void setStudentDetails(User studentDetails) {
		this.studentDetails = studentDetails;
	}

	public Student getStudent() {
		return student;
	}

	public void setStudent(Student student) {
		this.student = student;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public String getBatches() {
		return batches;
	}

	public void setBatches(String batches) {
		this.batches = batches;
	}

	public Boolean getConfigcourse_wise_emi() {
		return configcourse_wise_emi;
	}

	public void setConfigcourse_wise_emi(Boolean configcourse_wise_emi) {
		this.configcourse_wise_emi = configcourse_wise_emi;
	}

	public List<Coursesubscription> getSubCourses() {
		return subCourses;
	}

	public void setSubCourses(List<Coursesubscription> subCourses) {
		this.subCourses = subCourses;
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public List<StudentScheduleCommand> getScheduleCommandList() {
		return scheduleCommandList;
	}

	public void setScheduleCommandList(List<StudentScheduleCommand> scheduleCommandList) {
		this.scheduleCommandList = scheduleCommandList;
	}
}
