/*
 * On click, opens SettingFinancialActivity from the fragment's activity with one boolean flag set.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Intent;
import android.view.View;

import com.elravo.ifa.app.standard.ui.setting.SettingFinancialActivity;

/**
 * 提示框“去绑定”：绑定理财师
 */
class BindFaDialogListener implements View.OnClickListener {

    private final FirstFragment fragment;

    BindFaDialogListener(FirstFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), SettingFinancialActivity.class);
        // The extra key must match the key read on the receiving side exactly, including its
        // spelling.
        intent.putExtra("new_regisier_agoactivity", true);
        fragment.startActivity(intent);
    }
}
