/*
 * Holds one student's admission details for transfer: identity and login fields, fee amounts,
 * enquiry and course data, institute ids, a due-payment message and a nested StudPaymentSummryDto.
 * It is a plain bean with a getter/setter pair per field and no logic, so values are whatever the
 * caller stores. Jackson skips unknown JSON keys when reading it, and Serializable lets it cross
 * Java serialization boundaries.
 */
package com.selsavan.stud.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StudentAdmissionSwitchDto implements Serializable {

	private String studentId;
    private String regDate;
    private String status;
    private String loginName;
    private String password;
    /**
     * Fee amounts are boxed Double and start as null. No relation among committed, remaining and
     * paid fees is computed or enforced here, so callers that show a balance must read them and
     * handle null.
     */
    private Double committedFee;
    private Double remainingFee;
    private Double paidFees;
    private Long enquiryNo;
    /**
     * Held as single strings rather than lists, so any multi-value format inside them is set by
     * whoever fills the bean.
     */
    private String courseSubscriptionIds;
    private String courseNames;
    private Integer currInstId;
    private String currInstCode;
    private Integer userId;
    
    
    private String paymentDueMsg;
    
    /**
     * Declared without an access modifier, unlike the other fields, so classes in the same package
     * can read or replace it directly without the accessors; it starts null.
     */
    StudPaymentSummryDto paymentSummryDto;
    
	public String getStudentId() {
		return studentId;
	}
	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}
	public String getRegDate() {
		return regDate;
	}
	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public Double getCommittedFee() {
		return committedFee;
	}
	public void setCommittedFee(Double committedFee) {
		this.committedFee = committedFee;
	}
	public Double getRemainingFee() {
		return remainingFee;
	}
	public void setRemainingFee(Double remainingFee) {
		this.remainingFee = remainingFee;
	}
	public Double getPaidFees() {
		return paidFees;
	}
	public void setPaidFees(Double paidFees) {
		this.paidFees = paidFees;
	}
	public Long getEnquiryNo() {
		return enquiryNo;
	}
	public void setEnquiryNo(Long enquiryNo) {
		this.enquiryNo = enquiryNo;
	}
	public String getCourseSubscriptionIds() {
		return courseSubscriptionIds;
	}
	public void setCourseSubscriptionIds(String courseSubscriptionIds) {
		this.courseSubscriptionIds = courseSubscriptionIds;
	}
	public String getCourseNames() {
		return courseNames;
	}
	public void setCourseNames(String courseNames) {
		this.courseNames = courseNames;
	}
	public Integer getCurrInstId() {
		return currInstId;
	}
	public void setCurrInstId(Integer currInstId) {
		this.currInstId = currInstId;
	}
	public String getCurrInstCode() {
		return currInstCode;
	}
	public void setCurrInstCode(String currInstCode) {
		this.currInstCode = currInstCode;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public StudPaymentSummryDto getPaymentSummryDto() {
		return paymentSummryDto;
	}
	public void setPaymentSummryDto(StudPaymentSummryDto paymentSummryDto) {
		this.paymentSummryDto = paymentSummryDto;
	}
	public String getPaymentDueMsg() {
		return paymentDueMsg;
	}
	public void setPaymentDueMsg(String paymentDueMsg) {
		this.paymentDueMsg = paymentDueMsg;
	}
    
}
