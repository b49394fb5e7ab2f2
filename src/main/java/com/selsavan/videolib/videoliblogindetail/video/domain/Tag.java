/*
 * Holds one tag name for Jackson, which skips unknown JSON properties. A missing tagName stays
 * null.
 */
package com.selsavan.videolib.videoliblogindetail.video.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A tag of a video-library video.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag implements Serializable {

    private String tagName;

    public Tag() {
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

}
