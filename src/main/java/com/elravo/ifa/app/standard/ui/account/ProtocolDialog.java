/*
 * Shows a dialog with two tappable protocol text items, both routed to the single listener passed
 * in, which tells them apart by view id; touching outside the dialog cancels it.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;

public class ProtocolDialog extends Dialog {
	private View.OnClickListener clickListener;
	private TextView p1;
	private TextView p2;

	public ProtocolDialog(Context context, int theme, View.OnClickListener clkListener) {
		super(context, theme);
		this.clickListener = clkListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_card_protocol_dialog);

		p1 = (TextView) findViewById(R.id.p1);
		p2 = (TextView) findViewById(R.id.p2);

		// A null listener leaves both items without a click handler.
		p1.setOnClickListener(clickListener);
		p2.setOnClickListener(clickListener);

		setCanceledOnTouchOutside(true);
	}
}
