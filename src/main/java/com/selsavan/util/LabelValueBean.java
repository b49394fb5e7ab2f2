package com.selsavan.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LabelValueBean implements Serializable {

	private Integer id;
	private String value;
	/**
	 * Selection state of the row in ShareUploadDataActivity's student list.
	 */
	private boolean checked;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * The already-assigned students list (ArrayAdapter) shows this text.
	 */
	@Override
	public String toString() {
		return value;
	}
}
