/*
 * Pairs the two lists of a label's contents under the keys "lmsLabelDtoRestList" and
 * "lmsLectureDtoRestList". Each list is set from JSON or left null.
 */
package com.selsavan.lms.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of getLmsLabelData: the child topics of a topic and its lectures. Either list may be null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LmsLabelDataDto implements Serializable {

    /**
     * The setter stores the list reference as given and the getter returns that same list, so
     * changes a caller makes to it show through this object.
     */
    private List<LmsLabelDtoRest> lmsLabelDtoRestList;
    private List<LmsLectureDtoRest> lmsLectureDtoRestList;

    public LmsLabelDataDto() {
    }

    public List<LmsLabelDtoRest> getLmsLabelDtoRestList() {
        return lmsLabelDtoRestList;
    }

    public void setLmsLabelDtoRestList(List<LmsLabelDtoRest> lmsLabelDtoRestList) {
        this.lmsLabelDtoRestList = lmsLabelDtoRestList;
    }

    public List<LmsLectureDtoRest> getLmsLectureDtoRestList() {
        return lmsLectureDtoRestList;
    }

    public void setLmsLectureDtoRestList(List<LmsLectureDtoRest> lmsLectureDtoRestList) {
        this.lmsLectureDtoRestList = lmsLectureDtoRestList;
    }

}
