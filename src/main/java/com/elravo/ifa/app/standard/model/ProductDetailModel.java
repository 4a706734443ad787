/*
 * Holds one product detail record as plain strings, with a getter and a setter for each of its
 * forty-eight fields. Nothing here parses, validates or converts anything: amounts, rates, times,
 * flags and list-like values all stay as text. Any numeric, date or flag handling, and any null
 * check, is left to the code that reads them. The first thirty-two fields are public and can also
 * be assigned directly, which skips the setters. The last sixteen are private and can be reached
 * only through their accessors. There is no explicit constructor, so every field starts null.
 */
package com.elravo.ifa.app.standard.model;

public class ProductDetailModel {
    /**
     * end_time, now_time and start_time are separate raw strings. Comparing them needs the caller
     * to parse them first, because string order need not match time order.
     */
    public String end_time;
    public String product_id;
    public String product_name;
    public String product_status;
    public String product_text;
    public String now_time;
    public String product_tag;
    /**
     * Amounts such as invest_amount, amount, remain_amount and total_investment_amount are text,
     * not numbers. Arithmetic on them needs a parse, and that parse can fail on a null or
     * non-numeric value.
     */
    public String invest_amount;
    public String share_url;
    /**
     * custom_benefit_rate, its _head and its _tail are three independent fields. Setting one
     * leaves the other two untouched, so the class does not keep them consistent with each other.
     */
    public String custom_benefit_rate;
    public String custom_benefit_rate_head;
    public String custom_benefit_rate_tail;
    /**
     * has_percent is a String rather than a boolean. Whether it counts as true depends entirely on
     * how the caller compares it with the text the source supplies.
     */
    public String has_percent;
    /**
     * min_single and min_single_tail, like life_time and life_time_tail, are stored apart. Nothing
     * here joins a value with its tail.
     */
    public String min_single;
    public String min_single_tail;
    public String fee;
    public String life_time_tail;
    public String life_time;
    public String amount;
    public String amount_tail;
    public String product_category;
    public String start_time;
    /**
     * Despite its name, benefit_rate_list is one String. This class gives it no structured view,
     * so the caller must read any structure from the text.
     */
    public String benefit_rate_list;
    public String risk_level;
    public String first_payment;
    public String total_investment_amount;
    public String remain_amount;
    public String insurance_detail;
    public String product_category_tag;
    /**
     * contract_file_list is likewise a single String with no parsing here, kept next to the
     * separate contract_url.
     */
    public String contract_file_list;
    public String contract_url;
    /**
     * is_super_appointment is a textual flag. It is public, so it can change without going through
     * setIs_super_appointment.
     */
    public String is_super_appointment;
    /**
     * From here on the fields are private, so outside code must use the accessors below to read or
     * change them.
     */
    private String sale_time_desc;
    private String remain_amount_desc;
    private String belong;
    private String contract_yellow_strip;
    private String insurance_extend;
    private String benefit_rate_url;
    private String collect_type;
    private String revenue_img;
    private String deadline_type;
    private String end_day;
    private String comparison_reference_value;
    private String comparison_reference_text;
    private String comparison_reference_unit;
    private String revenue_model;
    /**
     * timeDetail is the only camelCase field among the snake_case ones. Its accessors follow it
     * exactly, so a bean-style property name for it differs in form from the others.
     */
    private String timeDetail;
    private String is_second_buy_flag;

    /**
     * Returns the field exactly as stored, or null if it was never set. Because amount is public,
     * the value may differ from the last setAmount argument if it was assigned directly.
     */
    public String getAmount() {
        return amount;
    }

    public String getAmount_tail() {
        return amount_tail;
    }

    public String getBelong() {
        return belong;
    }

    public String getBenefit_rate_list() {
        return benefit_rate_list;
    }

    public String getBenefit_rate_url() {
        return benefit_rate_url;
    }

    public String getCollect_type() {
        return collect_type;
    }

    public String getComparison_reference_text() {
        return comparison_reference_text;
    }

    public String getComparison_reference_unit() {
        return comparison_reference_unit;
    }

    public String getComparison_reference_value() {
        return comparison_reference_value;
    }

    public String getContract_file_list() {
        return contract_file_list;
    }

    public String getContract_url() {
        return contract_url;
    }

    public String getContract_yellow_strip() {
        return contract_yellow_strip;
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

    public String getDeadline_type() {
        return deadline_type;
    }

    public String getEnd_day() {
        return end_day;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getFee() {
        return fee;
    }

    public String getFirst_payment() {
        return first_payment;
    }

    public String getHas_percent() {
        return has_percent;
    }

    public String getInsurance_detail() {
        return insurance_detail;
    }

    public String getInsurance_extend() {
        return insurance_extend;
    }

    public String getInvest_amount() {
        return invest_amount;
    }

    /**
     * The "is" prefix stays inside the getter name, so the JavaBeans property is
     * is_second_buy_flag, not second_buy_flag.
     */
    public String getIs_second_buy_flag() {
        return is_second_buy_flag;
    }

    public String getIs_super_appointment() {
        return is_super_appointment;
    }

    public String getLife_time() {
        return life_time;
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

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_status() {
        return product_status;
    }

    public String getProduct_tag() {
        return product_tag;
    }

    public String getProduct_text() {
        return product_text;
    }

    public String getRemain_amount() {
        return remain_amount;
    }

    public String getRemain_amount_desc() {
        return remain_amount_desc;
    }

    public String getRevenue_img() {
        return revenue_img;
    }

    public String getRevenue_model() {
        return revenue_model;
    }

    public String getRisk_level() {
        return risk_level;
    }

    public String getSale_time_desc() {
        return sale_time_desc;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getStart_time() {
        return start_time;
    }

    /**
     * Returns the stored text unchanged, with no default, so it is null until setTimeDetail runs.
     */
    public String getTimeDetail() {
        return timeDetail;
    }

    public String getTotal_investment_amount() {
        return total_investment_amount;
    }

    /**
     * Stores the argument as given, null included, with no trimming or format check. Amount and
     * amount_tail are updated independently.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmount_tail(String amount_tail) {
        this.amount_tail = amount_tail;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public void setBenefit_rate_list(String benefit_rate_list) {
        this.benefit_rate_list = benefit_rate_list;
    }

    public void setBenefit_rate_url(String benefit_rate_url) {
        this.benefit_rate_url = benefit_rate_url;
    }

    public void setCollect_type(String collect_type) {
        this.collect_type = collect_type;
    }

    public void setComparison_reference_text(String comparison_reference_text) {
        this.comparison_reference_text = comparison_reference_text;
    }

    public void setComparison_reference_unit(String comparison_reference_unit) {
        this.comparison_reference_unit = comparison_reference_unit;
    }

    public void setComparison_reference_value(String comparison_reference_value) {
        this.comparison_reference_value = comparison_reference_value;
    }

    public void setContract_file_list(String contract_file_list) {
        this.contract_file_list = contract_file_list;
    }

    public void setContract_url(String contract_url) {
        this.contract_url = contract_url;
    }

    public void setContract_yellow_strip(String contract_yellow_strip) {
        this.contract_yellow_strip = contract_yellow_strip;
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

    public void setDeadline_type(String deadline_type) {
        this.deadline_type = deadline_type;
    }

    public void setEnd_day(String end_day) {
        this.end_day = end_day;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setFirst_payment(String first_payment) {
        this.first_payment = first_payment;
    }

    public void setHas_percent(String has_percent) {
        this.has_percent = has_percent;
    }

    public void setInsurance_detail(String insurance_detail) {
        this.insurance_detail = insurance_detail;
    }

    public void setInsurance_extend(String insurance_extend) {
        this.insurance_extend = insurance_extend;
    }

    public void setInvest_amount(String invest_amount) {
        this.invest_amount = invest_amount;
    }

    public void setIs_second_buy_flag(String is_second_buy_flag) {
        this.is_second_buy_flag = is_second_buy_flag;
    }

    public void setIs_super_appointment(String is_super_appointment) {
        this.is_super_appointment = is_super_appointment;
    }

    public void setLife_time(String life_time) {
        this.life_time = life_time;
    }

    public void setLife_time_tail(String life_time_tail) {
        this.life_time_tail = life_time_tail;
    }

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

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_status(String product_status) {
        this.product_status = product_status;
    }

    public void setProduct_tag(String product_tag) {
        this.product_tag = product_tag;
    }

    public void setProduct_text(String product_text) {
        this.product_text = product_text;
    }

    /**
     * Updates only remain_amount. remain_amount_desc has its own setter, and the two are not kept
     * in step.
     */
    public void setRemain_amount(String remain_amount) {
        this.remain_amount = remain_amount;
    }

    public void setRemain_amount_desc(String remain_amount_desc) {
        this.remain_amount_desc = remain_amount_desc;
    }

    public void setRevenue_img(String revenue_img) {
        this.revenue_img = revenue_img;
    }

    public void setRevenue_model(String revenue_model) {
        this.revenue_model = revenue_model;
    }

    public void setRisk_level(String risk_level) {
        this.risk_level = risk_level;
    }

    public void setSale_time_desc(String sale_time_desc) {
        this.sale_time_desc = sale_time_desc;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setTimeDetail(String timeDetail) {
        this.timeDetail = timeDetail;
    }

    /**
     * Like every setter in this class, this one only assigns the field and has no side effects on
     * other fields.
     */
    public void setTotal_investment_amount(String total_investment_amount) {
        this.total_investment_amount = total_investment_amount;
    }
}
