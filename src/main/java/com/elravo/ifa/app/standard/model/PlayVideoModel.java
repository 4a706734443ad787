/*
 * Holds a title and an address string for one video, passed through plain accessors with no check
 * of the address.
 */
package com.elravo.ifa.app.standard.model;

/**
 * H5 播放视频参数
 */
public class PlayVideoModel {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
