/*
 * Stores three strings for the top of a product detail page, each carrying JSON text that callers
 * parse themselves; the class only keeps and returns the values as set.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 产品详情顶部数据：first/second/third 为 JSON 文本
 */
public class TopListModel {
    private String first;
    private String second;
    private String third;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setThird(String third) {
        this.third = third;
    }
}
