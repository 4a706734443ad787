/*
 * Holds three avatar strings named raw, medium and small, with plain accessors. Because it is
 * Serializable and every field is a String, an instance serializes with no extra handling.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class AvatarModel implements Serializable {

    private String medium;
    private String raw;
    private String small;

    public String getMedium() {
        return this.medium;
    }

    public String getRaw() {
        return this.raw;
    }

    public String getSmall() {
        return this.small;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setSmall(String small) {
        this.small = small;
    }
}
