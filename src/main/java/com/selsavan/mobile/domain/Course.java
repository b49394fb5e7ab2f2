/*
 * Holds one course as read from JSON, with the two fee amounts and every other value as nullable
 * wrappers.
 */
package com.selsavan.mobile.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A course offered for registration. description is HTML and imgPath is relative to the
 * institute's upload folder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Course implements Serializable {

    private Integer courseId;
    private String name;
    /**
     * A Double wrapper; a missing fee is null, which is different from a fee of 0.
     */
    private Double fees;
    /**
     * getFeesEMI maps this to the JSON key "feesEMI", because Jackson lowercases only the leading
     * F and leaves the trailing capitals as written. The two fee fields are independent, and
     * either may be null.
     */
    private Double feesEMI;
    private String imgPath;
    private String description;

    public Course() {
    }

    public Integer getCourseId() {
        return courseId;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getFees() {
        return fees;
    }

    public void setFees(Double fees) {
        this.fees = fees;
    }

    public Double getFeesEMI() {
        return feesEMI;
    }

    public void setFeesEMI(Double feesEMI) {
        this.feesEMI = feesEMI;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
