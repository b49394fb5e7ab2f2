/*
 * Has no fields, so every JSON key is skipped and reading yields an empty object.
 */
package com.selsavan.attendance.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TestWithSubjectsDto implements Serializable {
}
