/*
 * Single-method callback that receives a view when a list's next page should load.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.view.View;

public interface OnListLoadNextPageListener {
	
	void onLoadNextPage(View view);
	
}
