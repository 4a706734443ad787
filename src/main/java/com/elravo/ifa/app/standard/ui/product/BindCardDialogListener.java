package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.view.View;

import com.elravo.ifa.app.standard.ui.account.BindCardActivity;

/**
 * 提示框“绑定银行卡”：换卡未完成时重新绑卡
 */
class BindCardDialogListener implements View.OnClickListener {

    private final FirstFragment fragment;

    BindCardDialogListener(FirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), BindCardActivity.class);
        intent.putExtra("pageStyleTag", 2);
        fragment.startActivity(intent);
    }
}
