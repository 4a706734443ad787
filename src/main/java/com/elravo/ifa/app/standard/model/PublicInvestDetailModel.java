/*
 * Holds a fund's detail data: three strings for the fund code and two flags, plus detail and
 * subDetail as Gson JsonArray values rather than typed lists. Only plain accessors exist, and no
 * parsing or checking happens here.
 */
package com.elravo.ifa.app.standard.model;

import com.google.gson.JsonArray;

/**
 * 公募持仓详情：detail、subDetail 原样保留为 JSON 数组，交给详情页解析
 */
public class PublicInvestDetailModel {
    private String fundcode;
    private String redeemAuth;
    private String theAshFlag;
    /**
     * Getters return the stored JsonArray itself, so a caller that adds or removes elements
     * changes the model's array too.
     */
    private JsonArray detail;
    private JsonArray subDetail;

    public String getFundcode() {
        return fundcode;
    }

    public String getRedeemAuth() {
        return redeemAuth;
    }

    public String getTheAshFlag() {
        return theAshFlag;
    }

    public JsonArray getDetail() {
        return detail;
    }

    public JsonArray getSubDetail() {
        return subDetail;
    }

    public void setFundcode(String fundcode) {
        this.fundcode = fundcode;
    }

    public void setRedeemAuth(String redeemAuth) {
        this.redeemAuth = redeemAuth;
    }

    public void setTheAshFlag(String theAshFlag) {
        this.theAshFlag = theAshFlag;
    }

    public void setDetail(JsonArray detail) {
        this.detail = detail;
    }

    public void setSubDetail(JsonArray subDetail) {
        this.subDetail = subDetail;
    }
}
