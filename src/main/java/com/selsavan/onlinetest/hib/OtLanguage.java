/*
 * Describes one language by its id, name and short code, as listed in the section-wise test
 * bundle.
 */
package com.selsavan.onlinetest.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A language a section-wise test is offered in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OtLanguage implements Serializable {

    /**
     * Compared by value with the otLanguageId of questions and sub-section instructions to find
     * the text in this language.
     */
    private Integer otLanguageId;
    private String name;
    private String shortCode;

    public OtLanguage() {
    }

    public Integer getOtLanguageId() {
        return otLanguageId;
    }

    public void setOtLanguageId(Integer otLanguageId) {
        this.otLanguageId = otLanguageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

}
