/*
 * A Jackson-mapped pair of an id and a value, both Strings. Unknown JSON properties are skipped,
 * and absent ones stay null.
 */
package com.selsavan.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ParameterValueBean implements Serializable {

	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
