/*
 * Holds one order record as fifteen String fields: amount, identifiers, status and several time
 * stamps. It can be serialized through java.io.Serializable. The fields are public and each setter
 * is a bare assignment, so writing a field directly and calling its setter have the same effect.
 * Nothing here parses the values, validates them or enforces an order between the times.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * Serialization covers every field, since none of them is static or transient.
 */
public class ProductOrderSuperModel implements Serializable{
    /**
     * The amount and every time value are Strings in whatever format they were set with. Comparing
     * or summing them needs a conversion first, because string order is not in general numeric or
     * chronological order.
     */
    public String amount;
    public String createdTime;
    public String endTime;
    public String expireTime;
    public String faId;
    public String orderId;
    public String payTime;
    public String productId;
    public String sectionId;
    public String startTime;
    public String status;
    public String superBookingId;
    public String timeDesc;
    public String uid;
    public String updatedTime;

    /**
     * Getters return the field itself, so null comes back for any value that was never set.
     */
    public String getAmount() {
        return amount;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getFaId() {
        return faId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getProductId() {
        return productId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getSuperBookingId() {
        return superBookingId;
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setFaId(String faId) {
        this.faId = faId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSuperBookingId(String superBookingId) {
        this.superBookingId = superBookingId;
    }

    public void setTimeDesc(String timeDesc) {
        this.timeDesc = timeDesc;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }
}
