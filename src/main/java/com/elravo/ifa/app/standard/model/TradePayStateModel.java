/*
 * Both fields are public, so they can be set directly or through the accessors; nothing checks
 * them, so action may be null or any text and each reader decides how to branch on it.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 支付状态：action 决定后续处理，message 为提示
 */
public class TradePayStateModel {
    public String action;
    public String message;

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
