/*
 * Holds a category id and name, both public as well as exposed through accessors; being
 * Serializable, an instance can be passed or stored in serialized form.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 资产类别（编号、名称）
 */
public class ProductCategoryModel implements Serializable {
    public String categoryId;
    public String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
