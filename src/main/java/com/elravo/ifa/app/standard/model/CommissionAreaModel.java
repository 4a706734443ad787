/*
 * Holds a key, title, tail and url as strings with plain accessors.
 */
package com.elravo.ifa.app.standard.model;

public class CommissionAreaModel {
    /**
     * key is stored as given, with no uniqueness or format check.
     */
    private String key;
    private String tail;
    private String title;
    private String url;

    public String getKey() {
        return this.key;
    }

    public String getTail() {
        return this.tail;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
