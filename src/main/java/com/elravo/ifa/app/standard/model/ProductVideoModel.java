/*
 * Holds one video entry as id, name, image and intro strings, each private with a plain getter and
 * setter.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 产品视频
 */
public class ProductVideoModel {
    /**
     * The id is text, so two ids compare by string equality, not by number.
     */
    private String videoId;
    private String name;
    private String img;
    private String intro;

    public String getVideoId() {
        return videoId;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getIntro() {
        return intro;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
