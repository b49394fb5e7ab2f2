/*
 * Lists two action names as bare constants with no attached values.
 */
package com.selsavan.base.enums;

import java.io.Serializable;

public enum RestActionEnum implements Serializable {

	offlineAssignmentList,
	myOfflineAssignmentList,
	;

}
