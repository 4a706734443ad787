/*
 * Plain data holder for an image banner: image URL, jump URL, a time value and its width and
 * height. The fields are public and also exposed through getters and setters, so either route
 * reads or writes the same value.
 */
package com.elravo.ifa.app.standard.model;

public class WealthFestvialModel {
    /**
     * Dimensions and time are kept as strings, so callers must parse them before using them as
     * numbers.
     */
    public String height;
    public String imgUrl;
    public String jumpUrl;
    public String nowTime;
    public String width;

    public String getHeight() {
        return height;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getNowTime() {
        return nowTime;
    }

    public String getWidth() {
        return width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
