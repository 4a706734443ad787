/*
 * Holds a product detail record as strings, each with a getter and a setter. The one exception is
 * relate_product, which is stored as text but read back as a parsed list. Every other value,
 * including area, file, company and insurance blocks, is returned exactly as stored, and this
 * class does not interpret any of it. There is no explicit constructor, so every field starts
 * null.
 */
package com.elravo.ifa.app.standard.model;

import com.elravo.king.framework.util.JsonUtils;

import java.util.List;

public class ProductDetailNewModel {
    private String product_id;
    private String product_name;
    private String product_category;
    private String product_text;
    private String product_tag;
    private String share_url;
    private String top_remind;
    private String contract_yellow_strip;
    private String has_percent;
    private String insurance_extend;
    /**
     * top_area is a plain String here. Unlike relate_product, this class offers no typed view of
     * it, so callers must parse it themselves.
     */
    private String top_area;
    private String revenue_img;
    private String commission_area;
    private String action_bar;
    private String benefit_rate_url;
    /**
     * contract_file_list and the other list-like or block-like fields stay as single strings.
     * Nothing in this class splits or checks them.
     */
    private String contract_file_list;
    private String super_booking;
    /**
     * riskRab and the camelCase fields below are named as they stand. Their accessors mirror those
     * names exactly, mixed case included.
     */
    private String riskRab;

    private String belong;
    private String collect_type;
    private String distributionCompanyInfo;
    private String fund_manager;
    private String product_info_file;
    private String companyId;
    private String companyFinancialDetail;
    private String taikangELicai;
    private String video;
    private String show_type;
    private String relate_product; // 相关产品，ProductDetailMoreModel 的 JSON 数组文本
    /**
     * bjson has only a raw String getter. Unlike relate_product, no parsing happens on read.
     */
    private String bjson; // 保险信息 JSON 文本
    private String image_Type;
    private String btn_text;
    private String btn_tip;

    public String getAction_bar() {
        return action_bar;
    }

    public String getBelong() {
        return belong;
    }

    public String getBenefit_rate_url() {
        return benefit_rate_url;
    }

    public String getCollect_type() {
        return collect_type;
    }

    public String getCommission_area() {
        return commission_area;
    }

    public String getCompanyFinancialDetail() {
        return companyFinancialDetail;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getContract_file_list() {
        return contract_file_list;
    }

    public String getContract_yellow_strip() {
        return contract_yellow_strip;
    }

    public String getDistributionCompanyInfo() {
        return distributionCompanyInfo;
    }

    public String getFund_manager() {
        return fund_manager;
    }

    public String getHas_percent() {
        return has_percent;
    }

    public String getInsurance_extend() {
        return insurance_extend;
    }

    public String getProduct_category() {
        return product_category;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_info_file() {
        return product_info_file;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_tag() {
        return product_tag;
    }

    public String getProduct_text() {
        return product_text;
    }

    public String getRevenue_img() {
        return revenue_img;
    }

    public String getRiskRab() {
        return riskRab;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getSuper_booking() {
        return super_booking;
    }

    public String getTaikangELicai() {
        return taikangELicai;
    }

    public String getTop_area() {
        return top_area;
    }

    public String getTop_remind() {
        return top_remind;
    }

    public String getVideo() {
        return video;
    }

    public void setAction_bar(String action_bar) {
        this.action_bar = action_bar;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public void setBenefit_rate_url(String benefit_rate_url) {
        this.benefit_rate_url = benefit_rate_url;
    }

    public void setCollect_type(String collect_type) {
        this.collect_type = collect_type;
    }

    public void setCommission_area(String commission_area) {
        this.commission_area = commission_area;
    }

    public void setCompanyFinancialDetail(String companyFinancialDetail) {
        this.companyFinancialDetail = companyFinancialDetail;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setContract_file_list(String contract_file_list) {
        this.contract_file_list = contract_file_list;
    }

    public void setContract_yellow_strip(String contract_yellow_strip) {
        this.contract_yellow_strip = contract_yellow_strip;
    }

    public void setDistributionCompanyInfo(String distributionCompanyInfo) {
        this.distributionCompanyInfo = distributionCompanyInfo;
    }

    public void setFund_manager(String fund_manager) {
        this.fund_manager = fund_manager;
    }

    public void setHas_percent(String has_percent) {
        this.has_percent = has_percent;
    }

    public void setInsurance_extend(String insurance_extend) {
        this.insurance_extend = insurance_extend;
    }

    public void setProduct_category(String product_category) {
        this.product_category = product_category;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_info_file(String product_info_file) {
        this.product_info_file = product_info_file;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_tag(String product_tag) {
        this.product_tag = product_tag;
    }

    public void setProduct_text(String product_text) {
        this.product_text = product_text;
    }

    public void setRevenue_img(String revenue_img) {
        this.revenue_img = revenue_img;
    }

    public void setRiskRab(String riskRab) {
        this.riskRab = riskRab;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setSuper_booking(String super_booking) {
        this.super_booking = super_booking;
    }

    public void setTaikangELicai(String taikangELicai) {
        this.taikangELicai = taikangELicai;
    }

    public void setTop_area(String top_area) {
        this.top_area = top_area;
    }

    public void setTop_remind(String top_remind) {
        this.top_remind = top_remind;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getShow_type() {
        return show_type;
    }

    public void setShow_type(String show_type) {
        this.show_type = show_type;
    }

    /**
     * 相关产品列表；无相关产品时为 null
     */
    public List<ProductDetailMoreModel> getRelate_product() {
        // Both null and an empty string yield null, so callers cannot tell "absent" from "blank".
        // A whitespace-only string is not caught here and goes on to the parser.
        if (relate_product == null || relate_product.length() == 0) {
            return null;
        }
        // Parses the stored text on every call and caches nothing. Repeated calls repeat the
        // parse, and each call returns the list that JsonUtils builds for that parse.
        return JsonUtils.fromJsonList(relate_product, ProductDetailMoreModel.class);
    }

    /**
     * Stores the raw text without parsing it, so malformed JSON is not noticed here. It reaches
     * JsonUtils only when getRelate_product runs. The setter takes a String while the getter
     * returns a List, so the two do not form a symmetric JavaBeans pair.
     */
    public void setRelate_product(String relate_product) {
        this.relate_product = relate_product;
    }

    public String getBjson() {
        return bjson;
    }

    public void setBjson(String bjson) {
        this.bjson = bjson;
    }

    /**
     * image_Type keeps its mixed-case name, and the accessor names follow it.
     */
    public String getImage_Type() {
        return image_Type;
    }

    public void setImage_Type(String image_Type) {
        this.image_Type = image_Type;
    }

    public String getBtn_text() {
        return btn_text;
    }

    public void setBtn_text(String btn_text) {
        this.btn_text = btn_text;
    }

    /**
     * btn_text and btn_tip are independent strings. Setting one does not affect the other.
     */
    public String getBtn_tip() {
        return btn_tip;
    }

    public void setBtn_tip(String btn_tip) {
        this.btn_tip = btn_tip;
    }
}
