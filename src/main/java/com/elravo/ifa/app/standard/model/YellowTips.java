/*
 * Holds just the title text of the home page prompt strip, stored unchanged.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 首页提示条
 */
public class YellowTips {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
