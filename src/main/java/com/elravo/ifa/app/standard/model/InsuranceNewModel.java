/*
 * Holds a reduced insurance detail, clause text and age bounds, using three field names that
 * InsuranceModel also carries, as Strings with plain accessors. The class is not Serializable.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 保险详情页
 */
public class InsuranceNewModel {

    private String clause_and_contract_desc;
    /**
     * Parse before comparing, because as text "9" sorts after "18".
     */
    private String max_age; //最大年龄
    private String min_age; //最小年龄

    public String getClause_and_contract_desc() {
        return clause_and_contract_desc;
    }

    public String getMax_age() {
        return max_age;
    }

    public String getMin_age() {
        return min_age;
    }

    public void setClause_and_contract_desc(String clause_and_contract_desc) {
        this.clause_and_contract_desc = clause_and_contract_desc;
    }

    public void setMax_age(String max_age) {
        this.max_age = max_age;
    }

    public void setMin_age(String min_age) {
        this.min_age = min_age;
    }
}
