/*
 * Holds four strings that can be read either through the public fields or through getters and
 * setters. A direct assignment bypasses the setter, and the getter still returns the new value.
 */
package com.elravo.ifa.app.standard.model;

public class ProductEarningTrendModel {
    public String first;
    public String title;
    /**
     * top_bar and bot_bar are raw text with no parsing here.
     */
    public String top_bar;
    public String bot_bar;

    public String getBot_bar() {
        return bot_bar;
    }

    public String getFirst() {
        return first;
    }

    public String getTitle() {
        return title;
    }

    public String getTop_bar() {
        return top_bar;
    }

    public void setBot_bar(String bot_bar) {
        this.bot_bar = bot_bar;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop_bar(String top_bar) {
        this.top_bar = top_bar;
    }
}
