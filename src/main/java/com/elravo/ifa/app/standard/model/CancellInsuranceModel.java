/*
 * Holds a product's code, name and the max and min share values as strings with plain accessors.
 */
package com.elravo.ifa.app.standard.model;

public class CancellInsuranceModel {
    /**
     * max_share and min_share are both strings, and no numeric parsing or check that min is not
     * above max is done here.
     */
    private String max_share;
    private String min_share;
    private String product_code;
    private String product_name;

    public String getMax_share() {
        return this.max_share;
    }

    public String getMin_share() {
        return this.min_share;
    }

    public String getProduct_code() {
        return this.product_code;
    }

    public String getProduct_name() {
        return this.product_name;
    }

    public void setMax_share(String max_share) {
        this.max_share = max_share;
    }

    public void setMin_share(String min_share) {
        this.min_share = min_share;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }
}
