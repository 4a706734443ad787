/*
 * Shows a single-button message dialog whose constructors only store the title, message, button
 * text and either a raw click listener or an ActionCallback. show() fills in the views after
 * super.show() has created the layout in onCreate. If a confirmListener is given it replaces the
 * default handler entirely, so it neither runs the callback nor dismisses. Otherwise the button
 * runs the callback and then dismisses. A blank title hides both the title view and the top_line
 * divider.
 */
package com.elravo.king.framework.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.util.ActionCallback;
import com.elravo.king.framework.util.StringUtils;

/**
 * 提示对话框
 */
public class CommonAlertDialog extends AlertDialog {

	private TextView titleView;
	private TextView messageView;
	private Button confirmButton;
	
	/**
	 * Without a callback or listener, the button simply dismisses the dialog.
	 */
	public CommonAlertDialog(Activity activity, String title, String message) {
        super(activity);
        this.title = title;
        this.message = message;
    }

    public CommonAlertDialog(Activity activity, String title,
                                String message, ActionCallback callback) {
        super(activity);
        this.title = title;
        this.message = message;
        this.callback = callback;
    }

	public CommonAlertDialog(Activity activity, String title,
			String message, String confirmText) {
		super(activity);
		this.title = title;
		this.message = message;
		this.confirmText = confirmText;
	}

	public CommonAlertDialog(Activity activity, String title,
			String message, String confirmText, View.OnClickListener confirmListener) {
		super(activity);
		this.title = title;
		this.message = message;
		this.confirmText = confirmText;
		this.confirmListener = confirmListener;
	}
	
	public CommonAlertDialog(Activity activity, String title,
			String message, String confirmText, ActionCallback callback) {
		super(activity);
		this.title = title;
		this.message = message;
		this.confirmText = confirmText;
		this.callback = callback;
	}
	
	/**
	 * This constructor sets no title, so show() always hides the title area; the flag only changes
	 * the message gravity.
	 */
	public CommonAlertDialog(Activity activity, String message, boolean messageLeftAligned) {
        super(activity);

        this.message = message;
        this.messageLeftAligned = messageLeftAligned;
    }

    /**
     * Read only in show(); false keeps the gravity from the layout.
     */
    private boolean messageLeftAligned = false;
	private String title;
	private String message;
	private String confirmText;
	private View.OnClickListener confirmListener;
	private ActionCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_alert_dialog);
		// Blocks the back key; because the dialog is not cancelable, an outside touch does not
		// close it either.
		setCancelable(false);
	}
		
	/**
	 * Views and listeners are rebound on every show() call, so reshowing the same instance picks
	 * up the stored fields again.
	 */
	@Override
	public void show() {
		super.show();
		titleView = (TextView) this.findViewById(R.id.common_alert_dialog_titile_view);
		messageView = (TextView) this.findViewById(R.id.common_alert_dialog_message_view);
		if (messageLeftAligned) {
		    messageView.setGravity(Gravity.LEFT);
		}
		
		confirmButton = (Button) this.findViewById(R.id.common_alert_dialog_confirm_view);
		// A null or empty confirmText keeps the layout's default button label.
		if(!StringUtils.isEmpty(confirmText)){
			confirmButton.setText(confirmText);
		}
		// A caller-supplied listener must dismiss the dialog itself; the callback field is ignored
		// on this path.
		if(confirmListener != null){
			confirmButton.setOnClickListener(confirmListener);			
		}else{
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // The callback runs before dismiss, so it still sees the dialog as showing.
				    if(callback!=null){
				        callback.onAction();
				    }
					dismiss();
				}
			});
		}
		
		// With no title, the divider is hidden too, so the message sits at the top of the dialog.
		if(StringUtils.isNotEmpty(title)){
			titleView.setText(title);			
		}else{
			titleView.setVisibility(View.GONE);
			this.findViewById(R.id.top_line).setVisibility(View.GONE);
		}
		messageView.setText(message);
	}

}
