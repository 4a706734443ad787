/*
 * Reuses BindBankPromptListener unchanged, so it opens the same card-binding screen with the same
 * extra.
 */
package com.elravo.ifa.app.standard.ui.product;

/**
 * 提示框“绑定银行卡”：换卡未完成时重新绑卡，与未绑卡时去绑卡相同
 */
class BindCardDialogListener extends BindBankPromptListener {

    BindCardDialogListener(FirstFragment fragment) {
        super(fragment);
    }
}
