/*
 * Holds six strings, each with a getter and a setter. The list-like and trend-like values are kept
 * as raw text and nothing here parses them. Every field starts null.
 */
package com.elravo.ifa.app.standard.model;

public class ProductDetailTopAreaModel {

    /**
     * tmp is stored and returned like the other fields, with no special handling.
     */
    private String tmp;
    /**
     * top_list, bot_list and rate_list are single strings. Any list structure must be read from
     * the text by the caller.
     */
    private String top_list;
    private String bot_list;
    private String rate_list;
    private String earning_trend;
    private String life_map;

    public String getBot_list() {
        return bot_list;
    }

    public String getEarning_trend() {
        return earning_trend;
    }

    public String getLife_map() {
        return life_map;
    }

    public String getRate_list() {
        return rate_list;
    }

    public String getTmp() {
        return tmp;
    }

    public String getTop_list() {
        return top_list;
    }

    public void setBot_list(String bot_list) {
        this.bot_list = bot_list;
    }

    public void setEarning_trend(String earning_trend) {
        this.earning_trend = earning_trend;
    }

    public void setLife_map(String life_map) {
        this.life_map = life_map;
    }

    public void setRate_list(String rate_list) {
        this.rate_list = rate_list;
    }

    public void setTmp(String tmp) {
        this.tmp = tmp;
    }

    public void setTop_list(String top_list) {
        this.top_list = top_list;
    }
}
