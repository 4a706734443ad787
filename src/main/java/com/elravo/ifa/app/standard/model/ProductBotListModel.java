/*
 * Holds one row of two title-and-value pairs, left and right, as public Strings. The getters and
 * setters pass them through unchanged, and no value has a default, so any of them may be null.
 */
package com.elravo.ifa.app.standard.model;

public class ProductBotListModel {

    public String left_title;

    public String left_val;

    public String right_title;

    public String right_val;

    public String getLeft_title() {
        return this.left_title;
    }

    public String getLeft_val() {
        return this.left_val;
    }

    public String getRight_title() {
        return this.right_title;
    }

    public String getRight_val() {
        return this.right_val;
    }

    public void setLeft_title(String left_title) {
        this.left_title = left_title;
    }

    public void setLeft_val(String left_val) {
        this.left_val = left_val;
    }

    public void setRight_title(String right_title) {
        this.right_title = right_title;
    }

    public void setRight_val(String right_val) {
        this.right_val = right_val;
    }
}
