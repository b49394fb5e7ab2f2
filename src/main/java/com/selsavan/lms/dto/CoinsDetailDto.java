/*
 * Wraps a single LmsLecture so the reply can be read as an object with one "lmsLecture" key. When
 * that key is missing, the getter returns null.
 */
package com.selsavan.lms.dto;

import com.selsavan.lms.hib.LmsLecture;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Reply of getLectureAndStudentCoins: the lecture to purchase.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoinsDetailDto implements Serializable {

    private LmsLecture lmsLecture;

    public CoinsDetailDto() {
    }

    public LmsLecture getLmsLecture() {
        return lmsLecture;
    }

    public void setLmsLecture(LmsLecture lmsLecture) {
        this.lmsLecture = lmsLecture;
    }

}
