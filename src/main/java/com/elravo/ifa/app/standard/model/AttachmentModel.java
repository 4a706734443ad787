/*
 * Serializable type and address pair. It declares no serialVersionUID, so Java derives the default
 * one from the class shape.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 附件（类型、地址）
 */
public class AttachmentModel implements Serializable {
    private String type;
    private String attachmentUrl;

    public String getType() {
        return type;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }
}
