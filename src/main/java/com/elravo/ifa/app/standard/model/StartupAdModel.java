/*
 * Bean for a startup ad entry with six private strings reached through accessors. It holds data
 * only and does no time checks, downloading or hashing itself.
 */
package com.elravo.ifa.app.standard.model;

public class StartupAdModel {
    private String adId;
    /**
     * startTime and endTime are kept as raw strings, so any time-window test needs parsing by the
     * caller. Nothing here checks that the start comes before the end.
     */
    private String endTime;
    private String img;
    /**
     * md5 is stored text only; this class never computes it or compares against it.
     */
    private String md5;
    private String startTime;
    private String targetUrl;

    public String getAdId() {
        return this.adId;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getImg() {
        return this.img;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getTargetUrl() {
        return this.targetUrl;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
