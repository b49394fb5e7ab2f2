/*
 * Declares no fields, so Jackson skips every JSON key and yields an empty object.
 */
package com.selsavan.attendance.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Attendance implements Serializable {
}
