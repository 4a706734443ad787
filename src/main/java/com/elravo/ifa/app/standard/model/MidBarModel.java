/*
 * Holds one chart entry as three strings, title, val and color. val stays text, so any number or
 * color format is left to the drawing code.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 图表中部数据项（标题、数值、颜色）
 */
public class MidBarModel {
    private String title;
    private String val;
    private String color;

    public String getTitle() {
        return title;
    }

    public String getVal() {
        return val;
    }

    public String getColor() {
        return color;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
