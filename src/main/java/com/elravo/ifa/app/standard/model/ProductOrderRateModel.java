/*
 * A plain data holder for one order fee-rate record, made of ten String fields, each with a getter
 * and a setter that only read or assign it. Nothing is parsed, checked or computed here, so every
 * value, numeric-looking or not, reaches callers exactly as it was stored, and any field never set
 * stays null.
 */
package com.elravo.ifa.app.standard.model;

public class ProductOrderRateModel {
    /**
     * All fields are Strings, so values such as level_lower and level_upper have to be converted
     * to numbers by whatever code reads them before they can be compared or used in arithmetic.
     */
    private String calRate;
    private String charge_fee;
    private String fund_name;
    private String include_lower;
    private String include_upper;
    private String keep_name;
    private String level_lower;
    private String level_upper;
    private String rate_flag;
    private String zx_code;
    public String getCalRate() {
        return calRate;
    }

    public String getCharge_fee() {
        return charge_fee;
    }

    public String getFund_name() {
        return fund_name;
    }

    public String getInclude_lower() {
        return include_lower;
    }

    public String getInclude_upper() {
        return include_upper;
    }

    public String getKeep_name() {
        return keep_name;
    }

    public String getLevel_lower() {
        return level_lower;
    }

    public String getLevel_upper() {
        return level_upper;
    }

    public String getRate_flag() {
        return rate_flag;
    }

    public String getZx_code() {
        return zx_code;
    }

    public void setCalRate(String calRate) {
        this.calRate = calRate;
    }

    public void setCharge_fee(String charge_fee) {
        this.charge_fee = charge_fee;
    }

    public void setFund_name(String fund_name) {
        this.fund_name = fund_name;
    }

    public void setInclude_lower(String include_lower) {
        this.include_lower = include_lower;
    }

    public void setInclude_upper(String include_upper) {
        this.include_upper = include_upper;
    }

    public void setKeep_name(String keep_name) {
        this.keep_name = keep_name;
    }

    public void setLevel_lower(String level_lower) {
        this.level_lower = level_lower;
    }

    public void setLevel_upper(String level_upper) {
        this.level_upper = level_upper;
    }

    public void setRate_flag(String rate_flag) {
        this.rate_flag = rate_flag;
    }

    public void setZx_code(String zx_code) {
        this.zx_code = zx_code;
    }
}
