/*
 * Holds a type string and invoiceTypes, which stays raw JSON text for the caller to parse; a null
 * or malformed value is not checked here.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 产品打款方式：invoiceTypes 为 PayTypeModel 的 JSON 数组文本
 */
public class ProductInvoiceTypesModel {
    private String type;
    private String invoiceTypes;

    public String getType() {
        return type;
    }

    public String getInvoiceTypes() {
        return invoiceTypes;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setInvoiceTypes(String invoiceTypes) {
        this.invoiceTypes = invoiceTypes;
    }
}
