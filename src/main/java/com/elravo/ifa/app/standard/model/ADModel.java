/*
 * Mutable advert record holding four texts: image address, title, target and target address. They
 * are set and read through plain accessors with no checks, and each stays null until its setter
 * runs.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 广告（图片、标题、跳转）
 */
public class ADModel {
    private String imageUrl;
    private String title;
    private String target;
    private String targetUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTarget() {
        return target;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
