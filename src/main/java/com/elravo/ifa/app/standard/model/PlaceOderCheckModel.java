/*
 * Holds two strings from a check; detail stays raw JSON text, so the caller reads status first to
 * choose how to parse it.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 下单校验结果：status 决定提示类型，detail 为对应的 JSON 文本
 */
public class PlaceOderCheckModel {
    private String status;
    private String detail;

    public String getStatus() {
        return status;
    }

    public String getDetail() {
        return detail;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
