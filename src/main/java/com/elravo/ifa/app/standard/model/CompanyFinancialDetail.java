/*
 * Holds a financial company's name, type and type name, an id, and shop intro, logo url, name and
 * profile, all as strings. The class is Serializable with a fixed serialVersionUID, and every
 * accessor passes its value through unchanged.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class CompanyFinancialDetail implements Serializable {
    /**
     * Keeping this fixed at 1L lets serialized instances still be read after recompiling, as long
     * as the fields stay compatible. Changing it makes instances serialized earlier fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String company_financial_name;
    /**
     * company_financial_type and company_financial_type_name are set separately, so nothing keeps
     * the name in step with the type.
     */
    private String company_financial_type;
    private String company_financial_type_name;
    private String financial_id;
    private String shop_intro;
    /**
     * shop_logo_url is a plain string and is not checked as a URL.
     */
    private String shop_logo_url;
    private String shop_name;
    /**
     * shop_profile and shop_intro are separate fields, each returned exactly as set.
     */
    private String shop_profile;

    public String getCompany_financial_name() {
        return this.company_financial_name;
    }

    public String getCompany_financial_type() {
        return this.company_financial_type;
    }

    public String getCompany_financial_type_name() {
        return this.company_financial_type_name;
    }

    public String getFinancial_id() {
        return this.financial_id;
    }

    public String getShop_intro() {
        return this.shop_intro;
    }

    public String getShop_logo_url() {
        return this.shop_logo_url;
    }

    public String getShop_name() {
        return this.shop_name;
    }

    public String getShop_profile() {
        return this.shop_profile;
    }

    public void setCompany_financial_name(String company_financial_name) {
        this.company_financial_name = company_financial_name;
    }

    public void setCompany_financial_type(String company_financial_type) {
        this.company_financial_type = company_financial_type;
    }

    public void setCompany_financial_type_name(String company_financial_type_name) {
        this.company_financial_type_name = company_financial_type_name;
    }

    public void setFinancial_id(String financial_id) {
        this.financial_id = financial_id;
    }

    public void setShop_intro(String shop_intro) {
        this.shop_intro = shop_intro;
    }

    public void setShop_logo_url(String shop_logo_url) {
        this.shop_logo_url = shop_logo_url;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public void setShop_profile(String shop_profile) {
        this.shop_profile = shop_profile;
    }
}
