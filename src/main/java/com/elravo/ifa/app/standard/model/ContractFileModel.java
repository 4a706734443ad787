/*
 * Mutable name and address pair for one contract file; both are null until set.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 合同文件（名称、地址）
 */
public class ContractFileModel {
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
