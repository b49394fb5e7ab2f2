/*
 * Holds a country's id and name in nullable fields with plain getters and setters; unknown JSON
 * properties are skipped when Jackson reads it.
 */
package com.selsavan.cloud.base.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstCountry implements java.io.Serializable {

    private Integer instCountryId;
    private String name;

    public InstCountry() {
    }

    /**
     * Sets only the id; name stays null.
     */
    public InstCountry(Integer instCountryId) {
        this.instCountryId = instCountryId;
    }

    public Integer getInstCountryId() {
        return instCountryId;
    }

    public void setInstCountryId(Integer instCountryId) {
        this.instCountryId = instCountryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
