/*
 * Holds a contract's product name, url, flag, a banner text and a list of item models, filled
 * through setters and read through getters.
 */
package com.elravo.ifa.app.standard.model;

import com.elravo.king.framework.util.CommonUtil;

import java.util.ArrayList;

public class AssetManagementContractModel {
    private String contract_yellow_strip;
    private String flag;
    /**
     * getItems returns this same list reference rather than a copy, so changes a caller makes to
     * it show up in the model.
     */
    private ArrayList<AssetManagementContractItemModel> items;
    private String productName;
    private String url;

    public String getContract_yellow_strip() {
        // This is the only getter in the class that passes its field through
        // CommonUtil.formatString; every other getter returns its stored value directly.
        return CommonUtil.formatString(this.contract_yellow_strip);
    }

    public String getFlag() {
        return this.flag;
    }

    public ArrayList<AssetManagementContractItemModel> getItems() {
        return this.items;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getUrl() {
        return this.url;
    }

    public void setContract_yellow_strip(String contract_yellow_strip) {
        this.contract_yellow_strip = contract_yellow_strip;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setItems(ArrayList<AssetManagementContractItemModel> items) {
        this.items = items;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
