/*
 * Bundles one test with its configuration, questions, sections, sub-sections, instructions,
 * languages and any saved attempt state into a single object that Jackson reads from one reply.
 * The class does no linking of its own: the entries in its lists point at each other only through
 * the ids they carry. For example, a saved answer names its sub-section through
 * otTestSectionSeqId, and an OtTestSectionSeq names its section through otTestSectionId. Every
 * field starts null and stays null when the JSON lacks it.
 */
package com.selsavan.onlinetest.dto;

import com.selsavan.onlinetest.hib.OtLanguage;
import com.selsavan.onlinetest.hib.OtTestQuestionResultSection;
import com.selsavan.onlinetest.hib.OtTestSection;
import com.selsavan.onlinetest.hib.OtTestSectionSeq;
import com.selsavan.onlinetest.hib.OtTestSubSectionInstruction;
import com.selsavan.onlinetest.hib.Otquestion;
import com.selsavan.onlinetest.hib.Ottest;
import com.selsavan.onlinetest.hib.OttestResultSection;
import com.selsavan.onlinetest.hib.Ottestconfig;
import com.selsavan.onlinetest.hib.Ottestquestion;
import com.selsavan.onlinetest.hib.Ottestresult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Everything a section-wise test needs to run offline, as returned by beginTestSection.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SectionTestQuestionDataRest implements Serializable {

    /**
     * The test itself is a single object, unlike most of the fields below, which are lists.
     */
    private Ottest ottest;
    private Ottestconfig ottestConfig;
    /**
     * Question bodies and the Ottestquestion entries come as two separate lists, each in whatever
     * order the JSON gives.
     */
    private List<Otquestion> otQuestions;
    private List<Ottestquestion> ottestQuestions;
    /**
     * Sections and sub-sections arrive as two flat lists, so grouping them means matching
     * OtTestSectionSeq.otTestSectionId against OtTestSection.otTestSectionId.
     */
    private List<OtTestSection> otTestSections;
    private List<OtTestSectionSeq> otTestSectionSeqs;
    /**
     * Each instruction carries both a language id and a sub-section id, so one sub-section can
     * have one entry for each language.
     */
    private List<OtTestSubSectionInstruction> otTestSubSectionInstructions;
    private List<OtLanguage> otLanguages;
    /**
     * Saved per-question answers of an attempt; each entry also holds its own Ottestresult
     * reference and names its sub-section by id.
     */
    private List<OtTestQuestionResultSection> otTestQuestionResultSections;
    private Ottestresult ottestResult;
    /**
     * Saved timer and visited state for each sub-section, matched to sub-sections through
     * ottestSectionSeqId.
     */
    private List<OttestResultSection> ottestResultSectionList;

    public SectionTestQuestionDataRest() {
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

    public List<OtTestSection> getOtTestSections() {
        return otTestSections;
    }

    public void setOtTestSections(List<OtTestSection> otTestSections) {
        this.otTestSections = otTestSections;
    }

    public List<OtTestSectionSeq> getOtTestSectionSeqs() {
        return otTestSectionSeqs;
    }

    public void setOtTestSectionSeqs(List<OtTestSectionSeq> otTestSectionSeqs) {
        this.otTestSectionSeqs = otTestSectionSeqs;
    }

    public List<OtTestSubSectionInstruction> getOtTestSubSectionInstructions() {
        return otTestSubSectionInstructions;
    }

    public void setOtTestSubSectionInstructions(List<OtTestSubSectionInstruction> otTestSubSectionInstructions) {
        this.otTestSubSectionInstructions = otTestSubSectionInstructions;
    }

    public List<OtLanguage> getOtLanguages() {
        return otLanguages;
    }

    public void setOtLanguages(List<OtLanguage> otLanguages) {
        this.otLanguages = otLanguages;
    }

    public List<OtTestQuestionResultSection> getOtTestQuestionResultSections() {
        return otTestQuestionResultSections;
    }

    public void setOtTestQuestionResultSections(List<OtTestQuestionResultSection> otTestQuestionResultSections) {
        this.otTestQuestionResultSections = otTestQuestionResultSections;
    }

    public Ottestresult getOttestResult() {
        return ottestResult;
    }

    public void setOttestResult(Ottestresult ottestResult) {
        this.ottestResult = ottestResult;
    }

    public List<OttestResultSection> getOttestResultSectionList() {
        return ottestResultSectionList;
    }

    public void setOttestResultSectionList(List<OttestResultSection> ottestResultSectionList) {
        this.ottestResultSectionList = ottestResultSectionList;
    }

}
