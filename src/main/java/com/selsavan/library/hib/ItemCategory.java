/*
 * A library item category with its id and name. toString returns the name, so anything that
 * displays items through toString shows the category text.
 */
package com.selsavan.library.hib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemCategory implements Serializable {

    private Integer itemcategoryId;
    private String category;

    public Integer getItemcategoryId() {
        return itemcategoryId;
    }

    public void setItemcategoryId(Integer itemcategoryId) {
        this.itemcategoryId = itemcategoryId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * The category spinner of LibraryItemsAvailabilityActivity shows this text.
     */
    @Override
    public String toString() {
        // Returns category unchanged, so a null category makes toString return null.
        return category;
    }
}
