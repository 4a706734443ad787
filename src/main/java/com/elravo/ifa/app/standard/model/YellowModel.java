/*
 * Holds the prompt strip on a product detail page: its text, a URL to open and a tag string, all
 * stored as given without validation.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 产品详情提示条
 */
public class YellowModel {
    private String title;
    private String url;
    private String tag;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
