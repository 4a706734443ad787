/*
 * Sets the title and page name of the huge-redemption screen to "巨额赎回" on creation and then calls
 * checkUpdate.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.os.Bundle;

import com.elravo.king.framework.app.BaseHeadActivity;

/**
 * 如遇巨额赎回
 */
public class InvestRedeemHugeActivity extends BaseHeadActivity {
	
	private void checkUpdate(){
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("巨额赎回");
		setPageName("巨额赎回");
		checkUpdate();
	}
}
