/*
 * Describes one node in a trade's progress, holding its name, display label, icon reference and
 * order tip text as strings. All four fields are public, so code may assign them directly instead
 * of using the setters, and nothing here validates or defaults them.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 交易状态节点
 */
public class TradeStateModel {
    public String name;
    public String label;
    public String icon;
    public String orderTips;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getIcon() {
        return icon;
    }

    public String getOrderTips() {
        return orderTips;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setOrderTips(String orderTips) {
        this.orderTips = orderTips;
    }
}
