/*
 * Holds one share-split record, the split date and ratio, as Strings with plain accessors and Java
 * serialization support.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * 基金份额拆分model
 */

public class FundShareNumberModel implements Serializable {


    private String splitdate; //分拆日期
    private String splitproportion; //拆分比例

    /**
     * Has no setter, so through this class it stays "1".
     */
    private String style = "1"; //类型

    public String getSplitdate() {
        return splitdate;
    }

    public String getSplitproportion() {
        return splitproportion;
    }

    public String getStyle() {
        return style;
    }

    public void setSplitdate(String splitdate) {
        this.splitdate = splitdate;
    }

    public void setSplitproportion(String splitproportion) {
        this.splitproportion = splitproportion;
    }
}
