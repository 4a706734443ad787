/*
 * Carries one agreement link: its attachment id, display title and URL. All are strings stored as
 * set, with no validation of the URL.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 协议链接实体
 */
public class AgreementModel implements Serializable{

    /**
     * 协议附件ID
     */
    private String attachmentId;


    /**
     * 协议标题
     */
    private String title;

    /**
     * 协议链接
     */
    private String url;

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Accepted verbatim, including null or relative text; nothing here checks its form.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
