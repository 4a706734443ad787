/*
 * Holds one fund notice, its date, text and title, as Strings with plain getters and setters, and
 * is Serializable for Java serialization.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 基金简洁公告model
 */
public class FundNoticeModel implements Serializable {

    private String affichedate; //公告日期
    private String afficheinfo; //公告内容
    private String title; //标题

    /**
     * Has a getter but no setter, so the class's own methods leave it at "1".
     */
    private String style = "1"; //类型

    public String getAffichedate() {
        return affichedate;
    }

    public String getAfficheinfo() {
        return afficheinfo;
    }

    public String getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public void setAffichedate(String affichedate) {
        this.affichedate = affichedate;
    }

    public void setAfficheinfo(String afficheinfo) {
        this.afficheinfo = afficheinfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
