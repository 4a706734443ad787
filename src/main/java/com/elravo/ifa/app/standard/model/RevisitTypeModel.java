/*
 * Holds a code and title for one option plus a flag; isSelected has no accessor, is set directly
 * and starts false.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 回访方式选项：isSelected 由界面设置
 */
public class RevisitTypeModel {
    private String code;
    private String title;
    public boolean isSelected;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
