/*
 * Contract record of name, time and download address. url is public while the other two fields are
 * private, so url can also be written directly.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 合同（名称、时间、下载地址）
 */
public class ContractModel {
    private String name;
    private String time;
    public String url;

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
