/*
 * Groups an Ottest, its Ottestconfig, lists of Otquestion, Ottestquestion, Ottestquestionresult
 * and Ottestcatdisplay rows, and an Ottestresult into one object read from JSON. Each member is a
 * separate property, so the lists arrive independently. How they line up with each other is not
 * checked in this class.
 */
package com.selsavan.mobile.domain;

import com.selsavan.onlinetest.hib.Otquestion;
import com.selsavan.onlinetest.hib.Ottest;
import com.selsavan.onlinetest.hib.Ottestcatdisplay;
import com.selsavan.onlinetest.hib.Ottestconfig;
import com.selsavan.onlinetest.hib.Ottestquestion;
import com.selsavan.onlinetest.hib.Ottestquestionresult;
import com.selsavan.onlinetest.hib.Ottestresult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Everything a (non section-wise) test needs to run offline, as returned by beginTest.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestQuestionDataRest implements Serializable {

    private Ottest ottest;
    /**
     * The getter getOttestConfig yields the key "ottestConfig" while the field type is
     * Ottestconfig, because the key follows the accessor, not the type name.
     */
    private Ottestconfig ottestConfig;
    private List<Otquestion> otQuestions;
    private List<Ottestquestion> ottestQuestions;
    /**
     * Has the same element type as FinishTestDto's ottestQuestionResultList, so rows read here fit
     * that list without conversion. Stored by reference, so edits to the returned list show
     * through.
     */
    private List<Ottestquestionresult> ottestQuestionResults;
    private List<Ottestcatdisplay> ottestCatDisplays;
    /**
     * Has the same type as FinishTestDto's ottestResult; null when the reply has no "ottestResult"
     * key.
     */
    private Ottestresult ottestResult;

    public TestQuestionDataRest() {
    }

    public Ottest getOttest() {
        return ottest;
    }

    public void setOttest(Ottest ottest) {
        this.ottest = ottest;
    }

    public Ottestconfig getOttestConfig() {
        return ottestConfig;
    }

    public void setOttestConfig(Ottestconfig ottestConfig) {
        this.ottestConfig = ottestConfig;
    }

    public List<Otquestion> getOtQuestions() {
        return otQuestions;
    }

    public void setOtQuestions(List<Otquestion> otQuestions) {
        this.otQuestions = otQuestions;
    }

    public List<Ottestquestion> getOttestQuestions() {
        return ottestQuestions;
    }

    public void setOttestQuestions(List<Ottestquestion> ottestQuestions) {
        this.ottestQuestions = ottestQuestions;
    }

    public List<Ottestquestionresult> getOttestQuestionResults() {
        return ottestQuestionResults;
    }

    public void setOttestQuestionResults(List<Ottestquestionresult> ottestQuestionResults) {
        this.ottestQuestionResults = ottestQuestionResults;
    }

    public List<Ottestcatdisplay> getOttestCatDisplays() {
        return ottestCatDisplays;
    }

    public void setOttestCatDisplays(List<Ottestcatdisplay> ottestCatDisplays) {
        this.ottestCatDisplays = ottestCatDisplays;
    }

    public Ottestresult getOttestResult() {
        return ottestResult;
    }

    public void setOttestResult(Ottestresult ottestResult) {
        this.ottestResult = ottestResult;
    }

}
