/*
 * Has no fields, so reading any JSON object into it keeps nothing.
 */
package com.selsavan.base.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Schedule implements Serializable {
}
