/*
 * Shows a full-screen, non-cancelable trade password dialog for payments, transfers and refunds,
 * and declares PasswordConfirmListener, the callback that receives the entered password. The
 * constructors only store settings: amount text, tip text, pay type, tip type, refund mode and
 * kind, and whether the amount is in yuan or in shares. onCreate inflates the layout and derives
 * the button label, amount title, unit and tip visibility from those settings in a fixed order,
 * where later checks can override earlier ones. It then wires the field and buttons. The confirm
 * button passes the trimmed password to the listener without closing the dialog, and show raises
 * the keyboard after a 100 ms delay.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.account.ForgetPayPasswordAActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 交易密码输入框
 */
public class PayPasswordDialog extends Dialog {

    /**
     * Callback given the trimmed password on confirm; BottomPasswordDialog uses the same
     * interface.
     */
    public interface PasswordConfirmListener {

        void onPasswordConfirmed(String password);
    }

    private Activity activity;

    private TextView amountView;

    private EditText passwordEdit;

    private ImageView clearView;

    private Button commitButton;

    private View closeView;

    private TextView forgetView;

    private LinearLayout mainLayout;

    private PasswordConfirmListener listener;

    private String amountText;
    private TextView tipsView, tipsSureView;
    /**
     * When true, the button reads as a refund or withdrawal and the note text replaces the tips.
     */
    private boolean refund = false;
    /**
     * Bottom tip text; only the first constructor sets it, and with the empty default onCreate
     * leaves the tips line as laid out.
     */
    private CharSequence tipsText = "";
    private String payType = "";
    private String noteText;
    /**
     * 1 表示提款，其他表示退保
     */
    private int refundType = 0;
    /**
     * 金额单位
     */
    private String unitText = "元";
    /**
     * 金额单位是否给元，true表示元
     */
    private boolean yuanUnit = true;
    /**
     * true表示显示预计退保金额
     */
    private boolean preRefund = false;

    /**
     * Only the second constructor sets this; "6" or "7" hides the tips line.
     */
    private String tipType = "";

    /**
     * Payment variant with tip text and a pay type, which onCreate uses to pick the title and
     * which tip lines show.
     */
    public PayPasswordDialog(Activity activity, String amountText, PasswordConfirmListener listener, CharSequence text, String payType) {
        super(activity, R.style.Dialog_Fullscreen);
        this.activity = activity;
        this.listener = listener;
        this.amountText = amountText;
        this.tipsText = text;
        this.payType = payType;
    }

    public PayPasswordDialog(Activity activity, String amountText, PasswordConfirmListener listener, String tipType) {
        super(activity, R.style.Dialog_Fullscreen);
        this.activity = activity;
        this.listener = listener;
        this.amountText = amountText;
        this.tipType = tipType;
    }

    /**
     * @param yuanUnit   金额是否按元来显示
     */
    public PayPasswordDialog(Activity activity, String amountText, PasswordConfirmListener listener, String noteText, boolean refund, int refundType, boolean yuanUnit, boolean preRefund) {
        super(activity, R.style.Dialog_Fullscreen);
        this.noteText = noteText;
        this.refund = refund;
        this.activity = activity;
        this.listener = listener;
        this.amountText = amountText;
        this.refundType = refundType;
        this.yuanUnit = yuanUnit;
        if (!yuanUnit) {
            unitText = "份";
        }
        this.preRefund = preRefund;
    }

    /**
     * Refund variant without note text, so the tips line is made invisible when refund is true.
     */
    public PayPasswordDialog(Activity activity, String amountText, PasswordConfirmListener listener, boolean refund, boolean yuanUnit, boolean preRefund) {
        super(activity, R.style.Dialog_Fullscreen);
        this.refund = refund;
        this.activity = activity;
        this.listener = listener;
        this.amountText = amountText;
        this.yuanUnit = yuanUnit;
        if (!yuanUnit) {
            unitText = "份";
        }
        this.preRefund = preRefund;
    }

    /**
     * Called when the keyboard's done action fires; it does nothing here, so a subclass overrides
     * it to react.
     */
    protected void onSubmit() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_trade_password_dialog_tby);

        // When refund is set, refundType 1 labels the button as a withdrawal and any other value
        // as a refund; non-refund dialogs get the payment label.
        String buttonText = refund ? (1 == refundType ? "确认提款" : "确认退保") : "确认付款";

        commitButton = (Button) findViewById(R.id.commit);
        commitButton.setText(buttonText);

        // Only the close view can dismiss; back presses and outside taps are ignored.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mainLayout = (LinearLayout) findViewById(R.id.main);

        amountView = (TextView) findViewById(R.id.amount);
        amountView.setText(amountText);

        tipsView = (TextView) findViewById(R.id.pay_tips);
        tipsSureView = (TextView) findViewById(R.id.pay_tips_sure);
        clearView = (ImageView) findViewById(R.id.img_pwd_clear);
        passwordEdit = (EditText) findViewById(R.id.trade_pwd);
        passwordEdit.setFocusableInTouchMode(true);
        passwordEdit.setFocusable(true);
        passwordEdit.requestFocus();

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears the field and resets the button and icon directly; the text watcher would
                // also hide the icon on the empty text.
                passwordEdit.setText("");
                commitButton.setEnabled(false);
                clearView.setVisibility(View.GONE);
            }
        });

        //底部文案
        if (!TextUtils.isEmpty(tipsText)) {
            tipsView.setText(tipsText);
        }
        //退保
        if (refund) {
            tipsSureView.setVisibility(View.GONE);
            //显示提示
            if (!TextUtils.isEmpty(noteText)) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(Html.fromHtml(CommonUtil.toColoredHtml(noteText, "ff8d40", "999999")));
            } else {
                tipsView.setVisibility(View.INVISIBLE);
            }
        }
        //提示类型为 6 或 7 时隐藏提示
        if (!"".equals(tipType)) {
            if ("6".equals(tipType) || "7".equals(tipType)) {
                tipsView.setVisibility(View.GONE);

            }
        }

        TextView amountTitle = (TextView) findViewById(R.id.amount_title);
        TextView tvUnit = (TextView) findViewById(R.id.tv_refund_amount_unitt);

        // Share amounts get the shares title and unit; yuan amounts change the title only when
        // preRefund is set.
        if (!yuanUnit) {
            amountTitle.setText("退保份额：");
            tvUnit.setText(unitText);
        } else {
            if (preRefund) {
                amountTitle.setText("预计退保金额：");
            }
        }

        // The pay type check runs last and can override earlier choices: "2" hides the
        // confirmation line and retitles the amount, and "6" shows both tip lines and colors the
        // tip text. With no pay type, non-refund dialogs show the confirmation line.
        if (!TextUtils.isEmpty(payType)) {
            if ("2".equals(payType)) {
                tipsSureView.setVisibility(View.GONE);
                amountTitle.setText("转出金额：");
            } else if ("6".equals(payType)) {
                tipsSureView.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.VISIBLE);
                if (null != tipsText)
                    tipsView.setText(Html.fromHtml(CommonUtil.toColoredHtml(tipsText.toString(), "ff8d40", "999999")));
            }
        } else {
            if (!refund)
                tipsSureView.setVisibility(View.VISIBLE);
        }

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon follows whether there is text, and confirm needs at least 6
                // characters: after 5 it stays disabled, and the 6th enables it.
                if (editable.length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }
                if (editable.length() >= 6) {
                    commitButton.setEnabled(true);
                } else {
                    commitButton.setEnabled(false);
                }

            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                // Losing focus hides the clear icon even when the field has text.
                if (arg1 && !TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }
            }
        });

        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        forgetView = (TextView) findViewById(R.id.forget_trade_pwd);
        forgetView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the reset screen over the dialog without dismissing it.
                Intent intent = new Intent(activity, ForgetPayPasswordAActivity.class);
                activity.startActivity(intent);
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog stays open after confirm; the listener decides what happens next.
                String password = passwordEdit.getText().toString().trim();
                listener.onPasswordConfirmed(password);
            }
        });

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returning true consumes the done action so the input method takes no further
                // default step.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmit();
                    return true;
                }
                return false;
            }
        });

        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.debug("PayPwd--", "onKey");
                // Returning false lets every key continue to the field after logging.
                return false;
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // One-shot timer: after 100 ms it asks the input method to show the keyboard on the field,
        // then cancels itself so the timer thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) passwordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordEdit, 0);
                timer.cancel();
            }

        }, 100);
    }
}
