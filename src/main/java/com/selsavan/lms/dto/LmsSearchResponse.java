/*
 * Carries one search page as four lists: the labels in one list and three slots for item kinds. No
 * rule here limits the three item lists to one filled at a time, so code reading them checks each
 * for null.
 */
package com.selsavan.lms.dto;

import com.selsavan.stud.dto.RecommendBlogsDTO;
import com.selsavan.stud.dto.UploadBatchDataDTO;
import com.selsavan.studpane.dto.OTTestAssignDTO;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a topic-wise search: the matching labels followed by the items of the searched kind
 * (shared links, study material or assigned tests).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LmsSearchResponse implements Serializable {

    private List<LmsLabelDtoRest> lmsLabelDtoRestList;
    /**
     * Each item list is read under its own key, such as "recommendBlogsDtoList". A list whose key
     * is absent stays null rather than empty, so loops over it need a null check first.
     */
    private List<RecommendBlogsDTO> recommendBlogsDtoList;
    private List<UploadBatchDataDTO> uploadBatchDataDtoList;
    /**
     * The getter getOtTestAssignDtoList gives the key "otTestAssignDtoList", with a lowercase t
     * after the O, not the capitals in the element type's name.
     */
    private List<OTTestAssignDTO> otTestAssignDtoList;

    public LmsSearchResponse() {
    }

    public List<LmsLabelDtoRest> getLmsLabelDtoRestList() {
        return lmsLabelDtoRestList;
    }

    public void setLmsLabelDtoRestList(List<LmsLabelDtoRest> lmsLabelDtoRestList) {
        this.lmsLabelDtoRestList = lmsLabelDtoRestList;
    }

    public List<RecommendBlogsDTO> getRecommendBlogsDtoList() {
        return recommendBlogsDtoList;
    }

    public void setRecommendBlogsDtoList(List<RecommendBlogsDTO> recommendBlogsDtoList) {
        this.recommendBlogsDtoList = recommendBlogsDtoList;
    }

    public List<UploadBatchDataDTO> getUploadBatchDataDtoList() {
        return uploadBatchDataDtoList;
    }

    public void setUploadBatchDataDtoList(List<UploadBatchDataDTO> uploadBatchDataDtoList) {
        this.uploadBatchDataDtoList = uploadBatchDataDtoList;
    }

    public List<OTTestAssignDTO> getOtTestAssignDtoList() {
        return otTestAssignDtoList;
    }

    public void setOtTestAssignDtoList(List<OTTestAssignDTO> otTestAssignDtoList) {
        this.otTestAssignDtoList = otTestAssignDtoList;
    }

}
