/*
 * Maps each batch state to a fixed int code and a display name. getEnumByValue reverses the
 * mapping by scanning values(), returning null for a null argument or a code outside 1 to 3; for
 * example, 2 gives DEMO.
 */
package com.selsavan.stud.enums;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public enum BatchStatus implements Serializable {

	CURRENT(1,"Current"), DEMO(2,"Demo"),COMPLETE(3,"Complete");
	
	private final int value;
	private final String name;
	
	BatchStatus(int value,String name){
		this.value = value;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}
	
	public static BatchStatus getEnumByValue(Integer val) {
		BatchStatus[] arr = BatchStatus.values();
		if(val==null)return null;
		for(BatchStatus status : arr) {
			if(status.getValue()==val)
				return status;
		}
		return null;
	}
}
