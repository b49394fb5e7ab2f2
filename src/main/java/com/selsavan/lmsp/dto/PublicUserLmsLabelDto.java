/*
 * Holds two label lists side by side, each stored by reference and null when its key is missing.
 */
package com.selsavan.lmsp.dto;

import com.selsavan.lms.dto.LmsLabelDtoRest;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Labels offered to a public user: all goals and the ones already chosen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PublicUserLmsLabelDto implements Serializable {

    private List<LmsLabelDtoRest> lmsLabelDtoRestsAll;
    /**
     * LmsLabelDtoRest does not override equals, so contains between this list and
     * lmsLabelDtoRestsAll matches only the identical object. Separately deserialized copies of the
     * same label match only when their lmsLabelId values are compared.
     */
    private List<LmsLabelDtoRest> lmsLabelDtoRestsGoal;

    public PublicUserLmsLabelDto() {
    }

    public List<LmsLabelDtoRest> getLmsLabelDtoRestsAll() {
        return lmsLabelDtoRestsAll;
    }

    public void setLmsLabelDtoRestsAll(List<LmsLabelDtoRest> lmsLabelDtoRestsAll) {
        this.lmsLabelDtoRestsAll = lmsLabelDtoRestsAll;
    }

    public List<LmsLabelDtoRest> getLmsLabelDtoRestsGoal() {
        return lmsLabelDtoRestsGoal;
    }

    public void setLmsLabelDtoRestsGoal(List<LmsLabelDtoRest> lmsLabelDtoRestsGoal) {
        this.lmsLabelDtoRestsGoal = lmsLabelDtoRestsGoal;
    }

}
