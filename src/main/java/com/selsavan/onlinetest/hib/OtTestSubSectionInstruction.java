/*
 * Holds one instruction text for one sub-section in one language, with both given by id.
 */
package com.selsavan.onlinetest.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The instruction of a sub-section in one language.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OtTestSubSectionInstruction implements Serializable {

    private Integer otTestSubSectionInstructionId;
    private String instruction;
    /**
     * An instruction is picked by the pair of otLanguageId and otTestSectionSeqId. A sub-section
     * offered in two languages therefore takes two rows that share otTestSectionSeqId and differ
     * in otLanguageId.
     */
    private Integer otLanguageId;
    private Integer otTestSectionSeqId;

    public OtTestSubSectionInstruction() {
    }

    public Integer getOtTestSubSectionInstructionId() {
        return otTestSubSectionInstructionId;
    }

    public void setOtTestSubSectionInstructionId(Integer otTestSubSectionInstructionId) {
        this.otTestSubSectionInstructionId = otTestSubSectionInstructionId;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public Integer getOtLanguageId() {
        return otLanguageId;
    }

    public void setOtLanguageId(Integer otLanguageId) {
        this.otLanguageId = otLanguageId;
    }

    public Integer getOtTestSectionSeqId() {
        return otTestSectionSeqId;
    }

    public void setOtTestSectionSeqId(Integer otTestSectionSeqId) {
        this.otTestSectionSeqId = otTestSectionSeqId;
    }

}
