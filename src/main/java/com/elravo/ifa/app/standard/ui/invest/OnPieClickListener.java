/*
 * Single-method callback that hands the tapped slice's InvestPieModel to its listener.
 */
package com.elravo.ifa.app.standard.ui.invest;

import com.elravo.ifa.app.standard.model.InvestPieModel;

/**
 * PinChart 扇形点击回调
 */
public interface OnPieClickListener {
	void onPieClick(InvestPieModel pieModel);
}
