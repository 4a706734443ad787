/*
 * A serializable holder for a product id and two text fields, content and complianceTerms. Each
 * accessor only reads or assigns its field, and since no constructor sets them, all three stay
 * null until their setters are called.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class RiskInvestModel implements Serializable{
    private String complianceTerms;
    private String content;
    private String productId;

    public String getComplianceTerms() {
        return complianceTerms;
    }

    public String getContent() {
        return content;
    }

    public String getProductId() {
        return productId;
    }

    public void setComplianceTerms(String complianceTerms) {
        this.complianceTerms = complianceTerms;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
