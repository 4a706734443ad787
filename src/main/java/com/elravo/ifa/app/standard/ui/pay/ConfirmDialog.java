/*
 * Shows a non-cancelable confirmation dialog with a message, an optional title, and an OK button
 * that runs the caller's click listener. Content views are filled in show, after super.show has
 * created the dialog and its layout. The cancel button and its divider appear only when cancel
 * text is set.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;

/**
 * 自定义通用确认对话框
 */
public class ConfirmDialog extends AlertDialog{

	private View.OnClickListener okListener;

	private String messageText, titleText, okText, cancelText;

	private Button okButton, cancelButton;

	/**
	 * Only read when the message is non-empty; the four-argument constructor sets it from its
	 * argument, and the titled constructor sets it false.
	 */
	private boolean hideTitle = true;

	public ConfirmDialog(Context context, String messageText, View.OnClickListener okListener, boolean hideTitle) {
		super(context);
		this.okListener = okListener;
		this.messageText = messageText;
		this.hideTitle = hideTitle;
	}

	public ConfirmDialog(Context context, String messageText, String titleText, String okText,View.OnClickListener okListener) {
		super(context);
		this.okListener = okListener;
		this.messageText = messageText;
		this.titleText = titleText;
		this.okText = okText;
		this.hideTitle = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_query_stop_dialog);
		// Back presses and outside taps do not close it; only the buttons can.
		setCancelable(false);
	}

	@Override
	public void show() {
		super.show();
		//消息内容
		if(!TextUtils.isEmpty(messageText)){
			((TextView) findViewById(R.id.common_alert_dialog_message_view)).setText(messageText);
			// The title is hidden only when a message is set and hideTitle is true; with an empty
			// message the title stays as laid out.
			if(hideTitle){//隐藏标题
				((TextView) findViewById(R.id.common_alert_dialog_message_title)).setVisibility(View.GONE);
			}
		}
		//标题文字
		if(!TextUtils.isEmpty(titleText)){
			((TextView) findViewById(R.id.common_alert_dialog_message_title)).setText(titleText);
		}
		//确定按钮
		okButton = (Button) findViewById(R.id.common_confirm_dialog_ok_btn);
		// The OK button runs only okListener; closing the dialog for it is left to that listener.
		okButton.setOnClickListener(okListener);
		if(!TextUtils.isEmpty(okText)){
			okButton.setText(okText);
		}
		//取消按钮
		cancelButton = (Button) findViewById(R.id.common_confirm_dialog_cancel_btn);
		// Cancel text shows the button and divider and makes the button dismiss; otherwise both
		// are removed from the layout.
		if(!TextUtils.isEmpty(cancelText)){
			cancelButton.setText(cancelText);
			cancelButton.setVisibility(View.VISIBLE);
			findViewById(R.id.common_confirm_line).setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}else{//隐藏取消按钮
			cancelButton.setVisibility(View.GONE);
			findViewById(R.id.common_confirm_line).setVisibility(View.GONE);
		}

	}



}
