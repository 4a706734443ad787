/*
 * Mutable contract list entry of order id, name, status and time, all kept as text.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 合同列表项
 */
public class ContractListModel {
    /**
     * The underscore name carries into the accessors getOrder_id and setOrder_id.
     */
    private String order_id;
    private String name;
    private String status;
    private String time;

    public String getOrder_id() {
        return order_id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
