/*
 * Holds rate data as three Strings: a top description, a bottom description and list, which is
 * itself a String, so any list content stays unparsed text for callers to split or decode.
 */
package com.elravo.ifa.app.standard.model;

public class ProductRateDataModel {
    public String bot_desc;
    public String list;
    public String top_desc;

    public String getBot_desc() {
        return bot_desc;
    }

    public String getList() {
        return list;
    }

    public String getTop_desc() {
        return top_desc;
    }

    public void setBot_desc(String bot_desc) {
        this.bot_desc = bot_desc;
    }

    public void setList(String list) {
        this.list = list;
    }

    public void setTop_desc(String top_desc) {
        this.top_desc = top_desc;
    }
}
