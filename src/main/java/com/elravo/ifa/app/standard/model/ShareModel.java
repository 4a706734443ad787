/*
 * Holds content, product name and address strings for sharing. content is public as well as
 * exposed by accessors, while the other two are private, and no field is checked for null or empty
 * text.
 */
package com.elravo.ifa.app.standard.model;

/**
 * H5 分享数据
 */
public class ShareModel {
    public String content;
    private String productName;
    private String url;

    public String getContent() {
        return content;
    }

    public String getProductName() {
        return productName;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
