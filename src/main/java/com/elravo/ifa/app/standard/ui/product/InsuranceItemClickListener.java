/*
 * Inherits click handling from ExceptionItemClickListener; the constructor only narrows the
 * fragment type.
 */
package com.elravo.ifa.app.standard.ui.product;

/**
 * 点击保险理财产品，进入产品详情，与私募股权列表的相同
 */
class InsuranceItemClickListener extends ExceptionItemClickListener {

    InsuranceItemClickListener(ProductInsuranceFragment fragment) {
        super(fragment);
    }
}
