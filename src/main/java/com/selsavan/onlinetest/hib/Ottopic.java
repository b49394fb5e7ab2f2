/*
 * Models a topic under a subject, together with the questions attached to it, as a serializable
 * bean that Jackson can read while ignoring unknown properties. Three constructors cover an empty
 * object, one with only the id, and one with every field except the id.
 */
package com.selsavan.onlinetest.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ottopic implements Serializable {

    private Integer otTopicId;
    private Otsubject otsubject;
    private String topic;
    private String remark;
    /**
     * Starts as an empty set, so a topic built by the first two constructors never returns null
     * here; the full constructor and the setter can still replace it with null.
     */
    private Set<Otquestion> otquestions = new HashSet<Otquestion>(0);

    public Ottopic() {
    }

    public Ottopic(Integer otTopicId) {
        // Field initializers run right after this super() call, so otquestions is an empty set
        // here as well.
        super();
        this.otTopicId = otTopicId;
    }

    public Ottopic(Otsubject otsubject, String topic, String remark, Set<Otquestion> otquestions) {
        this.otsubject = otsubject;
        this.topic = topic;
        this.remark = remark;
        this.otquestions = otquestions;
    }

    public Integer getOtTopicId() {
        return this.otTopicId;
    }

    public void setOtTopicId(Integer otTopicId) {
        this.otTopicId = otTopicId;
    }

    public Otsubject getOtsubject() {
        return this.otsubject;
    }

    public void setOtsubject(Otsubject otsubject) {
        this.otsubject = otsubject;
    }

    public String getTopic() {
        return this.topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Set<Otquestion> getOtquestions() {
        return this.otquestions;
    }

    public void setOtquestions(Set<Otquestion> otquestions) {
        this.otquestions = otquestions;
    }

}
