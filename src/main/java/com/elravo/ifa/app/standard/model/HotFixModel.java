/*
 * Holds a hot-fix descriptor as three Strings with plain accessors, and is Serializable for Java
 * serialization.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 热修复model
 */
public class HotFixModel implements Serializable {

    private String file;
    /**
     * The flag is a String, not a boolean, so callers compare its text with equals; it reads null
     * when never set.
     */
    private String isHotFix;
    private String patch;

    public String getFile() {
        return file;
    }

    public String getIsHotFix() {
        return isHotFix;
    }

    public String getPatch() {
        return patch;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setIsHotFix(String isHotFix) {
        this.isHotFix = isHotFix;
    }

    public void setPatch(String patch) {
        this.patch = patch;
    }
}
