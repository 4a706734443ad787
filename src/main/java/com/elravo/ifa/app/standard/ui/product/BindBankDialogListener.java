/*
 * On click, opens TradePasswordActivity from the fragment's activity with no extras, unlike
 * BindBankPromptListener, which opens the card-binding screen.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.view.View;

import com.elravo.ifa.app.standard.ui.account.TradePasswordActivity;

/**
 * 提示框“绑定银行卡”：未设交易密码时先设交易密码
 */
class BindBankDialogListener implements View.OnClickListener {

    private final FirstFragment fragment;

    BindBankDialogListener(FirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), TradePasswordActivity.class);
        fragment.startActivity(intent);
    }
}
