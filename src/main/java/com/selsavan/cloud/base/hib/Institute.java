/*
 * An institute with no fields, so every JSON key is skipped on reading.
 */
package com.selsavan.cloud.base.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Institute implements Serializable {
}
