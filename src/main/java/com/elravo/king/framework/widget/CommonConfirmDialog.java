/*
 * Shows a two-button confirm dialog that neither the back key nor an outside touch can cancel. The
 * constructors choose between a caller-supplied cancel listener and a right-style layout, and
 * onCreate reads that choice when it sets the content view. show() runs after super.show() has
 * created the views. It applies the optional button texts, attaches the OK listener as given, and
 * falls back to a plain dismiss for cancel. A null or empty title hides the title view and the
 * divider line.
 */
package com.elravo.king.framework.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.util.StringUtils;

/**
 * 确定|取消 对话框
 */
public class CommonConfirmDialog extends AlertDialog {

	private TextView titleView;
	private TextView messageView;
	private Button okButton;
	private Button cancelButton;
	private LinearLayout topLine;
	/**
	 * Consulted only in onCreate to pick the layout; both layouts must provide every view id that
	 * show() looks up.
	 */
	private boolean rightStyle = false;

	public CommonConfirmDialog(Activity activity, String title,
			String message, String okText, String cancelText,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		super(activity);
		this.title = title;
		this.message = message;
		this.okText = okText;
		this.cancelText = cancelText;
		this.okListener = okListener;
		this.cancelListener = cancelListener;
	}

	/**
	 * Takes no cancel listener, so the cancel button always uses the default dismiss handler.
	 */
	public CommonConfirmDialog(Activity activity, String title,
			String message, String okText, String cancelText,
			View.OnClickListener okListener, boolean rightStyle) {
		super(activity);
		this.title = title;
		this.message = message;
		this.okText = okText;
		this.cancelText = cancelText;
		this.okListener = okListener;
		this.rightStyle = rightStyle;
	}

	private String title;
	private String message;
	private String okText;
	private String cancelText;
	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (rightStyle) {
			setContentView(R.layout.common_confirm_right_dialog);
		} else {
			setContentView(R.layout.common_confirm_dialog);
		}
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();
		titleView = (TextView) this
				.findViewById(R.id.common_alert_dialog_titile_view);
		// Cast to LinearLayout, so top_line must be that type in both layouts.
		topLine = (LinearLayout) this.findViewById(R.id.top_line);
		messageView = (TextView) this
				.findViewById(R.id.common_alert_dialog_message_view);

		okButton = (Button) this
				.findViewById(R.id.common_confirm_dialog_ok_btn);
		cancelButton = (Button) this
				.findViewById(R.id.common_confirm_dialog_cancel_btn);
		// Null or empty texts keep the labels defined in the layout.
		if (!StringUtils.isEmpty(okText)) {
			okButton.setText(okText);
		}
		if (!StringUtils.isEmpty(cancelText)) {
			cancelButton.setText(cancelText);
		}
		// Set as given: the OK button does not dismiss on its own, and a null listener leaves it
		// without a handler.
		okButton.setOnClickListener(okListener);
		if (cancelListener != null) {
			cancelButton.setOnClickListener(cancelListener);
		} else {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		// Only null and "" hide the title; a title of spaces is still shown.
		if (title != null && !"".equals(title)) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
			topLine.setVisibility(View.GONE);
		}
		messageView.setText(message);
	}

}
