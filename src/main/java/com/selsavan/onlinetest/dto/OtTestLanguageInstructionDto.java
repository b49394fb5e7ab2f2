/*
 * Carries the general instruction, the terms text and the per-section instructions for one test
 * language as a serializable bean. Jackson reads it and skips unknown properties, and its fields
 * have plain accessors with no validation.
 */
package com.selsavan.onlinetest.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtTestLanguageInstructionDto implements Serializable {
    private String otLanguage;
    /**
     * The language is kept both as a display string and as an Integer id, which stays null when
     * absent; nothing here checks that the two agree.
     */
    private Integer otLanguageId;
    private String instruction;
    private String termsAndCondition;
    /**
     * The setter stores the given list itself, so later changes the caller makes to it show
     * through the getter.
     */
    private List<String> sectionInstructions;

    public String getOtLanguage() {
        return otLanguage;
    }

    public void setOtLanguage(String otLanguage) {
        this.otLanguage = otLanguage;
    }

    public Integer getOtLanguageId() {
        return otLanguageId;
    }

    public void setOtLanguageId(Integer otLanguageId) {
        this.otLanguageId = otLanguageId;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getTermsAndCondition() {
        return termsAndCondition;
    }

    public void setTermsAndCondition(String termsAndCondition) {
        this.termsAndCondition = termsAndCondition;
    }

    public List<String> getSectionInstructions() {
        return sectionInstructions;
    }

    public void setSectionInstructions(List<String> sectionInstructions) {
        this.sectionInstructions = sectionInstructions;
    }
}
