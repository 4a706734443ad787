/*
 * Holds a province id and name as pid and pname strings; the accessors keep those short names as
 * getPid and getPname.
 */
package com.elravo.ifa.app.standard.model;

/**
 * 省份（编号、名称）
 */
public class ProvinceModel {
    private String pid;
    private String pname;

    public String getPid() {
        return pid;
    }

    public String getPname() {
        return pname;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }
}
