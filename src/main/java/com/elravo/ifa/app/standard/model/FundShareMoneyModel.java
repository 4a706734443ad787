/*
 * Holds one dividend record of a fund, two dates and the dividend text, as Strings with plain
 * accessors and Java serialization support.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 基金分红送股model
 */
public class FundShareMoneyModel implements Serializable {

    /**
     * abonusdate and dividenddate are kept apart; nothing here relates or parses them.
     */
    private String abonusdate;
    private String abonusinfo; //分红信息
    private String dividenddate; //分红日期

    /**
     * Only a getter is offered, so the class's own methods keep it at "1".
     */
    private String style = "1"; //类型

    public String getAbonusdate() {
        return abonusdate;
    }

    public String getAbonusinfo() {
        return abonusinfo;
    }

    public String getDividenddate() {
        return dividenddate;
    }

    public String getStyle() {
        return style;
    }

    public void setAbonusdate(String abonusdate) {
        this.abonusdate = abonusdate;
    }

    public void setAbonusinfo(String abonusinfo) {
        this.abonusinfo = abonusinfo;
    }

    public void setDividenddate(String dividenddate) {
        this.dividenddate = dividenddate;
    }
}
