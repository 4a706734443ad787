/*
 * Holds one relation entry as code, name and gender strings. code and name are public as well as
 * exposed through accessors, while gender is private and reached only by getGender and setGender.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 投保关系（编码、名称、性别）
 */
public class PolicyRelationShip {
    public String code;
    public String name;
    private String gender;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
