/*
 * Holds the detail-page data of one insurance product as Strings with plain accessors. These cover
 * age bounds, the hesitation period and its tail text, clause text, tips and a historical rate.
 * The class is not Serializable.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 保险详情页
 */
public class InsuranceModel {


    private String clause_and_contract_desc;
    private String hesitate_time; //犹豫期
    /**
     * hesitate_time and its tail mark are kept in separate fields; nothing here joins them.
     */
    private String hesitate_time_tail; //犹豫期尾标
    private String history_benefit_rate;
    /**
     * Ages are Strings, so they must be parsed before comparing. Compared as text,
     * "9".compareTo("18") is positive, which puts 9 above 18.
     */
    private String max_age; //最大年龄
    private String min_age; //最小年龄
    private String tips; //提示语

    public String getClause_and_contract_desc() {
        return clause_and_contract_desc;
    }

    public String getHesitate_time() {
        return hesitate_time;
    }

    public String getHesitate_time_tail() {
        return hesitate_time_tail;
    }

    public String getHistory_benefit_rate() {
        return history_benefit_rate;
    }

    public String getMax_age() {
        return max_age;
    }

    public String getMin_age() {
        return min_age;
    }

    public String getTips() {
        return tips;
    }

    public void setClause_and_contract_desc(String clause_and_contract_desc) {
        this.clause_and_contract_desc = clause_and_contract_desc;
    }

    public void setHesitate_time(String hesitate_time) {
        this.hesitate_time = hesitate_time;
    }

    public void setHesitate_time_tail(String hesitate_time_tail) {
        this.hesitate_time_tail = hesitate_time_tail;
    }

    public void setHistory_benefit_rate(String history_benefit_rate) {
        this.history_benefit_rate = history_benefit_rate;
    }

    public void setMax_age(String max_age) {
        this.max_age = max_age;
    }

    public void setMin_age(String min_age) {
        this.min_age = min_age;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
