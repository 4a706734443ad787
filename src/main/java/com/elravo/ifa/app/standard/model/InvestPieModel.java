/*
 * Holds one entry for an investment pie chart: a sweep angle for drawing its sector, plus the
 * amount, share, name, color and profit texts of the item it stands for. Its fields are public and
 * also have accessors, so either route works on the same state. The type field picks one of three
 * kinds given by the static constants and defaults to type_item; it has no accessor and is set
 * directly.
 */
package com.elravo.ifa.app.standard.model;

public class InvestPieModel {
    /**
     * A float that reads 0.0f after the no-argument constructor and the given angle after the
     * one-argument constructor.
     */
    public float investSweepAngle;//扇形旋转角度
    public static final int type_ratio = 1;
    public static final int type_network = 2;
    public static final int type_item = 3;

    // detail item
    public String sum;
    public String sumval;
    public String proportion;
    public String assetType;
    public String displayCategory;
    /**
     * Defaults to the given hex color text, so an entry never assigned a color still carries one;
     * setColor(null) removes that default.
     */
    public String color = "#f86d6d";
    public String name;
    public int type = type_item;
    public String profit;
    public String profitStyle;

    public InvestPieModel() {

    }

    public InvestPieModel(float investSweepAngle) {
        this.investSweepAngle = investSweepAngle;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getColor() {
        return color;
    }

    public String getDisplayCategory() {
        return displayCategory;
    }

    public float getInvestSweepAngle() {
        return investSweepAngle;
    }

    public String getName() {
        return name;
    }

    public String getProfit() {
        return profit;
    }

    public String getProfitStyle() {
        return profitStyle;
    }

    public String getProportion() {
        return proportion;
    }

    public String getSum() {
        return sum;
    }

    public String getSumval() {
        return sumval;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDisplayCategory(String displayCategory) {
        this.displayCategory = displayCategory;
    }

    public void setInvestSweepAngle(float investSweepAngle) {
        this.investSweepAngle = investSweepAngle;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public void setProfitStyle(String profitStyle) {
        this.profitStyle = profitStyle;
    }

    public void setProportion(String proportion) {
        this.proportion = proportion;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public void setSumval(String sumval) {
        this.sumval = sumval;
    }
}
