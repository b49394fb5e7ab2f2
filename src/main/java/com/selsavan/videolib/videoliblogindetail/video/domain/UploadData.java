package com.selsavan.videolib.videoliblogindetail.video.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A file upload of a video-library video. VideoDTO carries a list of them; the app reads none of
 * their properties, so unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadData implements Serializable {

    public UploadData() {
    }
}
