/*
 * Bean for one trade's detail data with forty-nine string fields. Seven are private and reachable
 * only through their getters and setters: agreement_signed, agreement_signed_product,
 * agreement_signed_risk, contract_yellow_strip, distributionCompanyInfo, insurance_notice and
 * revisitDescription. The other forty-two are public and can be read or written directly or
 * through accessors, which touch the same field. No accessor converts, trims or defaults a value.
 * Every field is null until set and keeps whatever text it is given, including empty strings.
 */
package com.elravo.ifa.app.standard.model;

public class TradeDetailModel {
    /**
     * actionState, orderStatus and status are separate strings with no enum or cross-check, so
     * nothing here keeps them consistent; callers compare the string values themselves.
     */
    public String actionState;
    public String agreement;
    /**
     * Private, like the two agreement_signed fields below. Code outside this class must use
     * getAgreement_signed and setAgreement_signed to reach it.
     */
    private String agreement_signed;
    /**
     * agreement_signed_product and agreement_signed_risk are set separately from agreement_signed;
     * nothing derives one from the others.
     */
    private String agreement_signed_product;
    private String agreement_signed_risk;
    /**
     * agreement_url and productUrl are plain strings; nothing here validates them or builds a link
     * from them.
     */
    public String agreement_url;
    /**
     * amount is text and sits next to its separate display string amountDesc. Neither is parsed,
     * so a value like "1,000.00" survives exactly as written.
     */
    public String amount;
    public String amountDesc;
    public String assetId;
    public String banner;
    /**
     * callDeadline and callPhase are independent strings; no ordering or date logic ties them
     * together here.
     */
    public String callDeadline;
    public String callPhase;
    public String collect_type;
    /**
     * One of the seven private fields. Renaming it means updating only its accessor pair, whereas
     * renaming a public field also breaks every caller that touches it directly.
     */
    private String contract_yellow_strip;
    /**
     * currentTime, expireTime, finishTime, ifaSaleStartTime and ifaSaleEndTime are all raw
     * strings. Any comparison, such as whether currentTime falls between the two sale times, needs
     * parsing into a shared format chosen by the caller.
     */
    public String currentTime;
    public String detail;
    /**
     * Private; reached only through getDistributionCompanyInfo and setDistributionCompanyInfo.
     */
    private String distributionCompanyInfo;
    public String expireTime;
    public String finishTime;
    /**
     * fundCode and fundName are stored separately, with no lookup between them.
     */
    public String fundCode;
    public String fundName;
    public String ifaSaleEndTime;
    public String ifaSaleStartTime;
    /**
     * Private; reached only through its accessor pair.
     */
    private String insurance_notice;
    /**
     * invoiceId and invoiceType are set independently, so a type may be present with no id, or an
     * id with no type.
     */
    public String invoiceId;
    public String invoiceType;
    /**
     * isFirstInvest and isSuperSubProduct are flags kept as strings, not booleans. A test must
     * compare against the exact text the caller expects and treat null as a separate case.
     */
    public String isFirstInvest;
    public String isSuperSubProduct;
    public String keepName;
    public String lineBank;
    public String orderSource;
    public String orderStatus;
    /**
     * payConfirmDetail, payDuration and payTips are free text; payDuration is not stored as a
     * number here.
     */
    public String payConfirmDetail;
    public String payDuration;
    public String payTips;
    public String productId;
    public String productListName;
    public String productUrl;
    public String product_category;
    /**
     * Private; reached only through getRevisitDescription and setRevisitDescription.
     */
    private String revisitDescription;
    /**
     * risk_level is a string with no range check. Comparing levels numerically needs parsing,
     * since "10" sorts before "9" as text.
     */
    public String risk_level;
    public String secondaryCategory;
    public String status;
    /**
     * transactionId, like every id field here, may be null; nothing requires it to be set before
     * other fields are read.
     */
    public String transactionId;
    public String transactionType;
    /**
     * transferDetail, withdrawInfo and withdrawTips hold text as received; no structure is imposed
     * on them.
     */
    public String transferDetail;
    public String typeContract;
    public String withdrawInfo;
    public String withdrawTips;

    /**
     * Each getter below returns its field directly, with no placeholder like RiskRab's "--", so
     * null reaches the caller.
     */
    public String getActionState() {
        return this.actionState;
    }

    public String getAgreement() {
        return this.agreement;
    }

    public String getAgreement_signed() {
        return this.agreement_signed;
    }

    public String getAgreement_signed_product() {
        return this.agreement_signed_product;
    }

    public String getAgreement_signed_risk() {
        return this.agreement_signed_risk;
    }

    public String getAgreement_url() {
        return this.agreement_url;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getAmountDesc() {
        return this.amountDesc;
    }

    public String getAssetId() {
        return this.assetId;
    }

    public String getBanner() {
        return this.banner;
    }

    public String getCallDeadline() {
        return this.callDeadline;
    }

    public String getCallPhase() {
        return this.callPhase;
    }

    public String getCollect_type() {
        return this.collect_type;
    }

    public String getContract_yellow_strip() {
        return this.contract_yellow_strip;
    }

    public String getCurrentTime() {
        return this.currentTime;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getDistributionCompanyInfo() {
        return this.distributionCompanyInfo;
    }

    public String getExpireTime() {
        return this.expireTime;
    }

    public String getFinishTime() {
        return this.finishTime;
    }

    public String getFundCode() {
        return this.fundCode;
    }

    public String getFundName() {
        return this.fundName;
    }

    public String getIfaSaleEndTime() {
        return this.ifaSaleEndTime;
    }

    public String getIfaSaleStartTime() {
        return this.ifaSaleStartTime;
    }

    public String getInsurance_notice() {
        return this.insurance_notice;
    }

    public String getInvoiceId() {
        return this.invoiceId;
    }

    public String getInvoiceType() {
        return this.invoiceType;
    }

    public String getIsFirstInvest() {
        return this.isFirstInvest;
    }

    public String getIsSuperSubProduct() {
        return this.isSuperSubProduct;
    }

    public String getKeepName() {
        return this.keepName;
    }

    public String getLineBank() {
        return this.lineBank;
    }

    public String getOrderSource() {
        return this.orderSource;
    }

    public String getOrderStatus() {
        return this.orderStatus;
    }

    public String getPayConfirmDetail() {
        return this.payConfirmDetail;
    }

    public String getPayDuration() {
        return this.payDuration;
    }

    public String getPayTips() {
        return this.payTips;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getProductListName() {
        return this.productListName;
    }

    public String getProductUrl() {
        return this.productUrl;
    }

    public String getProduct_category() {
        return this.product_category;
    }

    public String getRevisitDescription() {
        return this.revisitDescription;
    }

    public String getRisk_level() {
        return this.risk_level;
    }

    public String getSecondaryCategory() {
        return this.secondaryCategory;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getTransactionType() {
        return this.transactionType;
    }

    public String getTransferDetail() {
        return this.transferDetail;
    }

    public String getTypeContract() {
        return this.typeContract;
    }

    public String getWithdrawInfo() {
        return this.withdrawInfo;
    }

    public String getWithdrawTips() {
        return this.withdrawTips;
    }

    /**
     * Each setter below assigns its argument as is, overwriting any earlier value, including with
     * null.
     */
    public void setActionState(String actionState) {
        this.actionState = actionState;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public void setAgreement_signed(String agreement_signed) {
        this.agreement_signed = agreement_signed;
    }

    public void setAgreement_signed_product(String agreement_signed_product) {
        this.agreement_signed_product = agreement_signed_product;
    }

    public void setAgreement_signed_risk(String agreement_signed_risk) {
        this.agreement_signed_risk = agreement_signed_risk;
    }

    public void setAgreement_url(String agreement_url) {
        this.agreement_url = agreement_url;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmountDesc(String amountDesc) {
        this.amountDesc = amountDesc;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setCallDeadline(String callDeadline) {
        this.callDeadline = callDeadline;
    }

    public void setCallPhase(String callPhase) {
        this.callPhase = callPhase;
    }

    public void setCollect_type(String collect_type) {
        this.collect_type = collect_type;
    }

    public void setContract_yellow_strip(String contract_yellow_strip) {
        this.contract_yellow_strip = contract_yellow_strip;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDistributionCompanyInfo(String distributionCompanyInfo) {
        this.distributionCompanyInfo = distributionCompanyInfo;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    public void setIfaSaleEndTime(String ifaSaleEndTime) {
        this.ifaSaleEndTime = ifaSaleEndTime;
    }

    public void setIfaSaleStartTime(String ifaSaleStartTime) {
        this.ifaSaleStartTime = ifaSaleStartTime;
    }

    public void setInsurance_notice(String insurance_notice) {
        this.insurance_notice = insurance_notice;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setIsFirstInvest(String isFirstInvest) {
        this.isFirstInvest = isFirstInvest;
    }

    public void setIsSuperSubProduct(String isSuperSubProduct) {
        this.isSuperSubProduct = isSuperSubProduct;
    }

    public void setKeepName(String keepName) {
        this.keepName = keepName;
    }

    public void setLineBank(String lineBank) {
        this.lineBank = lineBank;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPayConfirmDetail(String payConfirmDetail) {
        this.payConfirmDetail = payConfirmDetail;
    }

    public void setPayDuration(String payDuration) {
        this.payDuration = payDuration;
    }

    public void setPayTips(String payTips) {
        this.payTips = payTips;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductListName(String productListName) {
        this.productListName = productListName;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public void setProduct_category(String product_category) {
        this.product_category = product_category;
    }

    public void setRevisitDescription(String revisitDescription) {
        this.revisitDescription = revisitDescription;
    }

    public void setRisk_level(String risk_level) {
        this.risk_level = risk_level;
    }

    public void setSecondaryCategory(String secondaryCategory) {
        this.secondaryCategory = secondaryCategory;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setTransferDetail(String transferDetail) {
        this.transferDetail = transferDetail;
    }

    public void setTypeContract(String typeContract) {
        this.typeContract = typeContract;
    }

    public void setWithdrawInfo(String withdrawInfo) {
        this.withdrawInfo = withdrawInfo;
    }

    public void setWithdrawTips(String withdrawTips) {
        this.withdrawTips = withdrawTips;
    }
}
