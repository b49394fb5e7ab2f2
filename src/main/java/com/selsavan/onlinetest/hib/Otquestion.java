/*
 * Holds one question: its text, ten option slots from A to J, the answer, hint and explanation,
 * its type fields, its topic and its language link. Every field is a nullable reference, so unused
 * option slots are simply null. Jackson fills it through the empty constructor and setters, while
 * the id constructor makes an object that carries only the id.
 */
package com.selsavan.onlinetest.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A test question. question, the options and the hint are HTML. selectionType is "Single" or
 * many; a null questionType means a multiple choice question.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Otquestion implements Serializable {

    private Integer otQuestionId;
    /**
     * The topic is held as a whole Ottopic object, so nested JSON for it is read into that type.
     */
    private Ottopic ottopic;
    private String question;
    /**
     * The options are ten fixed fields rather than a list, so code that walks them must read opA
     * to opJ in turn and skip the null ones. For example, when only opA to opD are set, opE to opJ
     * are null.
     */
    private String opA;
    private String opB;
    private String opC;
    private String opD;
    private String opE;
    private String opF;
    private String opG;
    private String opH;
    private String opI;
    private String opJ;
    /**
     * Stored as plain text; this class does not check it against the option fields.
     */
    private String otAns;
    private String hinttext;
    /**
     * The field and accessors keep the spelling explainationText, which Jackson uses as the
     * property name.
     */
    private String explainationText;
    private String selectionType;
    private String questionType;
    /**
     * Language of this question's text. A translation of another question points at it through
     * parentOtQuestionId (section-wise tests).
     */
    private Integer otLanguageId;
    /**
     * Boxed, so ids must be compared with equals rather than ==, because Integer identity holds
     * only for small cached values.
     */
    private Integer parentOtQuestionId;

    public Otquestion() {
    }

    /**
     * Builds a question that holds only its id, with every other field null.
     */
    public Otquestion(Integer otQuestionId) {
        this.otQuestionId = otQuestionId;
    }

    public Integer getOtQuestionId() {
        return otQuestionId;
    }

    public void setOtQuestionId(Integer otQuestionId) {
        this.otQuestionId = otQuestionId;
    }

    public Ottopic getOttopic() {
        return ottopic;
    }

    public void setOttopic(Ottopic ottopic) {
        this.ottopic = ottopic;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOpA() {
        return opA;
    }

    public void setOpA(String opA) {
        this.opA = opA;
    }

    public String getOpB() {
        return opB;
    }

    public void setOpB(String opB) {
        this.opB = opB;
    }

    public String getOpC() {
        return opC;
    }

    public void setOpC(String opC) {
        this.opC = opC;
    }

    public String getOpD() {
        return opD;
    }

    public void setOpD(String opD) {
        this.opD = opD;
    }

    public String getOpE() {
        return opE;
    }

    public void setOpE(String opE) {
        this.opE = opE;
    }

    public String getOpF() {
        return opF;
    }

    public void setOpF(String opF) {
        this.opF = opF;
    }

    public String getOpG() {
        return opG;
    }

    public void setOpG(String opG) {
        this.opG = opG;
    }

    public String getOpH() {
        return opH;
    }

    public void setOpH(String opH) {
        this.opH = opH;
    }

    public String getOpI() {
        return opI;
    }

    public void setOpI(String opI) {
        this.opI = opI;
    }

    public String getOpJ() {
        return opJ;
    }

    public void setOpJ(String opJ) {
        this.opJ = opJ;
    }

    public String getOtAns() {
        return otAns;
    }

    public void setOtAns(String otAns) {
        this.otAns = otAns;
    }

    public String getHinttext() {
        return hinttext;
    }

    public void setHinttext(String hinttext) {
        this.hinttext = hinttext;
    }

    public String getExplainationText() {
        return explainationText;
    }

    public void setExplainationText(String explainationText) {
        this.explainationText = explainationText;
    }

    public String getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(String selectionType) {
        this.selectionType = selectionType;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public Integer getOtLanguageId() {
        return otLanguageId;
    }

    public void setOtLanguageId(Integer otLanguageId) {
        this.otLanguageId = otLanguageId;
    }

    public Integer getParentOtQuestionId() {
        return parentOtQuestionId;
    }

    public void setParentOtQuestionId(Integer parentOtQuestionId) {
        this.parentOtQuestionId = parentOtQuestionId;
    }

}
