/*
 * Describes one section of a test by id, name, marks and the id of its test, with nulls for any
 * fields missing from the JSON.
 */
package com.selsavan.onlinetest.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A section of a section-wise test.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OtTestSection implements Serializable {

    private Integer otTestSectionId;
    private String name;
    /**
     * This is a Double, while sub-section and answer marks elsewhere are Float, so arithmetic that
     * mixes them widens to double.
     */
    private Double marks;
    private Integer otTestId;

    public OtTestSection() {
    }

    public Integer getOtTestSectionId() {
        return otTestSectionId;
    }

    public void setOtTestSectionId(Integer otTestSectionId) {
        this.otTestSectionId = otTestSectionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getMarks() {
        return marks;
    }

    public void setMarks(Double marks) {
        this.marks = marks;
    }

    public Integer getOtTestId() {
        return otTestId;
    }

    public void setOtTestId(Integer otTestId) {
        this.otTestId = otTestId;
    }

}
