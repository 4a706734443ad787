/*
 * Holds one fund's weekly return, net value and net-value date as raw Strings behind plain
 * accessors, and is Serializable so instances can go through Java serialization.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 基金简洁模块周收益model
 */
public class FundMillionProfitModel implements Serializable {

    private String hf_incomeratio; //周收益率
    private String netDate; //净值日期
    private String netValue; //净值
    /**
     * No setter exists for style, so through this class's own methods it stays "1".
     */
    private String style = "1"; //类型

    public String getHf_incomeratio() {
        return hf_incomeratio;
    }

    public String getNetDate() {
        return netDate;
    }

    public String getNetValue() {
        return netValue;
    }

    public String getStyle() {
        return style;
    }

    public void setHf_incomeratio(String hf_incomeratio) {
        this.hf_incomeratio = hf_incomeratio;
    }

    public void setNetDate(String netDate) {
        this.netDate = netDate;
    }

    public void setNetValue(String netValue) {
        this.netValue = netValue;
    }
}
