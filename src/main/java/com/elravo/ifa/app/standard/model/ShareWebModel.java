/*
 * Holds four share_ strings for sharing content. The fields are public and also have getters and
 * setters that read and write those same fields, so both access paths see one value.
 */
package com.elravo.ifa.app.standard.model;

public class ShareWebModel {
    public String share_content;
    public String share_iconLogo;
    public String share_title;
    /**
     * share_url is stored as given; no URL parsing or encoding happens here.
     */
    public String share_url;

    public String getShare_content() {
        return this.share_content;
    }

    public String getShare_iconLogo() {
        return this.share_iconLogo;
    }

    public String getShare_title() {
        return this.share_title;
    }

    public String getShare_url() {
        return this.share_url;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public void setShare_iconLogo(String share_iconLogo) {
        this.share_iconLogo = share_iconLogo;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }
}
