/*
 * Holds a city's id and name plus a link to its InstState, all reached through plain getters and
 * setters; Jackson skips unknown JSON properties when it reads this class.
 */
package com.selsavan.cloud.base.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstCity implements java.io.Serializable {

    private Integer instCityId;
    private String name;
    private InstState instState;

    public InstCity() {
    }

    /**
     * Sets only the id, so name and instState stay null.
     */
    public InstCity(Integer instCityId) {
        this.instCityId = instCityId;
    }

    public Integer getInstCityId() {
        return instCityId;
    }

    public void setInstCityId(Integer instCityId) {
        this.instCityId = instCityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public InstState getInstState() {
        return instState;
    }

    public void setInstState(InstState instState) {
        this.instState = instState;
    }

}
