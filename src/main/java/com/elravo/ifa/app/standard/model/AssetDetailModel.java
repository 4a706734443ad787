/*
 * Holds the fields of one asset detail entry as plain strings, along with a static nested
 * SubDetailModel that carries its own icon, name, value, unit, url, target, style and type
 * strings. Every field starts null. Each one is written and read only through its own setter and
 * getter, with no checks, conversion or derived values, so callers can fill an instance and read
 * it back in any order.
 */
package com.elravo.ifa.app.standard.model;

public class AssetDetailModel {


    /**
     * Being a static nested class, it can be created on its own without an AssetDetailModel
     * instance. Its eight String fields are stored and returned unchanged by the accessors below.
     */
    public static class SubDetailModel {
        private String icon;
        private String name;
        private String style;
        private String target;
        private String type;
        private String unit;
        private String url;
        /**
         * The value is kept as text apart from the unit, so any number formatting or joining of
         * value and unit is done by whoever reads these two fields.
         */
        private String value;

        public String getIcon() {
            return this.icon;
        }

        public String getName() {
            return this.name;
        }

        public String getStyle() {
            return this.style;
        }

        public String getTarget() {
            return this.target;
        }

        public String getType() {
            return this.type;
        }

        public String getUnit() {
            return this.unit;
        }

        public String getUrl() {
            return this.url;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Like every setter in this file, it stores the given reference as is, with no null or
         * empty check, so the matching getter returns exactly that value.
         */
        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    private String assetId;
    private String buttonTips;
    private String buttonType;
    /**
     * detail, subDetail and timeLine are each held as a single String, and this class does not
     * parse, split or validate their contents.
     */
    private String detail;
    private String displayCategoryTwo;
    private String displayCategoryTwoName;
    /**
     * endDate is a String rather than a date type, so no format is checked when it is set and no
     * comparison is possible without parsing it elsewhere.
     */
    private String endDate;
    /**
     * pending is text, not a boolean, so callers must compare string contents; it stays null until
     * set.
     */
    private String pending;
    private String productId;
    private String productName;
    private String productShortCode;
    private String subDetail;
    private String timeLine;

    public String getAssetId() {
        return this.assetId;
    }

    public String getButtonTips() {
        return this.buttonTips;
    }

    public String getButtonType() {
        return this.buttonType;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getDisplayCategoryTwo() {
        return this.displayCategoryTwo;
    }

    public String getDisplayCategoryTwoName() {
        return this.displayCategoryTwoName;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public String getPending() {
        return this.pending;
    }

    public String getProductId() {
        return this.productId;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getProductShortCode() {
        return this.productShortCode;
    }

    public String getSubDetail() {
        return this.subDetail;
    }

    public String getTimeLine() {
        return this.timeLine;
    }

    /**
     * Setters for the outer fields do no trimming or validation, so empty strings and null are
     * stored and later returned as given.
     */
    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setButtonTips(String buttonTips) {
        this.buttonTips = buttonTips;
    }

    public void setButtonType(String buttonType) {
        this.buttonType = buttonType;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDisplayCategoryTwo(String displayCategoryTwo) {
        this.displayCategoryTwo = displayCategoryTwo;
    }

    public void setDisplayCategoryTwoName(String displayCategoryTwoName) {
        this.displayCategoryTwoName = displayCategoryTwoName;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setPending(String pending) {
        this.pending = pending;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductShortCode(String productShortCode) {
        this.productShortCode = productShortCode;
    }

    public void setSubDetail(String subDetail) {
        this.subDetail = subDetail;
    }

    public void setTimeLine(String timeLine) {
        this.timeLine = timeLine;
    }
}
