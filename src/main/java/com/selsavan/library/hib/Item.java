/*
 * Holds a library or store item. It keeps its owning Institute, code, name, description, cover
 * path, library and store strings, a maximum number of issue days, a category id and five raw Sets
 * of related records. All state is set and read through plain accessors, with no checks and no
 * derived values. The class is Serializable, and Jackson skips unknown JSON properties when
 * reading it. It defines no equals or hashCode, so instances compare by identity.
 */
package com.selsavan.library.hib;

import com.selsavan.cloud.base.hib.Institute;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements java.io.Serializable {

    private Integer itemId;
    private Institute institute;
    private String itemCode;
    private String name;
    private String description;
	private String itemCoverPath;
    private String library;
    /**
     * Nullable Integer with no range check, so zero, negative or null values are stored as given.
     */
    private Integer libraryMaxIssueDays;
    private String store;
    /**
     * The five Sets are untyped and start empty with capacity 0, so a new Item returns usable
     * empty sets; the setters and the long constructor replace each reference with the one passed,
     * which may be null.
     */
    private Set itemcourses = new HashSet(0);
    private Set stores = new HashSet(0);
    private Set libraries = new HashSet(0);
    private Set itempurchases = new HashSet(0);
    private Set storeissues = new HashSet(0);
	/**
	 * Kept as a bare Integer id rather than an object reference, so no category data can be
	 * reached from an Item.
	 */
	private Integer itemcategoryId;

    public Item() {
    }

    /**
     * Fills every field except itemId, itemCoverPath and itemcategoryId, which stay null; passing
     * null for any Set argument leaves that Set null rather than empty.
     */
    public Item(Institute institute, String itemCode, String name, String description, String library, Integer libraryMaxIssueDays, String store, Set itemcourses, Set stores, Set libraries, Set itempurchases, Set storeissues) {
        this.institute = institute;
        this.itemCode = itemCode;
        this.name = name;
        this.description = description;
        this.library = library;
        this.libraryMaxIssueDays = libraryMaxIssueDays;
        this.store = store;
        this.itemcourses = itemcourses;
        this.stores = stores;
        this.libraries = libraries;
        this.itempurchases = itempurchases;
        this.storeissues = storeissues;
    }

    /**
     * Sets only the id; the Sets stay empty and every other field stays null.
     */
    public Item(Integer itemId) {
        this.itemId = itemId;
    }

    public Integer getItemId() {
        return this.itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public Institute getInstitute() {
        return this.institute;
    }

    public void setInstitute(Institute institute) {
        this.institute = institute;
    }

    public String getItemCode() {
        return this.itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }	
	
	public String getLibrary() {
        return this.library;
    }

    public void setLibrary(String library) {
        this.library = library;
    }

    public Integer getLibraryMaxIssueDays() {
        return this.libraryMaxIssueDays;
    }

    public void setLibraryMaxIssueDays(Integer libraryMaxIssueDays) {
        this.libraryMaxIssueDays = libraryMaxIssueDays;
    }

	public String getStore() {
        return this.store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public Set getItemcourses() {
        return this.itemcourses;
    }

    public void setItemcourses(Set itemcourses) {
        this.itemcourses = itemcourses;
    }

    public Set getStores() {
        return this.stores;
    }

    public void setStores(Set stores) {
        this.stores = stores;
    }

    public Set getLibraries() {
        return this.libraries;
    }

    public void setLibraries(Set libraries) {
        this.libraries = libraries;
    }

    public Set getItempurchases() {
        return this.itempurchases;
    }

    public void setItempurchases(Set itempurchases) {
        this.itempurchases = itempurchases;
    }

    public Set getStoreissues() {
        return this.storeissues;
    }

    public void setStoreissues(Set storeissues) {
        this.storeissues = storeissues;
    }
	
	public Integer getItemcategoryId() {
		return itemcategoryId;
	}

	public void setItemcategoryId(Integer itemcategoryId) {
		this.itemcategoryId = itemcategoryId;
	}	
	
	public String getItemCoverPath() {
		return itemCoverPath;
	}
	public void setItemCoverPath(String itemCoverPath) {
		this.itemCoverPath = itemCoverPath;
	}
}
