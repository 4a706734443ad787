/*
 * Serializable title and link pair; with no serialVersionUID, Java derives the default from the
 * class shape.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 合同提示条（标题、链接）
 */
public class ContractYellowStrip implements Serializable {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
