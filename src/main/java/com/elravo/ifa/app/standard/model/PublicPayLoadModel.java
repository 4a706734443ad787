/*
 * Models the data loaded before a fund purchase: fund details, trade states and a list of fee
 * brackets, each pairing an investment amount range with a standard rate and a discounted rate.
 * getRate picks the bracket whose range holds a money amount. getFeeSum and getDiscountFeeSum turn
 * that bracket's two rates into fees, and getSaveSum subtracts one from the other. isDiscount
 * repeats the bracket search by itself and reports whether the two rates differ.
 */
package com.elravo.ifa.app.standard.model;

import java.util.List;
import java.util.regex.Pattern;

public class PublicPayLoadModel {
    private String code;///0,
    private String declareState;///1,// 是否可申请，1:可申请
    private String discountShow;///0,// 1- 显示优惠 0- 不显示优惠
    private String fundCode;///000529,// 基金编码
    private String fundCompany;///景顺长城基金管理有限公司,
    private String fundName;///景顺长城内需增长贰号股票
    private String fundRiskLevel;///4,// 基金风险等级
    private String fundcategoryDesc;///股票型,
    private String maxBankSum;///999999999.00,// 最大银行限额
    private String message;///操作成功！,
    private String minSubAmount;///100.00,// 最小申购金额
    private String ratioShow;///1,
    // 申购费率【金额范围，原始费率，现费率】
    private List<ResponseListSubMapBean> responseListSubMap;
    private String shareType;///0,// 交易方式 0- 证代后台交易  2 -一级交易
    private String subscribeState;///1,// 基金申购状态（0-暂停申购 1-开放申购）
    private String tradeToken;
    /**
     * Returns "0" when declareState is "1", otherwise "1" when subscribeState is "1", otherwise
     * null. declareState is tested first, so when both are "1" the result is "0".
     */
    public String getBuyFlag() {
        if ("1".equals(declareState))
            return "0";
        else if ("1".equals(subscribeState))
            return "1";
        else
            return null;

    }

    public String getCode() {
        return code;
    }

    public String getDeclareState() {
        return declareState;
    }

    /**
     * Follows the same steps as getFeeSum, but reads the bracket's discount text instead of
     * purchaserates, which gives the fee after the discount.
     */
    public double getDiscountFeeSum(double money) {
        ResponseListSubMapBean rate = getRate(money);
        double feesum = 0;
        if (rate != null) {
            if ("2".equals(rate.getRate_flag())) {
                feesum = Double.parseDouble(rate.getDiscount().replace("%", "").replaceAll(" ", "")) / 100 * money;
            } else if ("1".equals(rate.getRate_flag())) {
                feesum = Double.parseDouble(Pattern.compile("[\u4e00-\u9fa5]").matcher(rate.getDiscount()).replaceAll(""));
            }
        }
        return feesum;
    }

    public String getDiscountShow() {
        return discountShow;
    }

    public double getFeeSum(double money) {
        ResponseListSubMapBean rate = getRate(money);
        double feesum = 0;
        if (rate != null) {
            // rate_flag "2" means a percentage: "%" and spaces are removed and the number is
            // applied to money, so "1.5 %" with money 10000 gives 1.5 / 100 * 10000 = 150.
            if ("2".equals(rate.getRate_flag())) {
                feesum = Double
                        .parseDouble(rate.getPurchaserates().replace("%", "").replaceAll(" ", "")) / 100
                        * money;
            } else if ("1".equals(rate.getRate_flag())) {
                feesum = Double.parseDouble(Pattern.compile("[\u4e00-\u9fa5]").matcher(rate.getPurchaserates())
                        .replaceAll(""));
            }
        }
        return feesum;
    }

    public String getFundCode() {
        return fundCode;
    }

    public String getFundCompany() {
        return fundCompany;
    }

    public String getFundName() {
        return fundName;
    }

    public String getFundRiskLevel() {
        return fundRiskLevel;
    }

    public String getFundcategoryDesc() {
        return fundcategoryDesc;
    }

    public String getMaxBankSum() {
        return maxBankSum;
    }

    public String getMessage() {
        return message;
    }

    public String getMinSubAmount() {
        return minSubAmount;
    }

    /**
     * Walks the brackets in list order and returns the first one whose range holds money. A null
     * or empty list, no match, or a bracket whose amount text does not parse gives null.
     */
    public ResponseListSubMapBean getRate(double money) {
        if (responseListSubMap == null)
            return null;
        if (responseListSubMap.size() == 0) {
            return null;
        } else {
            for (ResponseListSubMapBean responselistSubMap : responseListSubMap) {
                try {
                    // CJK ideographs are stripped from investmentAmount and the remaining figures
                    // are multiplied by 10000. After stripping, "100-500" matches money from
                    // 1000000 inclusive up to 5000000 exclusive.
                    String str = Pattern.compile("[\u4e00-\u9fa5]").matcher(responselistSubMap.getInvestmentAmount())
                            .replaceAll("");
                    if (str.contains("-")) {
                        String strs[] = str.split("-");
                        double d1 = Double.parseDouble(strs[0]) * 10000;
                        double d2 = Double.parseDouble(strs[1]) * 10000;
                        if (money >= d1 && money < d2) {
                            return responselistSubMap;
                        }
                    } else if (money >= Double.parseDouble(str) * 10000) {
                        return responselistSubMap;
                    }
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }
    }

    public String getRatioShow() {
        return ratioShow;
    }

    public List<ResponseListSubMapBean> getResponseListSubMap() {
        return responseListSubMap;
    }

    /**
     * Standard fee minus discounted fee for the same money. With purchaserates "1.5%", discount
     * "0.15%" and money 10000 this is 150 - 15 = 135. Each of the two calls looks up the bracket
     * on its own.
     */
    public double getSaveSum(double money) {
        return getFeeSum(money) - getDiscountFeeSum(money);
    }

    public String getShareType() {
        return shareType;
    }

    public String getSubscribeState() {
        return subscribeState;
    }

    public String getTradeToken() {
        return tradeToken;
    }

    /**
     * Uses the same bracket matching as getRate but iterates responseListSubMap directly, so the
     * list must be non-null. It returns true when the matched bracket's discount and purchaserates
     * differ as text, so "0.6%" and "0.60%" count as different. No match, or a parse failure that
     * breaks the loop, leaves the result false.
     */
    public boolean isDiscount(double money) {
        boolean flag = false;
        for (ResponseListSubMapBean responselistSubMap : responseListSubMap) {
            try {
                String str = Pattern.compile("[\u4e00-\u9fa5]").matcher(responselistSubMap.getInvestmentAmount())
                        .replaceAll("");
                if (str.contains("-")) {
                    String strs[] = str.split("-");
                    double d1 = Double.parseDouble(strs[0]) * 10000;
                    double d2 = Double.parseDouble(strs[1]) * 10000;
                    if (money >= d1 && money < d2) {
                        flag = !responselistSubMap.getDiscount().equals(responselistSubMap.getPurchaserates());
                        break;
                    }
                } else if (money >= Double.parseDouble(str) * 10000) {
                    flag = !responselistSubMap.getDiscount().equals(responselistSubMap.getPurchaserates());
                    break;
                }
            } catch (NumberFormatException e) {
                break;
            }
        }
        return flag;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDeclareState(String declareState) {
        this.declareState = declareState;
    }

    public void setDiscountShow(String discountShow) {
        this.discountShow = discountShow;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public void setFundCompany(String fundCompany) {
        this.fundCompany = fundCompany;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    public void setFundRiskLevel(String fundRiskLevel) {
        this.fundRiskLevel = fundRiskLevel;
    }

    public void setFundcategoryDesc(String fundcategoryDesc) {
        this.fundcategoryDesc = fundcategoryDesc;
    }

    public void setMaxBankSum(String maxBankSum) {
        this.maxBankSum = maxBankSum;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMinSubAmount(String minSubAmount) {
        this.minSubAmount = minSubAmount;
    }

    public void setRatioShow(String ratioShow) {
        this.ratioShow = ratioShow;
    }

    public void setResponseListSubMap(List<ResponseListSubMapBean> responseListSubMap) {
        this.responseListSubMap = responseListSubMap;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setSubscribeState(String subscribeState) {
        this.subscribeState = subscribeState;
    }

    public void setTradeToken(String tradeToken) {
        this.tradeToken = tradeToken;
    }

    /**
     * One fee bracket: investmentAmount holds the range text that getRate and isDiscount read,
     * purchaserates and discount hold the standard and discounted rate, and rate_flag selects
     * whether those rates are parsed as a percentage ("2") or a fixed amount ("1").
     */
    public static class ResponseListSubMapBean {
        private String discount;
        private String investmentAmount;
        private String purchaserates;
        private String rate_flag;

        public String getDiscount() {
            return discount;
        }

        public String getInvestmentAmount() {
            return investmentAmount;
        }

        public String getPurchaserates() {
            return purchaserates;
        }

        public String getRate_flag() {
            return rate_flag;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public void setInvestmentAmount(String investmentAmount) {
            this.investmentAmount = investmentAmount;
        }

        public void setPurchaserates(String purchaserates) {
            this.purchaserates = purchaserates;
        }

        public void setRate_flag(String rate_flag) {
            this.rate_flag = rate_flag;
        }

    }
}
