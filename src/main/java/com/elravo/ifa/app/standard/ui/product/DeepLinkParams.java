/*
 * Turns a deep-link Uri into plain strings: the host, a main value and, for some hosts, a title
 * and a type. parse compares the host against a fixed set of names and reads the query parameter
 * tied to that host into value; the one bridge-message host instead cuts the message out of the
 * raw link text and URL-decodes it. Callers call parse once and then read the public fields or
 * getters. Any exception is printed and swallowed, so fields set before the failure keep their new
 * values and the rest keep their old ones.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.net.Uri;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * DeepLink参数
 *
 */
public class DeepLinkParams implements Serializable {

    /**
     * 链接的host，决定其余字段从哪些参数中读取
     */
    public String host = "";
    
    /**
     * Main payload picked by host, such as an id or a url; it becomes null when the expected query
     * parameter is missing, because getQueryParameter returns null then.
     */
    public String value = "";
    
    public String title = "";

    /**
     * Only the "web" host sets this field; every other host leaves it as it was.
     */
    public String type = "";
    
    public DeepLinkParams() {

    }

    public String getValue() {
        return value;
    }

    /**
     * An unknown or null host matches no branch, so value and title stay as they were: empty
     * strings on a fresh instance.
     */
    public void parse(Uri uri) {

        try {
            host = uri.getHost();
            if ("home".equals(host)) {
                value = uri.getQueryParameter("page");
                title = uri.getQueryParameter("pageTag");
            } else if ("orderdetail".equals(host)) {// 订单详情
                value = uri.getQueryParameter("orderid");
            } else if ("prddetail".equals(host)) {// 产品详情
                value = uri.getQueryParameter("pid");
            } else if ("transdetail".equals(host)) {
                value = uri.getQueryParameter("tid");
            } else if ("clientdetail".equals(host)) {// 客户详情
                value = uri.getQueryParameter("cid");
            } else if ("__WVJB_QUEUE_MESSAGE__".equals(host)) {
                // Both bridge-message branches read the raw string rather than the parsed query,
                // so everything after "message=" ends up in value, later parameters included.
                if (uri.toString().contains("message=") && uri.toString().contains("type")) {
                    int index = uri.toString().indexOf("message=");
                    if (index > 0) {
                        try {
                            value = URLDecoder.decode((uri.toString().substring(index + 8)), "utf-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (uri.toString().contains("&title=")) {
                        title = uri.getQueryParameter("title");
                    }
                }else  if (uri.toString().contains("message=") && uri.toString().contains("nativeWebShare")) {
                    int index = uri.toString().indexOf("message=");
                    if (index > 0) {
                        try {
                            value = URLDecoder.decode((uri.toString().substring(index + 8)), "utf-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // A link with neither marker falls back to the normal decoded query parameter.
                    value = uri.getQueryParameter("message");
                }
            } else if ("openUrl".equals(host)) {
                value = uri.getQueryParameter("url");
            } else if ("openPdf".equals(host)) {
                value = uri.getQueryParameter("url");
                title = uri.getQueryParameter("dataName");
            } else if ("pdf".equals(host)) {
                if (uri.toString().contains("token=")) {
                    // The token is joined back onto the url as an extra parameter. With url
                    // "a?b=1" and token "t", value becomes "a?b=1&token=t".
                    value = uri.getQueryParameter("url") + "&token=" + uri.getQueryParameter("token");
                    title = uri.getQueryParameter("title");
                } else {
                    value = uri.getQueryParameter("url");
                    title = uri.getQueryParameter("title");
                }
                
            } else if ("web".equals(host)) {
                value = uri.getQueryParameter("url");
                title = uri.getQueryParameter("title");
                type = uri.getQueryParameter("type");
            }else if("secdetail".equals(host)){
            	value = uri.getQueryParameter("url");
            }else if("cashtreasure".equals(host)){
            	value = uri.getQueryParameter("pid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    public String getTitle() {
        return title;
    }
    
}
