/*
 * Mutable contract item holding a name, an icon, a time and a status description, all as text,
 * filled through setters without any checks.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 资管合同项
 */
public class AssetManagementContractItemModel {
    private String name;
    private String icon;
    /**
     * Kept as text; no date parsing or formatting happens here.
     */
    private String dateTime;
    private String statusDesc;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }
}
