/*
 * Mutable hint record of type, text and colour, all kept as text.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 产品提示信息（文字、颜色、类型）
 */
public class CompanyInfoModel {
    private String type;
    private String text;
    /**
     * The colour text is stored as given; its format is not checked.
     */
    private String color;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
