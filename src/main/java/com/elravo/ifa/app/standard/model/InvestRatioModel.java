/*
 * Holds one row of the investment share view as public String fields that also have plain
 * accessors. A row carries a name with its sum and profit, their style texts, detail, a sex, a
 * phone number and an order-support flag. The class is not Serializable.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 投资金额占比
 */

public class InvestRatioModel {

    public String detail;
    public String name;
    public String profit;
    public String profitStyle;
    public String sex; //性别
    public String sum;
    public String sumStyle;

    /**
     * supportOrder is declared after its accessors, which Java permits for fields, so its position
     * has no effect.
     */
    public String getSupportOrder() {
        return supportOrder;
    }

    public void setSupportOrder(String supportOrder) {
        this.supportOrder = supportOrder;
    }

    /**
     * A String rather than a boolean, so it is tested with equals and reads null when never set.
     */
    public String supportOrder; //是否支持下单
    public String tel; //电话号码

    public String getDetail() {
        return detail;
    }

    public String getName() {
        return name;
    }

    public String getProfit() {
        return profit;
    }

    public String getProfitStyle() {
        return profitStyle;
    }

    public String getSex() {
        return sex;
    }

    public String getSum() {
        return sum;
    }

    public String getSumStyle() {
        return sumStyle;
    }

    public String getTel() {
        return tel;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public void setProfitStyle(String profitStyle) {
        this.profitStyle = profitStyle;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public void setSumStyle(String sumStyle) {
        this.sumStyle = sumStyle;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
