/*
 * Holds an investment total and a list of per-category amounts, each category being a nested
 * DetailBean. Both levels are Serializable and have plain accessors throughout.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;
import java.util.List;

/**
 * 投资总资产model
 */
public class InvestAssetModel implements Serializable {

    /**
     * sum is stored independently of detail, and setting either leaves the other unchanged.
     * Nothing here keeps the total equal to the sum of the rows.
     */
    private String sum;

    /**
     * getDetail returns the stored list itself, so changes a caller makes to it show up in this
     * model.
     */
    private List<DetailBean> detail;

    public List<DetailBean> getDetail() {
        return detail;
    }

    public String getSum() {
        return sum;
    }

    public void setDetail(List<DetailBean> detail) {
        this.detail = detail;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public static class DetailBean implements Serializable {
        /**
         * displayCategoryOne : 1001
         * name : 余额宝
         * sum : 1500.00
         */

        private String displayCategoryOne; //所属类别编号
        private String name; //所属类别名称
        private String sum; //金额

        public String getDisplayCategoryOne() {
            return displayCategoryOne;
        }

        public String getName() {
            return name;
        }

        public String getSum() {
            return sum;
        }

        public void setDisplayCategoryOne(String displayCategoryOne) {
            this.displayCategoryOne = displayCategoryOne;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSum(String sum) {
            this.sum = sum;
        }
    }
}
