/*
 * Batch record with public fields that can be written directly or through setters. profit and
 * detail stay unparsed text, so parsing them and coping with null or malformed content is left to
 * callers.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 投资批次：profit 为 JSON 对象文本，detail 为 JSON 数组文本
 */
public class BatchListModel {
    public String batchId;
    public String name;
    public String profit;
    public String detail;

    public String getBatchId() {
        return batchId;
    }

    public String getName() {
        return name;
    }

    public String getProfit() {
        return profit;
    }

    public String getDetail() {
        return detail;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
