/*
 * Serializable holder for a version-update check result: the version name and code, a download
 * url, a message and the update, forced and quiet flags, all stored as strings. There is no
 * parsing or validation, and every field is public as well as reachable through its getter and
 * setter.
 */
package com.elravo.ifa.app.standard.model;

import com.elravo.king.framework.util.CommonUtil;

import java.io.Serializable;

/**
 * 版本更新model
 *
 */
public class UpdateModel implements Serializable {
	
	public String version;
	
	public String versionCode;
	
	public String url;
	
	public String isUpdate;
	
	public String message;
	
	public String isForced;
	
	public String isQuiet;

	public String getIsForced() {
		return isForced;
	}

	public String getIsQuiet() {
	    // This is the only getter that transforms its field before returning it, so code that
	    // reads the public isQuiet field directly gets the raw value without
	    // CommonUtil.formatString.
	    return CommonUtil.formatString(isQuiet);
    }

    public String getIsUpdate() {
		return isUpdate;
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setIsForced(String isForced) {
		this.isForced = isForced;
	}

	public void setIsQuiet(String isQuiet) {
        this.isQuiet = isQuiet;
    }

    public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	public void setMessage(String message) {
		this.message = message;
	}

    public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
}
