/*
 * Holds one tab as a typeId and typeName string pair, both private and passed unchanged through
 * their getters and setters.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 产品列表标签
 */
public class TabNewModel {
    private String typeId;
    private String typeName;

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
