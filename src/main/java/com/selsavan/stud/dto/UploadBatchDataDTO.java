/*
 * Describes one uploaded file shared with a batch as a Jackson-mapped bean: path, name,
 * description, topic, size, batch, date, a download flag and a share record id. Unknown JSON
 * properties are skipped, and values the server leaves out arrive as null.
 */
package com.selsavan.stud.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadBatchDataDTO implements Serializable {

	private String uploadPath;
	private String fileName;
	private String description;
	private String topic;
	/**
	 * The size is text rather than a number, so callers must parse it before comparing or adding
	 * sizes.
	 */
	private String fileSize;
	private String batch;
	private String date;
	/**
	 * This flag is negative, the opposite sense to isDownloadable in RecommendBlogsDTO. A null
	 * here is neither true nor false, and unboxing it throws.
	 */
	private Boolean notDownloadable;
	private Integer studentShareDataId;

	public String getUploadPath() {
		return uploadPath;
	}

	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Boolean getNotDownloadable() {
		return notDownloadable;
	}

	public void setNotDownloadable(Boolean notDownloadable) {
		this.notDownloadable = notDownloadable;
	}

	public Integer getStudentShareDataId() {
		return studentShareDataId;
	}

	public void setStudentShareDataId(Integer studentShareDataId) {
		this.studentShareDataId = studentShareDataId;
	}
}
