/*
 * Bundles a login response and a video-library login detail into one serializable payload. Jackson
 * ignores unknown properties when reading it.
 */
package com.selsavan.lmsp.dto;

import com.selsavan.mobile.dto.RestLoginResponseDto;
import com.selsavan.videolib.videoliblogindetail.VideoLibLoginDetail;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OpenLmsReConfigureDto implements Serializable {

    /**
     * Both fields have default access and stay null until their setters run. Nothing ties the two
     * objects to each other.
     */
    RestLoginResponseDto restLoginResponseDto;
    VideoLibLoginDetail videoLibLoginDetail;

    public OpenLmsReConfigureDto() {
    }

    public VideoLibLoginDetail getVideoLibLoginDetail() {
        return videoLibLoginDetail;
    }

    public void setVideoLibLoginDetail(VideoLibLoginDetail videoLibLoginDetail) {
        this.videoLibLoginDetail = videoLibLoginDetail;
    }

    public RestLoginResponseDto getRestLoginResponseDto() {
        return restLoginResponseDto;
    }

    public void setRestLoginResponseDto(RestLoginResponseDto restLoginResponseDto) {
        this.restLoginResponseDto = restLoginResponseDto;
    }
}
