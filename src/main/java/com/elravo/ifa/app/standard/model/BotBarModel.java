/*
 * Holds a title and a line color string, as public fields that also have plain accessors.
 */
package com.elravo.ifa.app.standard.model;

public class BotBarModel {
    public String line_color;
    public String title;

    public String getLine_color() {
        return this.line_color;
    }

    public String getTitle() {
        return this.title;
    }

    public void setLine_color(String line_color) {
        this.line_color = line_color;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
