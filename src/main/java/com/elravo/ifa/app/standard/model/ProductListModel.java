/*
 * Holds one product row for a list display in public String and boolean fields. Each field also
 * has a getter and a setter, and field access and accessors read and write the same state.
 * Amounts, terms and yield rates are kept as text, split into head, value and tail pieces, and
 * nothing here parses them, checks them or joins the pieces. A new instance has is_show and
 * is_start false, min_single and min_single_tail empty, and every other field null.
 */
package com.elravo.ifa.app.standard.model;

public class ProductListModel {

    public String product_id;
    public String product_category;
    public String product_category_tag;
    public String product_list_name;
    /**
     * amount and amount_tail are independent strings, so setting one leaves the other as it was. A
     * caller that changes the amount text must update the tail too if the two should match.
     */
    public String amount;//金额或期限
    public String amount_tail;//金额或期限
    /**
     * The term is spread over life_time_head, life_time and life_time_tail, and the yield rate
     * over the matching custom_benefit_rate fields. No method here concatenates them, so display
     * code has to put the three parts together in order.
     */
    public String life_time_head; //期限单位
    public String life_time_tail; //期限单位
    public String life_time;//期限
    public String remain_amount;//剩余金额
    public String custom_benefit_rate_head;//收益率单位
    public String custom_benefit_rate_tail;//收益率单位
    public String custom_benefit_rate;//收益率
    public String product_status;
    /**
     * start_time, end_time and now_time stay unparsed strings. This class compares no times and
     * never derives is_start from them.
     */
    public String start_time;//开始时间
    public String end_time;//结束时间
    public String now_time;
    /**
     * is_super_appointment, active_flag and has_percent are flags stored as text. Any string,
     * including null, is accepted and kept as given.
     */
    public String is_super_appointment;//预约标
    public String active_flag;//活动标
    public String has_percent;//有加息
    /**
     * Primitive, so it defaults to false rather than null; an instance nobody has evaluated reads
     * as not shown.
     */
    public boolean is_show = false;//自定义字段；此价格段是否可显
    public boolean is_start = false;//自定义字段；此价格段是否到提前预约时间了
    /**
     * Starts as an empty string instead of null, so getMin_single returns "" until it is set and
     * can be length-checked without a null test.
     */
    public String min_single = "";//自定义字段；最小认购金额
    public String min_single_tail = "";//自定义字段；最小认购金额单位




    public String getActive_flag() {
        return active_flag;
    }

    public String getAmount() {
        return amount;
    }

    public String getAmount_tail() {
        return amount_tail;
    }

    public String getCustom_benefit_rate() {
        return custom_benefit_rate;
    }

    public String getCustom_benefit_rate_head() {
        return custom_benefit_rate_head;
    }

    public String getCustom_benefit_rate_tail() {
        return custom_benefit_rate_tail;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getHas_percent() {
        return has_percent;
    }

    /**
     * Named getIs_show rather than isIs_show; it returns the primitive field as is.
     */
    public boolean getIs_show() {
        return is_show;
    }

    public boolean getIs_start() {
        return is_start;
    }

    public String getIs_super_appointment() {
        return is_super_appointment;
    }

    public String getLife_time() {
        return life_time;
    }

    public String getLife_time_head() {
        return life_time_head;
    }

    public String getLife_time_tail() {
        return life_time_tail;
    }

    public String getMin_single() {
        return min_single;
    }

    public String getMin_single_tail() {
        return min_single_tail;
    }

    public String getNow_time() {
        return now_time;
    }

    public String getProduct_category() {
        return product_category;
    }

    public String getProduct_category_tag() {
        return product_category_tag;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_list_name() {
        return product_list_name;
    }

    public String getProduct_status() {
        return product_status;
    }

    public String getRemain_amount() {
        return remain_amount;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setActive_flag(String active_flag) {
        this.active_flag = active_flag;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmount_tail(String amount_tail) {
        this.amount_tail = amount_tail;
    }

    public void setCustom_benefit_rate(String custom_benefit_rate) {
        this.custom_benefit_rate = custom_benefit_rate;
    }

    public void setCustom_benefit_rate_head(String custom_benefit_rate_head) {
        this.custom_benefit_rate_head = custom_benefit_rate_head;
    }

    public void setCustom_benefit_rate_tail(String custom_benefit_rate_tail) {
        this.custom_benefit_rate_tail = custom_benefit_rate_tail;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setHas_percent(String has_percent) {
        this.has_percent = has_percent;
    }

    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
     * NullPointerException instead of storing null.
     */
    public void setIs_show(Boolean is_show) {
        this.is_show = is_show;
    }

    /**
     * Same unboxing as setIs_show: a null argument throws rather than leaving is_start false.
     */
    public void setIs_start(Boolean is_start) {
        this.is_start = is_start;
    }

    public void setIs_super_appointment(String is_super_appointment) {
        this.is_super_appointment = is_super_appointment;
    }

    public void setLife_time(String life_time) {
        this.life_time = life_time;
    }

    public void setLife_time_head(String life_time_head) {
        this.life_time_head = life_time_head;
    }

    public void setLife_time_tail(String life_time_tail) {
        this.life_time_tail = life_time_tail;
    }

    /**
     * Accepts null, which replaces the empty-string default, so after setMin_single(null)
     * getMin_single returns null.
     */
    public void setMin_single(String min_single) {
        this.min_single = min_single;
    }

    public void setMin_single_tail(String min_single_tail) {
        this.min_single_tail = min_single_tail;
    }

    public void setNow_time(String now_time) {
        this.now_time = now_time;
    }

    public void setProduct_category(String product_category) {
        this.product_category = product_category;
    }

    public void setProduct_category_tag(String product_category_tag) {
        this.product_category_tag = product_category_tag;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_list_name(String product_list_name) {
        this.product_list_name = product_list_name;
    }

    public void setProduct_status(String product_status) {
        this.product_status = product_status;
    }

    public void setRemain_amount(String remain_amount) {
        this.remain_amount = remain_amount;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
