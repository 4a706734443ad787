/*
 * Carries a product id and a webview name as public strings, which can also be reached through
 * plain getters and setters.
 */
package com.elravo.ifa.app.standard.model;

public class WebviewModel {
    //"productId":"产品id","webviewname":"webview名称"
    public String productId;
    public String webviewname;

    public String getProductId() {
        return productId;
    }

    public String getWebviewname() {
        return webviewname;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setWebviewname(String webviewname) {
        this.webviewname = webviewname;
    }
}
