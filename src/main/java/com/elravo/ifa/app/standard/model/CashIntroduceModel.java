/*
 * Mutable name and link pair for one introduction entry; both are null until set.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 现金钱包介绍项（名称、链接）
 */
public class CashIntroduceModel {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
