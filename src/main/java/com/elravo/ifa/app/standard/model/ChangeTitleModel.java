/*
 * Holds a single public title string with a plain getter and setter.
 */
package com.elravo.ifa.app.standard.model;

public class ChangeTitleModel {
    public String title;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String titile) {
        this.title = titile;
    }
}
