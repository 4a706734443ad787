/*
 * A serializable pair of Strings, an order id and an arrival date; the date is kept as text in
 * whatever format it was set with.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class RefundPolicyModel implements Serializable{
    private String arrivalDate;
    private String orderId;

    public String getArrivalDate() {
        return arrivalDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
