/*
 * Describes one entry of an item list: an int type meant to be one of the TYPE_ constants, display
 * texts for name, status and status detail, two int icon values and a clickable flag. The type is
 * set at construction, but setType can change it later.
 */
package com.elravo.ifa.app.standard.model;

public class ProfessionalCenterItemModel {
    /**
     * The six type codes are distinct ints from 1 to 6; neither the constructor nor setType checks
     * a given value against them.
     */
    public static final int TYPE_FAID = 1;//投资FAID
    public static final int TYPE_RISK = 2;//风险评估
    public static final int TYPE_BANK = 3;//绑定储蓄卡
    public static final int TYPE_ADDRESS = 4;//收货地址
    public static final int TYPE_PROFESSIONAL = 5;//投资者适当性评估报告
    public static final int TYPE_IDCARD = 6;//身份证信息上传

    private int type;
    private String status;
    private String statusDetail;
    private String name;
    private int icon;
    private int icon_hit;

    /**
     * isClickable starts false, so an item is not clickable until setClickable(true) is called.
     */
    private boolean isClickable;

    public ProfessionalCenterItemModel(int type) {
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public int getIcon_hit() {
        return icon_hit;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDetail() {
        return statusDetail;
    }

    public int getType() {
        return type;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setIcon_hit(int icon_hit) {
        this.icon_hit = icon_hit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }

    public void setType(int type) {
        this.type = type;
    }
}
