/*
 * Carries one recommended blog entry as a Jackson-mapped bean, with a default constructor and
 * getter/setter pairs. Unknown JSON properties are skipped, so extra server fields do not fail
 * parsing. Every field is a String or a boxed Boolean, so a property missing from the JSON leaves
 * that field null.
 */
package com.selsavan.stud.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecommendBlogsDTO implements Serializable {

	private String topic;
	private String labelNamesCommaStr;
	private String batch;
	/**
	 * The date is held as plain text, so Jackson does no date parsing and passes through whatever
	 * format the sender writes.
	 */
	private String date;
	private String whyblog;
	private String bloglink;
	private Boolean isDrivePdf;
	/**
	 * Unboxed when isDrivePdf is true, so it must then be sent.
	 */
	private Boolean isDownloadable;

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getLabelNamesCommaStr() {
		return labelNamesCommaStr;
	}

	public void setLabelNamesCommaStr(String labelNamesCommaStr) {
		this.labelNamesCommaStr = labelNamesCommaStr;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWhyblog() {
		return whyblog;
	}

	public void setWhyblog(String whyblog) {
		this.whyblog = whyblog;
	}

	public String getBloglink() {
		return bloglink;
	}

	public void setBloglink(String bloglink) {
		this.bloglink = bloglink;
	}

	/**
	 * Jackson takes the property name isDrivePdf from this getter, which matches the field and the
	 * JSON key.
	 */
	public Boolean getIsDrivePdf() {
		return isDrivePdf;
	}

	public void setIsDrivePdf(Boolean isDrivePdf) {
		this.isDrivePdf = isDrivePdf;
	}

	public Boolean getIsDownloadable() {
		return isDownloadable;
	}

	public void setIsDownloadable(Boolean isDownloadable) {
		this.isDownloadable = isDownloadable;
	}
}
