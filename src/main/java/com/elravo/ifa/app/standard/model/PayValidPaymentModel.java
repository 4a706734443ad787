/*
 * Holds one payment option. The five text fields come from data, while the two boolean flags hold
 * screen state and are public as well as exposed through isFlag_enable and isFlag_select. The
 * class is Serializable, so the flags travel with the text fields whenever an instance is
 * serialized.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 可用支付方式model。status "1" 为可用；flag_enable/flag_select 不来自接口，由界面设置（默认可点、未选）
 */
public class PayValidPaymentModel implements Serializable {
    private String name;
    private String type;
    /**
     * Kept as text, so an availability check compares strings; null or any other text simply fails
     * that comparison.
     */
    private String status;
    private String comment;
    private String tips;
    /**
     * Starts true, so a new option counts as clickable until code clears it.
     */
    public boolean flag_enable = true;
    /**
     * Starts false by the Java default.
     */
    public boolean flag_select;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getComment() {
        return comment;
    }

    public String getTips() {
        return tips;
    }

    public boolean isFlag_enable() {
        return flag_enable;
    }

    public boolean isFlag_select() {
        return flag_select;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setFlag_enable(boolean flag_enable) {
        this.flag_enable = flag_enable;
    }

    public void setFlag_select(boolean flag_select) {
        this.flag_select = flag_select;
    }
}
