/*
 * Holds two strings, action and content, passed through plain accessors; nothing here checks the
 * action text against a fixed set.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 下单校验提示：content 为提示内容，action 为按钮动作
 */
public class StatusTwoModel {
    private String action;
    private String content;

    public String getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
