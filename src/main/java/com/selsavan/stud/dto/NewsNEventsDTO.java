/*
 * One news or event entry (subject, body, date text and id) as a bean that Jackson fills through
 * the setters.
 */
package com.selsavan.stud.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsNEventsDTO implements Serializable {

	private String subject;
	/**
	 * HTML
	 */
	private String news;
	/**
	 * dd/MM/yyyy
	 */
	private String date;
	private Integer nneId;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getNews() {
		return news;
	}

	public void setNews(String news) {
		this.news = news;
	}

	/**
	 * Returns the text unparsed; sorting entries by this String compares characters starting with
	 * the day, so the 31st of January sorts after the 1st of December.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Integer getNneId() {
		return nneId;
	}

	public void setNneId(Integer nneId) {
		this.nneId = nneId;
	}
}
