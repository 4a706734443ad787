/*
 * Holds the one title string shown in a chart's top bar; nothing here checks or formats it.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 图表顶部标题
 */
public class TopBarModel {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
