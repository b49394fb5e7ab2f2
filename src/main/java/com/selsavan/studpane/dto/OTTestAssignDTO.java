/*
 * Pairs a test with its assignment record and extra ids in one Jackson-mapped bean. Unknown JSON
 * properties are skipped, so extra server fields do not break parsing.
 */
package com.selsavan.studpane.dto;

import com.selsavan.onlinetest.hib.Ottest;
import com.selsavan.onlinetest.hib.Ottestassign;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A test assigned to the student. ottestResultId is set while an attempt is paused, and
 * recentResultId (when above 0) points at the latest result.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OTTestAssignDTO implements Serializable {

    private Ottest ottest;
    private Ottestassign ottestassign;
    /**
     * Every id is a boxed Integer, so an id the server leaves out is null. The class applies no
     * default and no range check.
     */
    private Integer configId;
    /**
     * Check for null before the above-0 test: comparing a null Integer with 0 unboxes it and
     * throws.
     */
    private Integer recentResultId;
    private Integer ottestResultId;

    public OTTestAssignDTO() {
    }

    public Ottest getOttest() {
        return ottest;
    }

    public void setOttest(Ottest ottest) {
        this.ottest = ottest;
    }

    public Ottestassign getOttestassign() {
        return ottestassign;
    }

    public void setOttestassign(Ottestassign ottestassign) {
        this.ottestassign = ottestassign;
    }

    public Integer getConfigId() {
        return configId;
    }

    public void setConfigId(Integer configId) {
        this.configId = configId;
    }

    public Integer getRecentResultId() {
        return recentResultId;
    }

    public void setRecentResultId(Integer recentResultId) {
        this.recentResultId = recentResultId;
    }

    public Integer getOttestResultId() {
        return ottestResultId;
    }

    public void setOttestResultId(Integer ottestResultId) {
        this.ottestResultId = ottestResultId;
    }

}
