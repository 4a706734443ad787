/*
 * Plain bean for a search entry: a displayProductCategory label, an isMore flag kept as a string,
 * and a name. Setters store values unchanged, and getters may return null.
 */
package com.elravo.ifa.app.standard.model;

public class SearchBaseModel {
    private String displayProductCategory;
    private String isMore;
    private String name;

    public String getDisplayProductCategory() {
        return this.displayProductCategory;
    }

    public String getIsMore() {
        return this.isMore;
    }

    public String getName() {
        return this.name;
    }

    public void setDisplayProductCategory(String displayProductCategory) {
        this.displayProductCategory = displayProductCategory;
    }

    public void setIsMore(String isMore) {
        this.isMore = isMore;
    }

    public void setName(String name) {
        this.name = name;
    }
}
