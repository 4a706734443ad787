/*
 * Carries an attachment id and a type string, and is Serializable so instances can be passed as
 * serialized objects.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class AttachmentUploadModel implements Serializable {

    /**
     * The no-argument constructor leaves both fields null for filling by setters; the two-argument
     * one sets both at once.
     */
    public AttachmentUploadModel() {
    }

    public AttachmentUploadModel(String attachmentId, String type) {
        this.attachmentId = attachmentId;
        this.type = type;
    }

    private String attachmentId;
    private String type;

    public String getAttachmentId() {
        return this.attachmentId;
    }

    public String getType() {
        return this.type;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
