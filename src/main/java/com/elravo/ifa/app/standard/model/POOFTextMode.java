/*
 * Pairs a text string with a style string; both pass unchanged through the accessors, and nothing
 * here applies the style.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 文字及样式
 */
public class POOFTextMode {
    private String text;
    private String style;

    public String getText() {
        return text;
    }

    public String getStyle() {
        return style;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
