/*
 * Holds the result of a payment request: code and message, order and account identifiers, an apply
 * serial and list. Each accessor only reads or assigns its field.
 */
package com.elravo.ifa.app.standard.model;

public class PublicPayReuslt {
    private String accountId;
    private String applyserial;
    private String code;///"0",
    /**
     * list is stored as a single String; nothing here converts it into ListBean objects.
     */
    private String list;
    private String message;///操作成功！,
    private String orderId;
    public String getAccountId() {
        return accountId;
    }

    public String getApplyserial() {
        return applyserial;
    }

    public String getCode() {
        return code;
    }

    public String getList() {
        return list;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setApplyserial(String applyserial) {
        this.applyserial = applyserial;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setList(String list) {
        this.list = list;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * A static nested holder for a result name and a date, both Strings; because it is static, it
     * can be created without an outer PublicPayReuslt instance.
     */
    public static class ListBean {
        private String resultDate;
        private String resultName;

        public String getResultDate() {
            return resultDate;
        }

        public String getResultName() {
            return resultName;
        }

        public void setResultDate(String resultDate) {
            this.resultDate = resultDate;
        }

        public void setResultName(String resultName) {
            this.resultName = resultName;
        }
    }
}
