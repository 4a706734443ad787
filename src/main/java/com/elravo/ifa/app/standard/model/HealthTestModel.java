/*
 * Holds one health-test prompt tied to an insurance product and its health setting, with plain
 * accessors. It does not implement Serializable, so Java serialization of it fails with
 * NotSerializableException.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 健康测试
 */
public class HealthTestModel {
    private String finance_product_id; //保险id
    private String insurance_health_id; //保险设置话术id
    private String name; //话术
    /**
     * tag is a primitive int, so an instance never given a tag reads 0 rather than null.
     */
    private int tag;

    public String getFinance_product_id() {
        return finance_product_id;
    }

    public String getInsurance_health_id() {
        return insurance_health_id;
    }

    public String getName() {
        return name;
    }

    public int getTag() {
        return tag;
    }

    public void setFinance_product_id(String finance_product_id) {
        this.finance_product_id = finance_product_id;
    }

    public void setInsurance_health_id(String insurance_health_id) {
        this.insurance_health_id = insurance_health_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
