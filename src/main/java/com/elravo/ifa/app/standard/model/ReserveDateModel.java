/*
 * A serializable key and value pair of Strings plus an isselect flag that starts false. The fields
 * are public, and the flag's getter is named getIsselect instead of using the is- prefix.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class ReserveDateModel implements Serializable {
    public String key;
    public String value;
    public boolean isselect =false;

    public boolean getIsselect() {
        return isselect;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setIsselect(boolean isselect) {
        this.isselect = isselect;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
