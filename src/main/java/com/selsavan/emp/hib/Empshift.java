/*
 * A shift type with no fields, so reading it keeps no data.
 */
package com.selsavan.emp.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Empshift implements Serializable {
}
