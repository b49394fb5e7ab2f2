/*
 * Holds a state's id, its name and the InstCountry it links to, with plain accessors and no
 * explicit constructor, so only the implicit no-argument one exists and every field starts null;
 * Jackson ignores unknown JSON properties.
 */
package com.selsavan.cloud.base.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstState implements java.io.Serializable {

    private Integer instStateId;
    private InstCountry instCountry;
    private String name;
	
	public Integer getInstStateId() {
		return instStateId;
	}
	public void setInstStateId(Integer instStateId) {
		this.instStateId = instStateId;
	}
	public InstCountry getInstCountry() {
		return instCountry;
	}
	public void setInstCountry(InstCountry instCountry) {
		this.instCountry = instCountry;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

    
}
