/*
 * Builds fixed page addresses by appending paths to the web address, and the captcha address by
 * appending to the API address. Every field stays null until AppConfig calls init.
 */
package com.elravo.ifa.app.standard;

/**
 * 协议、帮助等H5页面地址及图形验证码地址，由 AppConfig.init 按服务器地址设置。
 */
public class AppConfig2 {

    /** 平台服务协议 */
    public static String SERVICE_AGREEMENT_URL;
    /** 客户须知 */
    public static String CUSTOMER_NOTICE_URL;
    /** 网络服务使用协议 */
    public static String NETWORK_SERVICE_AGREEMENT_URL;
    /** 委托代扣授权书 */
    public static String withholdingAgreementUrl;
    /** 合格投资者认定 */
    public static String investorProtocolUrl;
    /** 帮助中心 / 关于我们 / 支付帮助 */
    public static String helpCenterUrl;
    public static String aboutUsUrl;
    public static String payHelpUrl;
    /** 图形验证码，调用方直接拼接 kgw_t=...&kgw_sign=...&kgw_sid=... */
    public static String captchaUrl;

    /**
     * Package-private, so only classes in this package, such as AppConfig, can reset the
     * addresses; each call overwrites all nine fields.
     */
    static void init(String webUrl, String apiBaseUrl) {
        SERVICE_AGREEMENT_URL = webUrl + "/h5/service_agreement.html";
        CUSTOMER_NOTICE_URL = webUrl + "/h5/customer_notice.html";
        NETWORK_SERVICE_AGREEMENT_URL = webUrl + "/h5/network_service_agreement.html";
        withholdingAgreementUrl = webUrl + "/h5/withholding_agreement.html";
        investorProtocolUrl = webUrl + "/h5/investor_protocol.html";
        helpCenterUrl = webUrl + "/h5/help.html";
        aboutUsUrl = webUrl + "/h5/about_us.html";
        payHelpUrl = webUrl + "/h5/pay_help.html";
        captchaUrl = apiBaseUrl + "/captcha/image?";
    }
}
