/*
 * Carries one dashboard tile from JSON to the screen: display fields, the action in two forms, a
 * browser link, a test-assignment id, and one reference slot for each kind of linked content
 * (lecture, label, lecture video, news, live stream, uploaded batch data, recommended blog).
 * Jackson fills every field by setter name and skips keys it does not know. Nothing here keeps the
 * two action fields, or the linked slots, in step with each other.
 */
package com.selsavan.openlms.dto;

import com.selsavan.livestream.dto.LiveStreamingDto;
import com.selsavan.lms.dto.LmsLabelDtoRest;
import com.selsavan.lms.dto.LmsLectureDtoRest;
import com.selsavan.lms.dto.LmsLectureVideoDto;
import com.selsavan.openlms.enums.ContentAction;
import com.selsavan.stud.dto.NewsNEventsDTO;
import com.selsavan.stud.dto.RecommendBlogsDTO;
import com.selsavan.stud.dto.UploadBatchDataDTO;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One item of a dashboard section. action is the ContentAction constant the open-LMS dashboard
 * switches on (it must be present there); contentAction is the same action as a String, which
 * the student grid falls back to and the local grid cache stores. At most one of the linked
 * objects is set, matching the action.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OpenLmsDashContentItem implements Serializable {

    private String title;
    private String imagePath;
    /**
     * The getter is getIsDefaultIcon, so the JSON key is isDefaultIcon, and a key named
     * defaultIcon is unknown and dropped; because the type is Boolean, the value can also be null,
     * which is neither true nor false.
     */
    private Boolean isDefaultIcon;
    /**
     * Read by constant name by default, so a value that is not a ContentAction constant makes the
     * whole item fail to parse, whereas contentAction accepts any text.
     */
    private ContentAction action;
    /**
     * No setter derives one action field from the other, so code that sets action must also set
     * contentAction wherever both are read.
     */
    private String contentAction;
    /**
     * Stored as given; nothing here checks that it is a valid link.
     */
    private String browserLink;
    /**
     * The JSON key is otTestAsignId, spelled as it is here.
     */
    private Integer otTestAsignId;
    /**
     * Each linked DTO is kept as the object Jackson built; Java-serializing this item also
     * serializes whichever slot is set, so that type must be Serializable for the write to
     * succeed.
     */
    private LmsLectureDtoRest lmsLectureDtoRest;
    private LmsLabelDtoRest lmsLabelDtoRest;
    private LmsLectureVideoDto lmsLectureVideoDto;
    private NewsNEventsDTO newsNEventsDTO;
    private LiveStreamingDto liveStreamingDto;
    private UploadBatchDataDTO uploadBatchDataDTO;
    private RecommendBlogsDTO recommendBlogsDTO;

    public OpenLmsDashContentItem() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Boolean getIsDefaultIcon() {
        return isDefaultIcon;
    }

    public void setIsDefaultIcon(Boolean isDefaultIcon) {
        this.isDefaultIcon = isDefaultIcon;
    }

    public ContentAction getAction() {
        return action;
    }

    public void setAction(ContentAction action) {
        this.action = action;
    }

    public String getContentAction() {
        return contentAction;
    }

    public void setContentAction(String contentAction) {
        this.contentAction = contentAction;
    }

    public String getBrowserLink() {
        return browserLink;
    }

    public void setBrowserLink(String browserLink) {
        this.browserLink = browserLink;
    }

    public Integer getOtTestAsignId() {
        return otTestAsignId;
    }

    public void setOtTestAsignId(Integer otTestAsignId) {
        this.otTestAsignId = otTestAsignId;
    }

    public LmsLectureDtoRest getLmsLectureDtoRest() {
        return lmsLectureDtoRest;
    }

    public void setLmsLectureDtoRest(LmsLectureDtoRest lmsLectureDtoRest) {
        this.lmsLectureDtoRest = lmsLectureDtoRest;
    }

    public LmsLabelDtoRest getLmsLabelDtoRest() {
        return lmsLabelDtoRest;
    }

    public void setLmsLabelDtoRest(LmsLabelDtoRest lmsLabelDtoRest) {
        this.lmsLabelDtoRest = lmsLabelDtoRest;
    }

    public LmsLectureVideoDto getLmsLectureVideoDto() {
        return lmsLectureVideoDto;
    }

    public void setLmsLectureVideoDto(LmsLectureVideoDto lmsLectureVideoDto) {
        this.lmsLectureVideoDto = lmsLectureVideoDto;
    }

    public NewsNEventsDTO getNewsNEventsDTO() {
        return newsNEventsDTO;
    }

    public void setNewsNEventsDTO(NewsNEventsDTO newsNEventsDTO) {
        this.newsNEventsDTO = newsNEventsDTO;
    }

    public LiveStreamingDto getLiveStreamingDto() {
        return liveStreamingDto;
    }

    public void setLiveStreamingDto(LiveStreamingDto liveStreamingDto) {
        this.liveStreamingDto = liveStreamingDto;
    }

    public UploadBatchDataDTO getUploadBatchDataDTO() {
        return uploadBatchDataDTO;
    }

    public void setUploadBatchDataDTO(UploadBatchDataDTO uploadBatchDataDTO) {
        this.uploadBatchDataDTO = uploadBatchDataDTO;
    }

    public RecommendBlogsDTO getRecommendBlogsDTO() {
        return recommendBlogsDTO;
    }

    public void setRecommendBlogsDTO(RecommendBlogsDTO recommendBlogsDTO) {
        this.recommendBlogsDTO = recommendBlogsDTO;
    }

}
