/*
 * Holds one redemption set-up for a sub-product. The top-level fields are plain strings, and five
 * of them hold JSON array text. The nested bean classes have names that mirror those fields, yet
 * no field here holds a bean, so any conversion from the text happens in calling code. Each bean
 * is a static nested class, so it can be built without an outer instance.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 私募赎回信息。batches、fundCodes、minTreDeem、redemptionType、tradeDates 为 JSON 数组文本
 */
public class PrivateRedeemModel {
    /**
     * Id and display name of the sub-product; both pass unchanged through their accessors.
     */
    private String subProductId;
    private String subProductName;
    /**
     * Raw JSON array text kept as a String, so it can be stored and passed on before any parsing;
     * a malformed value fails only where it is parsed.
     */
    private String batches;
    /**
     * Same as batches: unparsed array text with no check here.
     */
    private String fundCodes;
    /**
     * Keeps this exact spelling, as do getMinTreDeem and setMinTreDeem; renaming any of them
     * breaks the match with its accessors.
     */
    private String minTreDeem;
    private String redemptionType;
    /**
     * Unparsed array text, like the fields above; nothing here checks that it is valid JSON.
     */
    private String tradeDates;

    /**
     * 赎回批次
     */
    public static class BatchesBean {
        /**
         * Batch item with batchid, code and share, all strings; share is not parsed as a number
         * here.
         */
        private String batchid;
        private String code;
        private String share;

        public String getBatchid() {
            return batchid;
        }

        public String getCode() {
            return code;
        }

        public String getShare() {
            return share;
        }

        public void setBatchid(String batchid) {
            this.batchid = batchid;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setShare(String share) {
            this.share = share;
        }
    }

    /**
     * 基金代码
     */
    public static class FundCodesBean {
        /**
         * Wraps a single fund code string.
         */
        private String fundCode;

        public String getFundCode() {
            return fundCode;
        }

        public void setFundCode(String fundCode) {
            this.fundCode = fundCode;
        }
    }

    /**
     * 赎回方式（名称、值、说明）
     */
    public static class MinTreDeemBean {
        /**
         * Three strings stored as given; desc has no length or null check.
         */
        private String name;
        private String value;
        private String desc;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * 赎回类型
     */
    public static class RedemptionTypeBean {
        /**
         * Wraps a single type string.
         */
        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * 赎回交易日（key、显示值）
     */
    public static class TradeDatesBean {
        /**
         * Pairs a key with a display value; both stay strings.
         */
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public String getSubProductId() {
        return subProductId;
    }

    public String getSubProductName() {
        return subProductName;
    }

    public String getBatches() {
        return batches;
    }

    public String getFundCodes() {
        return fundCodes;
    }

    public String getMinTreDeem() {
        return minTreDeem;
    }

    public String getRedemptionType() {
        return redemptionType;
    }

    public String getTradeDates() {
        return tradeDates;
    }

    public void setSubProductId(String subProductId) {
        this.subProductId = subProductId;
    }

    public void setSubProductName(String subProductName) {
        this.subProductName = subProductName;
    }

    /**
     * Replaces only the raw text; no bean is updated, since none is stored.
     */
    public void setBatches(String batches) {
        this.batches = batches;
    }

    public void setFundCodes(String fundCodes) {
        this.fundCodes = fundCodes;
    }

    public void setMinTreDeem(String minTreDeem) {
        this.minTreDeem = minTreDeem;
    }

    public void setRedemptionType(String redemptionType) {
        this.redemptionType = redemptionType;
    }

    public void setTradeDates(String tradeDates) {
        this.tradeDates = tradeDates;
    }
}
