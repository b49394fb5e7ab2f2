/*
 * Bundles a finished test's Ottestresult, its per-question and per-section rows, the config id and
 * a question count into one object that Jackson converts to and from JSON. The lists are kept by
 * reference, so rows added to them after setting still go out with the object.
 */
package com.selsavan.mobile.domain;

import com.selsavan.onlinetest.hib.OtTestQuestionResultSection;
import com.selsavan.onlinetest.hib.Ottestquestionresult;
import com.selsavan.onlinetest.hib.Ottestresult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * The locally stored answers of a test, sent as JSON (finishTestDtoJSON) when the test ends.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FinishTestDto implements Serializable {

    private Ottestresult ottestResult;
    /**
     * Stored by reference from the setter. Nothing in this class ties its size to noOfQue, so, for
     * example, 10 rows with noOfQue 12 are kept as they are.
     */
    private List<Ottestquestionresult> ottestQuestionResultList;
    private List<OtTestQuestionResultSection> otTestQuestionResultSectionList;
    /**
     * Read under the JSON key "ottestConfigId", taken from the accessor names. As an Integer
     * wrapper, an absent key leaves it null.
     */
    private Integer ottestConfigId;
    private Integer noOfQue;

    public FinishTestDto() {
    }

    public Ottestresult getOttestResult() {
        return ottestResult;
    }

    public void setOttestResult(Ottestresult ottestResult) {
        this.ottestResult = ottestResult;
    }

    public List<Ottestquestionresult> getOttestQuestionResultList() {
        return ottestQuestionResultList;
    }

    public void setOttestQuestionResultList(List<Ottestquestionresult> ottestQuestionResultList) {
        this.ottestQuestionResultList = ottestQuestionResultList;
    }

    public List<OtTestQuestionResultSection> getOtTestQuestionResultSectionList() {
        return otTestQuestionResultSectionList;
    }

    public void setOtTestQuestionResultSectionList(List<OtTestQuestionResultSection> otTestQuestionResultSectionList) {
        this.otTestQuestionResultSectionList = otTestQuestionResultSectionList;
    }

    public Integer getOttestConfigId() {
        return ottestConfigId;
    }

    public void setOttestConfigId(Integer ottestConfigId) {
        this.ottestConfigId = ottestConfigId;
    }

    public Integer getNoOfQue() {
        return noOfQue;
    }

    public void setNoOfQue(Integer noOfQue) {
        this.noOfQue = noOfQue;
    }

}
