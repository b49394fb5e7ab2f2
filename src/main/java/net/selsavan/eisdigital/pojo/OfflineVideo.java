package net.selsavan.eisdigital.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A video saved for offline viewing, one row of the offlinevideo table. thumbnail is stored in
 * the thumbnailPath column; uploadDate is kept as the text the server sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OfflineVideo implements Serializable {
    private Integer videoId;
    private String title;
    private String videoLink;
    private String description;
    private String thumbnail;
    private String uploadDate;

    public Integer getVideoId() {
        return videoId;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }
}
