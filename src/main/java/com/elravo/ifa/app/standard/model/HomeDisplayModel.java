/*
 * Holds one home-page category, its id, name, image URL, default tab and type list, as Strings
 * with plain accessors and Java serialization support.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 首页展示model
 */
public class HomeDisplayModel implements Serializable {

    private String categoryId;
    /**
     * The image URL is stored as given; nothing here loads or validates it.
     */
    private String categoryImageUrl;
    private String categoryName;
    private String defaultTab;
    /**
     * typeList is one String rather than a collection, so whatever list it carries arrives as text
     * and is not split here.
     */
    private String typeList;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryImageUrl() {
        return categoryImageUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDefaultTab() {
        return defaultTab;
    }

    public String getTypeList() {
        return typeList;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryImageUrl(String categoryImageUrl) {
        this.categoryImageUrl = categoryImageUrl;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setDefaultTab(String defaultTab) {
        this.defaultTab = defaultTab;
    }

    public void setTypeList(String typeList) {
        this.typeList = typeList;
    }
}
