/*
 * Holds one trade detail result as strings: a code and message, detail and status text, an action
 * state and withdraw data. The nested RevokeListItem gives a name and value pair, but no field
 * here holds one, so any list of them comes from parsing text in calling code.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 公募交易详情。status 为交易状态 JSON 数组文本，withdrawInfo 为撤单信息
 */
public class PublicTradeDetailModel {
    /**
     * code and message are plain text; nothing here tells success from failure.
     */
    private String code;
    private String message;
    private String detail;
    private String status;
    private String actionState;
    /**
     * withdrawInfo and withdrawInfoModel are two separate strings; setting one leaves the other
     * unchanged, and both stay unparsed.
     */
    private String withdrawInfo;
    private String withdrawInfoModel;

    /**
     * 撤单信息项（名称、值）
     */
    public static class RevokeListItem {
        /**
         * Both parts are strings stored as given, with no null check.
         */
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    public String getStatus() {
        return status;
    }

    public String getActionState() {
        return actionState;
    }

    public String getWithdrawInfo() {
        return withdrawInfo;
    }

    public String getWithdrawInfoModel() {
        return withdrawInfoModel;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setActionState(String actionState) {
        this.actionState = actionState;
    }

    public void setWithdrawInfo(String withdrawInfo) {
        this.withdrawInfo = withdrawInfo;
    }

    public void setWithdrawInfoModel(String withdrawInfoModel) {
        this.withdrawInfoModel = withdrawInfoModel;
    }
}
