/*
 * Defines the three schedule calendar states, each pairing a numeric code with a display label,
 * and maps a code back to its state.
 */
package com.selsavan.base;

import java.io.Serializable;

public enum ScheduleCalenderStatus implements Serializable {

	OnSchedule(1, "On Schedule"), 
	Cancel(2, "Cancel"), 	
	Marked(3, "Marked");
	
	
	private final int value;
	private final String name;


	ScheduleCalenderStatus(int value, String name) {
		this.value = value;
		this.name = name;
	}
	public String getName() {
		return name;
	}
	
	public int getValue() {
		return value;
	}
	/**
	 * Searches values() in order; a null code, or any code other than 1, 2 or 3, returns null
	 * rather than throwing.
	 */
	public static ScheduleCalenderStatus getEnumByValue(Integer value) {
		ScheduleCalenderStatus statuses[] = ScheduleCalenderStatus.values();
		if (value==null) {
			return null;
		}
		for (ScheduleCalenderStatus status : statuses) {
			if (status.getValue()==value)
				return status;
		}
		return null;
	}

}
