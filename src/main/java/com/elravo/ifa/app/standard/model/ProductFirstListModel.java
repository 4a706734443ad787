/*
 * Holds one product category list. It keeps the raw items text alongside a parsed list of
 * ProductFirstListItemModel. setItems is the only way to change that list, and it parses the text
 * and stores it in one step. getLists and getItems expose the two forms, and no other method
 * changes them.
 */
package com.elravo.ifa.app.standard.model;

import com.elravo.king.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductFirstListModel {

    private String categoryId;
    private String title;
    private String isFilter;
    private String items;
    /**
     * Starts as an empty list, not null, so getLists returns a list even before setItems is
     * called.
     */
    private List<ProductFirstListItemModel> firstlists = new ArrayList<ProductFirstListItemModel>(1);

    public String getCategoryId() {
        return categoryId;
    }

    public String getIsFilter() {
        return isFilter;
    }

    public String getItems() {
        return items;
    }

    /**
     * Returns the list built by the most recent setItems, or the initial empty list. No setter
     * exists for it.
     */
    public List<ProductFirstListItemModel> getLists() {
        return firstlists;
    }

    public String getTitle() {
        return title;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setIsFilter(String isFilter) {
        this.isFilter = isFilter;
    }

    public void setItems(String items) {
        // The parse runs before items is assigned. If fromJsonList throws, neither field changes,
        // so the old text and list stay paired.
        firstlists = JsonUtils.fromJsonList(items, ProductFirstListItemModel.class);
        // The raw text is kept so that getItems can return it exactly as given.
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
