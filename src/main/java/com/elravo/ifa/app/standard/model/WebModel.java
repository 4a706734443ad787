/*
 * Pairs a page type string with the URL of an H5 page to open; both are stored unchecked and stay
 * null until set.
 */
package com.elravo.ifa.app.standard.model;

/**
 * H5 跳转参数
 */
public class WebModel {
    private String type;
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
