/*
 * Holds six independent strings with getters and setters. No value is derived from another, and
 * all of them start null.
 */
package com.elravo.ifa.app.standard.model;

public class ProductDetailTopDataModel {
    private String desc_title;
    private String desc_val;
    private String tail;
    private String title;
    /**
     * url is returned exactly as set, with no format check.
     */
    private String url;
    /**
     * val and desc_val are separate fields, so setting one leaves the other unchanged.
     */
    private String val;

    public String getDesc_title() {
        return desc_title;
    }

    public String getDesc_val() {
        return desc_val;
    }

    public String getTail() {
        return tail;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getVal() {
        return val;
    }

    public void setDesc_title(String desc_title) {
        this.desc_title = desc_title;
    }

    public void setDesc_val(String desc_val) {
        this.desc_val = desc_val;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
