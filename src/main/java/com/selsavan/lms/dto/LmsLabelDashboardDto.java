/*
 * Holds a dashboard title, its list of label entries and one Boolean flag. Jackson fills it
 * through the no-argument constructor and setters, skipping unknown JSON properties.
 */
package com.selsavan.lms.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LmsLabelDashboardDto implements Serializable {
    private String lmsTitle;
    private List<LmsLabelDtoRest> lmsLabelDtoRestList;
    /**
     * A Boolean object, so it can be null as well as true or false. Callers must check for null
     * before unboxing it.
     */
    private Boolean showInternalLMS;

    public LmsLabelDashboardDto() {
    }

    public String getLmsTitle() {
        return lmsTitle;
    }

    public void setLmsTitle(String lmsTitle) {
        this.lmsTitle = lmsTitle;
    }

    public List<LmsLabelDtoRest> getLmsLabelDtoRestList() {
        return lmsLabelDtoRestList;
    }

    public void setLmsLabelDtoRestList(List<LmsLabelDtoRest> lmsLabelDtoRestList) {
        this.lmsLabelDtoRestList = lmsLabelDtoRestList;
    }

    public Boolean getShowInternalLMS() {
        return showInternalLMS;
    }

    public void setShowInternalLMS(Boolean showInternalLMS) {
        this.showInternalLMS = showInternalLMS;
    }
}
