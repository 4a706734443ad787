/*
 * Inherits every row binding from ExceptionAdapterCallback; only the constructor's fragment type
 * differs.
 */
package com.elravo.ifa.app.standard.ui.product;

/**
 * 保险理财产品列表的一行，与私募股权列表的相同：名称和前三项说明
 */
class InsuranceAdapterCallback extends ExceptionAdapterCallback {

    InsuranceAdapterCallback(ProductInsuranceFragment fragment) {
        super(fragment);
    }
}
