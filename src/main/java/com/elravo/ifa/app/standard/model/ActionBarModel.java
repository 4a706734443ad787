/*
 * Describes one navigation bar entry by action, title and a disable flag, all stored as strings.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 导航条
 */
public class ActionBarModel {

    private String action;
    /**
     * Kept as a raw string; nothing here turns it into a boolean.
     */
    private String is_disable;
    private String title;

    public String getAction() {
        return action;
    }

    public String getIs_disable() {
        return is_disable;
    }

    public String getTitle() {
        return title;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setIs_disable(String is_disable) {
        this.is_disable = is_disable;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
