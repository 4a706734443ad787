/*
 * Mutable title, value and link triple for one fund manager entry, all kept as text and null until
 * set.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 基金经理项（标题、数值、链接）
 */
public class FundManagerModel {
    private String title;
    private String val;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getVal() {
        return val;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
