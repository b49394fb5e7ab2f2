/*
 * Carries one video's data and its related lists between layers: ids for video, tag, batch and
 * institute, title, description, dates, paths, an upload payload, ordering and resolution details,
 * plus lists of Tag, UploadData and Batch and a video count. Every member is a plain field with a
 * getter and setter and no checks. Fields are spread through the class, some declared after their
 * accessors, which Java allows since field order within a class does not affect access. Jackson
 * ignores unknown JSON keys when reading it.
 */
package com.selsavan.videolib.videoliblogindetail.videodto;

import com.selsavan.stud.hib.Batch;
import com.selsavan.videolib.videoliblogindetail.video.domain.Tag;
import com.selsavan.videolib.videoliblogindetail.video.domain.UploadData;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoDTO implements Serializable{

	private Integer videoId;
	private Integer tagId;
	private Integer batchId;
	private String videoTitle;
	private String aboutVideo;
	private String uploadDate;
	private String videoPath;
	/**
	 * fileData and fileName are plain strings; any encoding of the payload in fileData is set by
	 * whoever fills the bean.
	 */
	private String fileData;
	private String fileName;
	private Integer seq;
	private String thumbnailPath;
	private Integer instituteId;
	private String uploadType;
	/**
	 * The array and map are stored and returned by reference, so a caller changing the array from
	 * getResolutionProcessedArr or the map from getVideoResolutionsMap changes this object's state
	 * too.
	 */
	private String[] resolutionProcessedArr;	
	private Map<String, String> videoResolutionsMap;	
	private String defaultResolution;
	
	public Integer getVideoCount() {
		return videoCount;
	}
	public void setVideoCount(Integer videoCount) {
		this.videoCount = videoCount;
	}
	/**
	 * Declared below its accessors; like the other boxed fields it stays null until setVideoCount
	 * is called.
	 */
	private Integer videoCount;

	public Integer getVideoId() {
		return videoId;
	}
	public void setVideoId(Integer videoId) {
		this.videoId = videoId;
	}
	public String getUploadDate() {
		return uploadDate;
	}
	public void setUploadDate(String uploadDate) {
		this.uploadDate = uploadDate;
	}
	private List<Tag> tags;
	public List<Tag> getTags() {
		return tags;
	}
	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}
	public Integer getBatchId() {
		return batchId;
	}
	public void setBatchId(Integer batchId) {
		this.batchId = batchId;
	}
	public Integer getTagId() {
		return tagId;
	}
	public void setTagId(Integer tagId) {
		this.tagId = tagId;
	}
	public String getVideoTitle() {
		return videoTitle;
	}
	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}
	public String getAboutVideo() {
		return aboutVideo;
	}
	public void setAboutVideo(String aboutVideo) {
		this.aboutVideo = aboutVideo;
	}
	public String getVideoPath() {
		return videoPath;
	}
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
	public String getFileData() {
		return fileData;
	}
	public void setFileData(String fileData) {
		this.fileData = fileData;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * List fields start null, not empty, so readers must check for null before iterating.
	 */
	private List<UploadData> uploadDatas; 
	private List<Batch> batches;
	public List<UploadData> getUploadDatas() {
		return uploadDatas;
	}
	public void setUploadDatas(List<UploadData> uploadDatas) {
		this.uploadDatas = uploadDatas;
	}
	public List<Batch> getBatches() {
		return batches;
	}
	public void setBatches(List<Batch> batches) {
		this.batches = batches;
	}
	/**
	 * seq is a boxed Integer and is null when unset; its setter, setSeq, sits further down.
	 */
	public Integer getSeq() {
		return seq;
	}
	public String getThumbnailPath() {
		return thumbnailPath;
	}
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
	public Integer getInstituteId() {
		return instituteId;
	}
	public void setInstituteId(Integer instituteId) {
		this.instituteId = instituteId;
	}
	public String getUploadType() {
		return uploadType;
	}
	public void setUploadType(String uploadType) {
		this.uploadType = uploadType;
	}
	public void setSeq(Integer seq) {
		this.seq = seq;
	}
	public String[] getResolutionProcessedArr() {
		return resolutionProcessedArr;
	}
	public void setResolutionProcessedArr(String[] resolutionProcessedArr) {
		this.resolutionProcessedArr = resolutionProcessedArr;
	}
	public Map<String, String> getVideoResolutionsMap() {
		return videoResolutionsMap;
	}
	public void setVideoResolutionsMap(Map<String, String> videoResolutionsMap) {
		this.videoResolutionsMap = videoResolutionsMap;
	}
	public String getDefaultResolution() {
		return defaultResolution;
	}
	public void setDefaultResolution(String defaultResolution) {
		this.defaultResolution = defaultResolution;
	}	
}
