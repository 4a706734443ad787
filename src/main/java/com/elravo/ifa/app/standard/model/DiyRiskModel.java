/*
 * Holds two action strings and a content string as public fields with plain accessors.
 */
package com.elravo.ifa.app.standard.model;

public class DiyRiskModel {
    /**
     * The fields are public, so direct writes skip the setters, which add no checks anyway.
     */
    public String action;
    public String action2;
    public String content;

    public String getAction() {
        return this.action;
    }

    public String getAction2() {
        return this.action2;
    }

    public String getContent() {
        return this.content;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAction2(String action2) {
        this.action2 = action2;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
