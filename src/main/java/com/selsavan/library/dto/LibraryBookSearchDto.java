/*
 * Carries one item's name, code, author, category, stock counts and cover path. Every field is
 * boxed or text, so absent keys read as null, and unknown keys are skipped.
 */
package com.selsavan.library.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One row of the library availability search (LibraryItemsAvailabilityActivity).
 * itemCoverPath is relative to the institute's upload folder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LibraryBookSearchDto implements Serializable {

    private String itemName;
    private String itemCode;
    private String author;
    private String category;
    /**
     * totalQuantity - availableQuantity gives the copies not available; for example 5 - 2 = 3.
     * Both values must be non-null, and nothing here keeps availableQuantity at or below
     * totalQuantity.
     */
    private Integer totalQuantity;
    private Integer availableQuantity;
    /**
     * Relative, as the class comment says, so a null here must be checked before it is joined to
     * any base path.
     */
    private String itemCoverPath;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Integer getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(Integer totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public Integer getAvailableQuantity() {
        return availableQuantity;
    }

    public void setAvailableQuantity(Integer availableQuantity) {
        this.availableQuantity = availableQuantity;
    }

    public String getItemCoverPath() {
        return itemCoverPath;
    }

    public void setItemCoverPath(String itemCoverPath) {
        this.itemCoverPath = itemCoverPath;
    }
}
