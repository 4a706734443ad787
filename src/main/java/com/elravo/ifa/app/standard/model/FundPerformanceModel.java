/*
 * Holds one row of a fund's performance for a given period, including its gain, rank and peer-fund
 * total, as unparsed Strings with plain accessors and Java serialization support.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 基金业绩表现model
 */

public class FundPerformanceModel implements Serializable {

    /**
     * hs300ratew and percent are stored exactly as received; nothing here parses or checks them.
     */
    private String hs300ratew;
    private String percent;
    /**
     * ranking and similar_sum are separate Strings, so any combined "rank out of total" text has
     * to be built from both outside this class.
     */
    private String ranking; //排名
    private String rose; //涨幅
    private String similar_sum; //同类基金
    private String termshow; //周期（近一个月，近一年）

    /**
     * Only a getter is offered, so the class's own methods keep style at "1".
     */
    private String style = "1"; //类型

    public String getHs300ratew() {
        return hs300ratew;
    }

    public String getPercent() {
        return percent;
    }

    public String getRanking() {
        return ranking;
    }

    public String getRose() {
        return rose;
    }

    public String getSimilar_sum() {
        return similar_sum;
    }

    public String getStyle() {
        return style;
    }

    public String getTermshow() {
        return termshow;
    }


    public void setHs300ratew(String hs300ratew) {
        this.hs300ratew = hs300ratew;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public void setRose(String rose) {
        this.rose = rose;
    }

    public void setSimilar_sum(String similar_sum) {
        this.similar_sum = similar_sum;
    }

    public void setTermshow(String termshow) {
        this.termshow = termshow;
    }
}
