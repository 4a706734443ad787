/*
 * Shows a bottom-anchored trade password sheet with an optional amount and unit row, and hands the
 * entered password to a PayPasswordDialog.PasswordConfirmListener. onCreate inflates the layout
 * and records the screen height. It then looks up views and wires listeners, in that order,
 * because the listeners use the looked-up views. A global layout listener pads the bottom
 * container by the height the soft keyboard hides, using the screen height and status bar offset
 * kept in fields. show stretches the window to the full display width at the bottom and raises the
 * keyboard after a short delay.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.account.ForgetPayPasswordAActivity;
import com.elravo.king.framework.util.StringUtils;

import java.lang.reflect.Field;

/**
 * 交易密码输入框
 */
public class BottomPasswordDialog extends Dialog {
    /**
     * When 0, initViews hides the info block; any other value leaves it as laid out.
     */
    private final int infoMode;//	0 为不展示详情

    private LinearLayout bottomLayout;
    private TextView forgetView;
    private ImageView clearView;
    private TextView payButton;
    private EditText passwordEdit;

    private TextView amountView;
    private TextView unitView;

    Activity ownerActivity;
    private PayPasswordDialog.PasswordConfirmListener listener;

    private String amountTextValue;
    private String unitTextValue;

    /**
     * Display height captured in onCreate; the layout listener compares the visible frame against
     * it to find how much the keyboard covers.
     */
    private int screenHeight;
    /**
     * Status bar height in pixels, subtracted from the hidden height before it becomes bottom
     * padding.
     */
    private int statusBarOffset;

    /**
     * Same as the full constructor with no amount or unit text, so both of those views end up
     * hidden.
     */
    public BottomPasswordDialog(Activity activity, PayPasswordDialog.PasswordConfirmListener listener, int infoMode) {
        this(activity, null, null, listener, infoMode);
    }

    public BottomPasswordDialog(Activity activity, String text, String unitText, PayPasswordDialog.PasswordConfirmListener listener, int infoMode) {
        super(activity, R.style.SuperDialog);
        ownerActivity = activity;
        this.listener = listener;
        this.amountTextValue = text;
        this.unitTextValue = unitText;
        this.infoMode = infoMode;
    }

    private void initViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.rl_bottom);
        passwordEdit = (EditText) findViewById(R.id.p_et_password);
        clearView = (ImageView) findViewById(R.id.p_iv_delete);
        amountView = (TextView) findViewById(R.id.p_tv_sum);
        unitView = (TextView) findViewById(R.id.p_tv_unit);
        payButton = (TextView) findViewById(R.id.p_tv_pay);
        forgetView = (TextView) findViewById(R.id.p_tv_forget_pwd);

        // Empty unit or amount text hides its view rather than showing a blank label.
        if (StringUtils.isNotEmpty(unitTextValue)) {
            unitView.setText(unitTextValue);
        } else {
            unitView.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(amountTextValue)) {
            amountView.setText(amountTextValue);
        } else {
            amountView.setVisibility(View.GONE);
        }

        if (infoMode == 0) findViewById(R.id.ll_info).setVisibility(View.GONE);

        //根据软键盘高度调整底部边距
        bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                bottomLayout.getWindowVisibleDisplayFrame(r);
                // The visible frame shrinks by the keyboard's height, so screen height minus it is
                // the covered area plus the status bar.
                int visibleHeight = r.bottom - r.top;
                int heightDifference = screenHeight - visibleHeight;
                if (heightDifference > 100) {//超过100像素算是有软键盘
                    statusBarOffset = 0;
                }
                try {
                    // Reads the platform status bar height by finding its resource id in the
                    // internal dimension class and resolving it against the owner activity's
                    // resources; if any step throws, the trace is printed and the offset keeps its
                    // earlier value.
                    Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                    Object obj = clazz.newInstance();
                    Field field = clazz.getField("status_bar_height");
                    int temp = Integer.parseInt(field.get(obj).toString());
                    statusBarOffset = ownerActivity.getResources().getDimensionPixelSize(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: screen 1920, visible frame from 60 to 1060 and offset 60 give a
                // difference of 920 and a bottom padding of 860; with no keyboard the frame runs
                // from 60 to 1920, the difference is 60 and the padding is 0.
                heightDifference = heightDifference - statusBarOffset;
                findViewById(R.id.rl_bottom).setPadding(0, 0, 0, heightDifference);
            }
        });
    }

    private void bindListeners() {
        // The delete icon closes the whole dialog rather than clearing the field.
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//确认付款
                // With no listener the button does nothing and the dialog stays open; otherwise
                // the dialog closes first, then the trimmed text goes to the listener.
                if (listener != null) {
                    dismiss();
                    listener.onPasswordConfirmed(passwordEdit.getText().toString().trim());
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Confirm is enabled only from the sixth character on: 5 characters leave it
                // disabled, 6 enable it.
                if (!StringUtils.isEmpty(charSequence.toString()) && charSequence.length() >= 6) {
                    payButton.setEnabled(true);
                } else {
                    payButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before opening the reset screen from the owner activity, so the sheet
                // is gone when the user returns.
                dismiss();
                Intent intent = new Intent(getContext(), ForgetPayPasswordAActivity.class);
                ownerActivity.startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_activity_bottom_private);
        // Must be set before the layout listener added in initViews can fire.
        screenHeight = ownerActivity.getWindowManager().getDefaultDisplay().getHeight();

        // initViews comes first because bindListeners attaches to the views it finds.
        initViews();
        bindListeners();
    }

    @Override
    public void show() {
        super.show();
        // Window attributes are changed after super.show so they apply to the window now showing;
        // the width becomes the display's full width.
        Display m = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = m.getWidth();
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.BOTTOM);

        // A single 100 ms countdown whose only work is in onFinish, which focuses the field and
        // asks the input method to show the keyboard once the dialog window is up.
        new CountDownTimer(100, 100) {
            @Override
            public void onFinish() {
                passwordEdit.setFocusable(true);
                passwordEdit.setFocusableInTouchMode(true);
                passwordEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) passwordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordEdit, 0);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }
}
