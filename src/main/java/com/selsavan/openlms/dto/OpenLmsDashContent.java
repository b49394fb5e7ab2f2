/*
 * Describes a dashboard section as a bean that Jackson fills from JSON: a ContentType enum, a
 * title, and two independent lists, one of items and one of courses. Neither list is created here,
 * so an absent key leaves it null rather than empty.
 */
package com.selsavan.openlms.dto;

import com.selsavan.mobile.domain.Course;
import com.selsavan.openlms.enums.ContentType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * One section of a dashboard: its content type, title and items, or the courses of a courses
 * section.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OpenLmsDashContent implements Serializable {

    /**
     * Jackson matches enum values by constant name by default, so a value that is not a
     * ContentType constant makes deserialization fail, even though unknown keys are ignored.
     */
    private ContentType contentType;
    private String title;
    private List<OpenLmsDashContentItem> items;
    private List<Course> courses;

    public OpenLmsDashContent() {
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the stored list itself, so adding to it changes this section.
     */
    public List<OpenLmsDashContentItem> getItems() {
        return items;
    }

    public void setItems(List<OpenLmsDashContentItem> items) {
        this.items = items;
    }

    public List<Course> getCourses() {
        return courses;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }

}
