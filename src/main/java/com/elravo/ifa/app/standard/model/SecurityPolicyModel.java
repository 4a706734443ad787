/*
 * Serializable record of twenty public string fields that callers fill and read directly, with no
 * accessors, defaults or validation. Every field starts null. Numeric-looking values such as
 * amount, salary, tall and weight are kept as text.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

public class SecurityPolicyModel implements Serializable {
    public String address;
    public String amount;
    public String bankId;
    public String bankName;
    public String bankNum;
    public String birthday;
    public String cityCode;
    public String compaign;
    public String email;
    public String idcardType;
    public String notice;
    public String productId;
    public String provinceCode;
    public String relationCode;
    public String relationID;
    public String relationName;
    public String salary;
    public String sex;
    public String tall;
    public String weight;
}
