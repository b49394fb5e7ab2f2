/*
 * Bundles one online-test question with its result records and the text shown around it, so they
 * travel together as one serializable object. Jackson ignores unknown JSON properties when reading
 * it. The class does no work itself: each field is package-private with a plain getter and setter,
 * so code in the same package can also assign fields directly without the setters. Setters store
 * the references they are given, so a caller who later changes a passed entity or list changes
 * what this object returns.
 */
package com.selsavan.onlinetest.dto;

import com.selsavan.onlinetest.hib.OtTestQuestionResultSection;
import com.selsavan.onlinetest.hib.Otquestion;
import com.selsavan.onlinetest.hib.Ottestquestionresult;
import com.selsavan.onlinetest.hib.Ottestresult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OTTestQuestionNResultDTO implements Serializable {
    /**
     * The result, question and test-result entities are kept as whole objects alongside separate
     * scalar values such as ottqresultId, and nothing here keeps the two in step.
     */
    Ottestquestionresult ottestquestionresult;
    Otquestion otquestion;
    Ottestresult ottestresult;
    /**
     * Jackson derives the property name from the accessors, so JSON must use the same mixed case,
     * currentQUestion, for this value to be read.
     */
    Integer currentQUestion;
    /**
     * answerList holds several strings and finalAns holds a single one; no code here derives
     * either value from the other.
     */
    List<String> answerList;
    String finalAns;
    String answerType;
    Integer ottqresultId;
    String hint;
    /**
     * Float wrapper, so it is null when not supplied; unboxing it into a float then throws
     * NullPointerException.
     */
    Float grpWisePerQuesTime;
    String explainationText;
    OtTestQuestionResultSection otTestQuestionResultSection;
    String sectionName;
    String subSectionName;
    String sectionInstruction;
    /**
     * The status text and its Integer value are set independently, and nothing here checks that
     * they match.
     */
    String questionResultStatus;
    Integer questionResultStatusValue;

    public Ottestquestionresult getOttestquestionresult() {
        return ottestquestionresult;
    }

    public void setOttestquestionresult(Ottestquestionresult ottestquestionresult) {
        this.ottestquestionresult = ottestquestionresult;
    }

    public Ottestresult getOttestresult() {
        return ottestresult;
    }

    public void setOttestresult(Ottestresult ottestresult) {
        this.ottestresult = ottestresult;
    }

    public Otquestion getOtquestion() {
        return otquestion;
    }

    public void setOtquestion(Otquestion otquestion) {
        this.otquestion = otquestion;
    }

    public Integer getCurrentQUestion() {
        return currentQUestion;
    }

    public void setCurrentQUestion(Integer currentQUestion) {
        this.currentQUestion = currentQUestion;
    }

    public List<String> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<String> answerList) {
        this.answerList = answerList;
    }

    public String getFinalAns() {
        return finalAns;
    }

    public void setFinalAns(String finalAns) {
        this.finalAns = finalAns;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public Integer getOttqresultId() {
        return ottqresultId;
    }

    public void setOttqresultId(Integer ottqresultId) {
        this.ottqresultId = ottqresultId;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public Float getGrpWisePerQuesTime() {
        return grpWisePerQuesTime;
    }

    public void setGrpWisePerQuesTime(Float grpWisePerQuesTime) {
        this.grpWisePerQuesTime = grpWisePerQuesTime;
    }

    public String getExplainationText() {
        return explainationText;
    }

    public void setExplainationText(String explainationText) {
        this.explainationText = explainationText;
    }

    public OtTestQuestionResultSection getOtTestQuestionResultSection() {
        return otTestQuestionResultSection;
    }

    public void setOtTestQuestionResultSection(OtTestQuestionResultSection otTestQuestionResultSection) {
        this.otTestQuestionResultSection = otTestQuestionResultSection;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSubSectionName() {
        return subSectionName;
    }

    public void setSubSectionName(String subSectionName) {
        this.subSectionName = subSectionName;
    }

    public String getSectionInstruction() {
        return sectionInstruction;
    }

    public void setSectionInstruction(String sectionInstruction) {
        this.sectionInstruction = sectionInstruction;
    }

    public String getQuestionResultStatus() {
        return questionResultStatus;
    }

    public void setQuestionResultStatus(String questionResultStatus) {
        this.questionResultStatus = questionResultStatus;
    }

    public Integer getQuestionResultStatusValue() {
        return questionResultStatusValue;
    }

    public void setQuestionResultStatusValue(Integer questionResultStatusValue) {
        this.questionResultStatusValue = questionResultStatusValue;
    }
}
