/*
 * Ties one question to one test, holding both as whole objects plus two ordering numbers, in a
 * bean that Jackson fills by setter name. All fields start null, and nothing here checks that the
 * question belongs to the test.
 */
package com.selsavan.onlinetest.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Links a question to a test, with its place in the test and its section sequence.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ottestquestion implements Serializable {

    private Integer otTestQuestionId;
    private Ottest ottest;
    private Otquestion otquestion;
    /**
     * otTestSectionSeqId and seqNo are plain Integers with no uniqueness or range check; sorting
     * by them must handle null, because Integer.compareTo throws on null.
     */
    private Integer otTestSectionSeqId;
    private Integer seqNo;

    public Ottestquestion() {
    }

    public Integer getOtTestQuestionId() {
        return otTestQuestionId;
    }

    public void setOtTestQuestionId(Integer otTestQuestionId) {
        this.otTestQuestionId = otTestQuestionId;
    }

    public Ottest getOttest() {
        return ottest;
    }

    public void setOttest(Ottest ottest) {
        this.ottest = ottest;
    }

    public Otquestion getOtquestion() {
        return otquestion;
    }

    public void setOtquestion(Otquestion otquestion) {
        this.otquestion = otquestion;
    }

    public Integer getOtTestSectionSeqId() {
        return otTestSectionSeqId;
    }

    public void setOtTestSectionSeqId(Integer otTestSectionSeqId) {
        this.otTestSectionSeqId = otTestSectionSeqId;
    }

    public Integer getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(Integer seqNo) {
        this.seqNo = seqNo;
    }

}
