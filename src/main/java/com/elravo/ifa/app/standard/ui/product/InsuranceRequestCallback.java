/*
 * Inherits all parsing, paging and the choice among messages 3000 to 3004 from
 * ExceptionRequestCallback.
 */
package com.elravo.ifa.app.standard.ui.product;

/**
 * 保险理财产品列表（product.new_product_list）的回调，与私募股权列表的相同
 */
class InsuranceRequestCallback extends ExceptionRequestCallback {

    InsuranceRequestCallback(ProductInsuranceFragment fragment, String url, boolean showProgress, int refreshRule) {
        super(fragment, url, showProgress, refreshRule);
    }
}
