/*
 * Serializable bean carrying an attachmentId, an orderId and a type string. No constructor fills
 * them, so each getter returns null until its setter is called; setters store values unchanged.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class SignAgreementModel implements Serializable {
    private String attachmentId;
    private String orderId;
    private String type;

    public String getAttachmentId() {
        return this.attachmentId;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getType() {
        return this.type;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
