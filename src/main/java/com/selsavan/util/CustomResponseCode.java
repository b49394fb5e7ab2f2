/*
 * Groups fixed int response codes, 1201 to 1206, as public constants for success, failure, message
 * and app-update outcomes; the class holds no instance state.
 */
package com.selsavan.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomResponseCode  implements Serializable {
	
	public static final int SUCCESS = 1201;
	public static final int FAILED = 1202;
    public static final int SUCC_MSG = 1203;
    public static final int FAIL_MSG = 1204;
	public static final int APP_UPDATE = 1205;
	public static final int APP_UPDATE_REQUIRED = 1206;

}
