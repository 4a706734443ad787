/*
 * Holds the four values of an institution investor template as strings, with plain getters and
 * setters. The markers in the field comments are carried as text and never interpreted here.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 获取机构类合格投资者认证模板的模板
 */
public class AccreditedInvestorTemplateModel implements Serializable {

    /**
     * 报告期末机构投资者（包括产品） 较上年末 未增加-1 增加4070
     **/
    private String assets;

    /**
     * 报告期末机构投资者（包括产品） 近三年平均资产情况
     **/
    private String companyAssets;

    /**
     * 上年末机构投资者（包括产品） 近三年平均值 未增加-1 增加4070
     **/
    private String companyIncome;

    /**
     * 报告期末个人投资者 较上年末 未增加-1 增加4070
     **/
    private String income;

    /**
     * Returns exactly what was set, or null; no default is applied for a missing value.
     */
    public String getAssets() {
        return assets;
    }

    public String getCompanyAssets() {
        return companyAssets;
    }

    /**
     * Separate from getIncome; the two are stored and read independently.
     */
    public String getCompanyIncome() {
        return companyIncome;
    }

    public String getIncome() {
        return income;
    }

    public void setAssets(String assets) {
        this.assets = assets;
    }

    public void setCompanyAssets(String companyAssets) {
        this.companyAssets = companyAssets;
    }

    public void setCompanyIncome(String companyIncome) {
        this.companyIncome = companyIncome;
    }

    public void setIncome(String income) {
        this.income = income;
    }

}
