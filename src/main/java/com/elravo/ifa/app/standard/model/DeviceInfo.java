/*
 * Holds a device string, a mac, a note and a termNo. The termNo is never set directly; getTermNo
 * derives it from device.
 */
package com.elravo.ifa.app.standard.model;

import android.text.TextUtils;

public class DeviceInfo {

    private String device;
    private String mac;
    private String note;
    private String termNo;

    public String getDevice() {
        return this.device;
    }

    public String getMac() {
        return this.mac;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * TextUtils.isEmpty is true for null or "". So device "abc" gives "abc" and also copies it
     * into termNo, while a null or empty device gives "" and leaves termNo unchanged.
     */
    public String getTermNo() {
        String str = "";
        if (!TextUtils.isEmpty(this.device)) {
            this.termNo = this.device;
            str = this.termNo;
        }
        return str;
    }


    public void setDevice(String device) {
        this.device = device;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNote(String note) {
        this.note = note;
    }


}
