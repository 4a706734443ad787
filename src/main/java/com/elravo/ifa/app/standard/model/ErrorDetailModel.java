/*
 * Holds a hotline and a phone string with plain accessors; both are null until set.
 */
package com.elravo.ifa.app.standard.model;

public class ErrorDetailModel {
    private String hotline;
    private String phone;

    public String getHotline() {
        return this.hotline;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
