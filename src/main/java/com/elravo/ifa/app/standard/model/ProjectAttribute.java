/*
 * Holds one attribute as strings plus a flag. name, url and v1_8 are public, while value and type
 * are private, and the two rich-text methods build display text from value on each call with no
 * caching.
 */
package com.elravo.ifa.app.standard.model;

import android.text.Html;
import android.text.TextUtils;
import java.io.Serializable;

/**
 * 项目属性（名称、值）。value 可带 HTML 标记，由 getRichText 显示；type 为 "urlText" 时值为链接文字，url 为链接；v1_8 由界面设置，表示顶部固定样式
 */
public class ProjectAttribute implements Serializable {
    public String name;
    private String value;
    private String type;
    public String url;
    public boolean v1_8;

    /**
     * 带格式的值：value 按 HTML 解析，空值显示 "--"
     */
    public CharSequence getRichText() {
        // TextUtils.isEmpty treats null and the empty string alike, so both show the placeholder;
        // for example, a value of <b>5%</b> becomes a Spanned that shows 5% in bold.
        return TextUtils.isEmpty(value) ? "--" : Html.fromHtml(value);
    }

    /**
     * rich 为 true 时同 getRichText，否则为原始值
     */
    public CharSequence getRichValueAndText(boolean rich) {
        // With rich false, a null value is returned as null, with no placeholder.
        return rich ? getRichText() : value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
