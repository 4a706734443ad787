/*
 * Shows an instruction dialog that touching outside cannot close: the i-know button dismisses it,
 * and the transfer button runs the listener supplied at construction.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;

public class PhoneInstructionDialog extends Dialog {

	private Context context;
	private TextView iKnowButton;
	private TextView transferButton;
	private View.OnClickListener transferListener;

	public PhoneInstructionDialog(Context context, int theme, View.OnClickListener listener) {
		super(context, theme);	
		this.context     = context;
		this.transferListener = listener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_no_instruction_dialog);
		this.setCanceledOnTouchOutside(false);
		iKnowButton = (TextView) findViewById(R.id.i_know);
		iKnowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneInstructionDialog.this.dismiss();
			}
		});

		transferButton = (TextView) findViewById(R.id.transfer_btn);
		// With a null listener the transfer button gets no handler here, and when a listener is
		// given, it decides for itself whether to dismiss, since this class dismisses only through
		// the i-know button.
		if (this.transferListener != null) {
			transferButton.setOnClickListener(this.transferListener);
		}
	}
	
}
