/*
 * Action and date record whose fields are public, so they can be changed directly as well as
 * through the setters.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 批次分配记录
 */
public class BatchAllocationModel {
    public String action;
    public String date;

    public String getAction() {
        return action;
    }

    public String getDate() {
        return date;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
