/*
 * Carries a bookmark response as three separate lists: common data items, lectures and lecture
 * videos. Jackson ignores unknown JSON properties when reading it, so extra fields in a payload do
 * not fail deserialization.
 */
package com.selsavan.lms.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookmarkResponseDto implements Serializable {

    /**
     * These fields have default access, so same-package code can bypass the accessors. They stay
     * null until set, and the getters return the stored list reference rather than a copy.
     */
    List<LmsDataCommonDto> lmsDataCommonDtoList;
    List<LmsLectureDtoRest> lmsLectureDtoRestList;
    List<LmsLectureVideoDto> lmsLectureVideoDtoList;

    public List<LmsDataCommonDto> getLmsDataCommonDtoList() {
        return lmsDataCommonDtoList;
    }

    public void setLmsDataCommonDtoList(List<LmsDataCommonDto> lmsDataCommonDtoList) {
        this.lmsDataCommonDtoList = lmsDataCommonDtoList;
    }

    public List<LmsLectureDtoRest> getLmsLectureDtoRestList() {
        return lmsLectureDtoRestList;
    }

    public void setLmsLectureDtoRestList(List<LmsLectureDtoRest> lmsLectureDtoRestList) {
        this.lmsLectureDtoRestList = lmsLectureDtoRestList;
    }

    public List<LmsLectureVideoDto> getLmsLectureVideoDtoList() {
        return lmsLectureVideoDtoList;
    }

    public void setLmsLectureVideoDtoList(List<LmsLectureVideoDto> lmsLectureVideoDtoList) {
        this.lmsLectureVideoDtoList = lmsLectureVideoDtoList;
    }
}
