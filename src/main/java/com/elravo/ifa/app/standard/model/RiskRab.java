/*
 * Bean for a risk alert record with eight string fields. Setters store values as given. getTitle
 * and getContent are the only getters that change their output: they swap in "--" for null or
 * empty text, while the other getters may return null.
 */
package com.elravo.ifa.app.standard.model;

import android.text.TextUtils;

public class RiskRab {
    private String alertType;
    private String content;
    private String isAlert;
    private String productRisk;
    private String productRiskLv;
    private String title;
    private String userRisk;
    private String userRiskLv;

    public String getAlertType() {
        return this.alertType;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so after setContent(null) or setContent("")
     * this returns "--". A single space is not empty and is returned as is.
     */
    public String getContent() {
        return TextUtils.isEmpty(this.content) ? "--" : this.content;
    }

    public String getIsAlert() {
        return this.isAlert;
    }

    public String getProductRisk() {
        return this.productRisk;
    }

    public String getProductRiskLv() {
        return this.productRiskLv;
    }

    /**
     * Follows the same placeholder rule as getContent: setTitle(null) then getTitle() gives "--".
     * A caller therefore cannot tell a missing title from a stored literal "--".
     */
    public String getTitle() {
        return TextUtils.isEmpty(this.title) ? "--" : this.title;
    }

    public String getUserRisk() {
        return this.userRisk;
    }

    public String getUserRiskLv() {
        return this.userRiskLv;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsAlert(String isAlert) {
        this.isAlert = isAlert;
    }

    public void setProductRisk(String productRisk) {
        this.productRisk = productRisk;
    }

    public void setProductRiskLv(String productRiskLv) {
        this.productRiskLv = productRiskLv;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserRisk(String userRisk) {
        this.userRisk = userRisk;
    }

    public void setUserRiskLv(String userRiskLv) {
        this.userRiskLv = userRiskLv;
    }
}
