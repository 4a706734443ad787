/*
 * Wraps one warning flag kept as the raw string; the class stores it unchanged and leaves its
 * meaning to readers.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 警示标志：warning 为 "1"/"2" 时提示
 */
public class WarningModel {
    private String warning;

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }
}
