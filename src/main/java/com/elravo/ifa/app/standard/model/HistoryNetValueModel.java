/*
 * Holds one page of a fund's historical net values: a banner line, a list of dated rows and a
 * pager describing where the page sits. The outer class and both nested static classes are
 * Serializable, so the whole graph can go through Java serialization as long as the list held in
 * items is itself serializable.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;
import java.util.List;

public class HistoryNetValueModel implements Serializable {


    private String banner; //顶部提示语

    /**
     * Stored as given by setItems. A null list stays null, and getItems hands back this same list
     * rather than a copy.
     */
    private List<ItemsBean> items;

    private PagerBean pager;

    public String getBanner() {
        return banner;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public PagerBean getPager() {
        return pager;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public void setPager(PagerBean pager) {
        this.pager = pager;
    }

    public static class ItemsBean implements Serializable{
        /**
         * accValue : 2.142
         * date : 2017-03-03
         * unitValue : 2.142
         */

        private String accValue; //累计金额
        private String date; //日期
        private String unitValue; //净值

        public String getAccValue() {
            return accValue;
        }

        public String getDate() {
            return date;
        }

        public String getUnitValue() {
            return unitValue;
        }

        public void setAccValue(String accValue) {
            this.accValue = accValue;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setUnitValue(String unitValue) {
            this.unitValue = unitValue;
        }
    }

    public static class PagerBean implements Serializable{
        /**
         * count : 5147
         * limit : 20
         * start : 20
         */

        private int count;
        /**
         * count is an int and reads 0 when never set, while limit and start are Strings that read
         * null. For example, start "20" and limit "20" must be parsed with Integer.parseInt before
         * any arithmetic.
         */
        private String limit;
        private String start;

        public int getCount() {
            return count;
        }

        public String getLimit() {
            return limit;
        }

        public String getStart() {
            return start;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }

        public void setStart(String start) {
            this.start = start;
        }
    }
}
