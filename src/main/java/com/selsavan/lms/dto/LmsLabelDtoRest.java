/*
 * Holds one label and, through childLabels, a tree of nested labels of the same type that Jackson
 * reads recursively from the JSON.
 */
package com.selsavan.lms.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * An LMS label (topic or goal). thumbnailPath is relative to the institute's upload folder.
 * Passed between screens as a Serializable intent extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LmsLabelDtoRest implements Serializable {

    private Integer lmsLabelId;
    private String labelName;
    private String thumbnailPath;
    /**
     * Kept as one string as sent; this class does not split it into separate names.
     */
    private String superLabelNames;
    /**
     * Each child is itself an LmsLabelDtoRest, so the tree can nest to any depth. When sent as an
     * intent extra, the whole subtree is serialized with its parent. A null here means the key was
     * absent, not that the label has no children.
     */
    private List<LmsLabelDtoRest> childLabels;

    public LmsLabelDtoRest() {
    }

    public Integer getLmsLabelId() {
        return lmsLabelId;
    }

    public void setLmsLabelId(Integer lmsLabelId) {
        this.lmsLabelId = lmsLabelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getSuperLabelNames() {
        return superLabelNames;
    }

    public void setSuperLabelNames(String superLabelNames) {
        this.superLabelNames = superLabelNames;
    }

    public List<LmsLabelDtoRest> getChildLabels() {
        return childLabels;
    }

    public void setChildLabels(List<LmsLabelDtoRest> childLabels) {
        this.childLabels = childLabels;
    }

}
