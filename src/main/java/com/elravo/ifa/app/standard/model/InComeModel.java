/*
 * Mutable name and image pair; img stays unparsed text, and reading addresses out of it is left to
 * callers.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 收入证明模板：img 为图片地址的 JSON 数组文本
 */
public class InComeModel {
    private String name;
    private String img;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
