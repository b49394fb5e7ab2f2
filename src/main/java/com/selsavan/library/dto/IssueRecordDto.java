/*
 * One library issue: the item, the issue, expected-return and return dates as text, the
 * Libraryissue holding the penalty, and a tracking id, status and link. Item and Libraryissue are
 * read from nested JSON objects.
 */
package com.selsavan.library.dto;

import com.selsavan.library.hib.Item;
import com.selsavan.library.hib.Libraryissue;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueRecordDto implements Serializable {

	private Item item;
	private String issueDate;
	private String expectedReturnDate;
	/**
	 * All three dates are plain text. Comparing returnDate with expectedReturnDate needs both
	 * parsed in one format, and nothing here fixes that format.
	 */
	private String returnDate;
	/**
	 * Carries penalityAmount, so reading the amount needs both this object and its Double to be
	 * non-null.
	 */
	private Libraryissue libraryissue;
	private String trackingId;
	private String trackingStatus;
	/**
	 * Link text only, and nothing here checks that it is a valid URL.
	 */
	private String trackUrl;

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public String getExpectedReturnDate() {
		return expectedReturnDate;
	}

	public void setExpectedReturnDate(String expectedReturnDate) {
		this.expectedReturnDate = expectedReturnDate;
	}

	public String getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(String returnDate) {
		this.returnDate = returnDate;
	}

	public Libraryissue getLibraryissue() {
		return libraryissue;
	}

	public void setLibraryissue(Libraryissue libraryissue) {
		this.libraryissue = libraryissue;
	}

	public String getTrackingId() {
		return trackingId;
	}

	public void setTrackingId(String trackingId) {
		this.trackingId = trackingId;
	}

	public String getTrackingStatus() {
		return trackingStatus;
	}

	public void setTrackingStatus(String trackingStatus) {
		this.trackingStatus = trackingStatus;
	}

	public String getTrackUrl() {
		return trackUrl;
	}

	public void setTrackUrl(String trackUrl) {
		this.trackUrl = trackUrl;
	}
}
