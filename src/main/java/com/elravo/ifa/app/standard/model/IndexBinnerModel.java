/*
 * Holds one banner entry as two strings, an image address and a target address, set and read only
 * through plain getters and setters.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 首页 banner
 */
public class IndexBinnerModel {
    private String imageUrl;
    private String targetUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
