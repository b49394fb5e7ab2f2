package com.selsavan.onlinetest.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A subject of the online tests. Topics (Ottopic) and category-wise display rows point at it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Otsubject implements Serializable {

    private Integer otSubjectId;
    private String subject;

    public Otsubject() {
    }

    public Integer getOtSubjectId() {
        return otSubjectId;
    }

    public void setOtSubjectId(Integer otSubjectId) {
        this.otSubjectId = otSubjectId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

}
