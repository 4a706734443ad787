/*
 * Serializable holder for a risk entry: a content string, a selection flag and a style string,
 * each read and written through plain accessors that do no checks.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class RiskModel implements Serializable {
    private String content;
    /**
     * Starts false, so a new instance is unselected until setIsselcet(true) is called.
     */
    private boolean isselcet = false;
    /**
     * Defaults to "1" until setStyle is called; setStyle also accepts null.
     */
    private String style = "1";

    public String getContent() {
        return content;
    }

    public boolean getIsselcet() {
        return isselcet;
    }

    public String getStyle() {
        return style;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsselcet(boolean isselcet) {
        this.isselcet = isselcet;
    }

    public void setStyle(String style) {
        this.style = style;
    }
}
