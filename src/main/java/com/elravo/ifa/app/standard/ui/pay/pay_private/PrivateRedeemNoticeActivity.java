/*
 * Shows the redemption notice for a private fund and, once the user ticks the agreement box,
 * collects the trade password and submits the redemption. Redemption details arrive as intent
 * extras in onCreate. A click on confirm picks one of two modes, stored in payMode, and opens the
 * password dialog. Its callback, onPasswordConfirmed, sends the matching JSON-RPC call in the
 * background. Success, or the error code 11005, becomes a handler message, and handleOtherMessage
 * opens PrivateRedeemAcceptActivity; onActivityResult passes that screen's result back to this
 * screen's caller.
 */
package com.elravo.ifa.app.standard.ui.pay.pay_private;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.account.TradePasswordActivity;
import com.elravo.ifa.app.standard.ui.pay.BottomPasswordDialog;
import com.elravo.ifa.app.standard.ui.pay.PayPasswordDialog;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateRedeemNoticeActivity extends BaseHeadActivity implements PayPasswordDialog.PasswordConfirmListener {

    String subProductId;
    String minTreDeem;
    String batchId;
    String batch;
    String applyShare;
    String type;
    String fundCode;
    String tradeDate;
    String orderId;
    private String transactionId;
    private CheckBox checkBox;
    private TextView confirmButton;
    /**
     * Formats share counts with thousands grouping and two decimals, so 12345.6 becomes
     * "12,345.60".
     */
    private DecimalFormat amountFormat = new DecimalFormat("###,##0.00");
    /**
     * 1 means a new redemption built from applyShare and the batch fields, and 0 means confirming
     * an existing transaction by transactionId. It is set on each confirm click and read later by
     * onPasswordConfirmed.
     */
    private int payMode;

    /**
     * find the checkbox and the confirm button
     */

    private void findViews() {
        checkBox = (CheckBox) this.findViewById(R.id.cb_select);
        confirmButton = (TextView) this.findViewById(R.id.tv_confirm);

    }

    /**
     * checkbox enables the confirm button, confirm button opens the password dialog
     */

    private void bindListeners() {

        // The confirm button follows the checkbox, so the password flow can only start while the
        // notice is ticked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);

                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When no user status is loaded, the click does nothing.
                if (UserSession.userStatus != null) {
                    // An unset trade password ("0") sends the user to TradePasswordActivity
                    // instead of asking for a password.
                    if ("0".equals(UserSession.userStatus.getIsSetTradePassword())) {

                        showDialogWithButtons("提示", "因系统安全性升级，为保证您的账户安全，请重新设置交易密码", "取消", "设置交易密码", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtils.dismissDialog();
                                Intent intent = new Intent(PrivateRedeemNoticeActivity.this, TradePasswordActivity.class);
                                intent.putExtra("pageStyleTag", 2);
                                startActivity(intent);
                            }
                        });
                    }else {
                        // applyShare takes priority over transactionId, and if both are empty no
                        // dialog opens. applyShare is parsed as a double, so it must hold numeric
                        // text.
                        if (StringUtils.isNotEmpty(applyShare)) {
                            payMode = 1;

                            BottomPasswordDialog passwdDlg = new BottomPasswordDialog(
                                    PrivateRedeemNoticeActivity.this, amountFormat.format(Double.parseDouble(applyShare)) , "份",
                                    PrivateRedeemNoticeActivity.this,1);
                            passwdDlg.show();
                        } else if (StringUtils.isNotEmpty(transactionId)) {
                            payMode = 0;

                            BottomPasswordDialog passwdDlg = new BottomPasswordDialog(
                                    PrivateRedeemNoticeActivity.this, PrivateRedeemNoticeActivity.this,0);
                            passwdDlg.show();
                        }
                    }
                }
            }
        });

    }



    //Handle other messages
    @Override
    protected void handleOtherMessage(Message msg) {
        // Both loading indicators are hidden before any message is handled, including messages
        // this switch does not match.
        hideLoading();
        hideProgressDialog();
        switch (msg.what) {
            case 202: { //cbs 赎回申请
                // Request code 200 lets onActivityResult recognise the return from a submitted
                // redemption.
                Intent intent = new Intent(this,PrivateRedeemAcceptActivity.class);
                intent.putExtra("orderId",orderId);
                intent.putExtra("type",1);
                startActivityForResult(intent,200);
            }
            break;

            case 11055 :

                // Request code 201 marks the screen opened for error code 11005, and no orderId is
                // passed in this case.
                Intent intent = new Intent(this,PrivateRedeemAcceptActivity.class);
                intent.putExtra("type",2);
                startActivityForResult(intent,201);
                break;

        }
    }
    @Override
    public void onPasswordConfirmed(String password) {
        String request;
        // The payMode chosen in the click handler decides which RPC method is called, and the
        // password is sent in either case.
        if (payMode == 1) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("minTreDeem", minTreDeem);
            params.put("subProductId", subProductId);
            params.put("batchId", batchId);
            params.put("batch", batch);
            params.put("applyShare", applyShare);

            params.put("type", type);
            params.put("fundCode", fundCode);
            params.put("tradeDate", tradeDate);
            params.put("payPassword", password);


            // cbs_redemption_apply 申请赎回
            request = JsonRpc.buildRequestWithSession("1", "order.cbs_redemption_apply", params);
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("transactionId", transactionId);
            params.put("payPassword", password);

            // 确认赎回
            request = JsonRpc.buildRequestWithSession("1", "order.confirm_redemption", params);
        }

        runInBackground(new MapRequestTask(request, true) {

            //执行成功
            @Override
            protected void onSuccess(Map<?, ?> map) {
                super.onSuccess(map);
                JSONObject jsonObject;
                try {
                    // The result value is parsed again as JSON text. A missing orderId raises
                    // JSONException, which only shows a toast, so no navigation happens.
                    String result = map.get("result").toString();
                    jsonObject = new JSONObject(result);
                    orderId = jsonObject.getString("orderId");

                    sendEmptyMessage(202);
                } catch (JSONException e) {
                    ToastUtils.showToastText(PrivateRedeemNoticeActivity.this, "数据解析异常");
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                PrivateRedeemNoticeActivity.this.hideProgressDialog();
                // The error value is expected to be JSON text that carries a code. Anything that
                // cannot be parsed falls back to the default failure handling.
                String error = (String) map.get("error");

                try {
                    JSONObject jsonObject = new JSONObject(error);
                    // Error code 11005 is routed to the accept screen in type 2 instead of going
                    // through the default error handling.
                    if (jsonObject.getString("code").equals("11005")) {
                        sendEmptyMessage(11055);
                    } else {
                        super.onFailure(map);
                    }
                } catch (JSONException e) {
                    super.onFailure(map);
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -200 is a custom result code from the accept screen. Both it and RESULT_OK are forwarded
        // to the caller before this screen closes, and any other result keeps this screen open.
        if (requestCode == 201 && resultCode == -200) {
            setResult(-200);
            finish();
        }else if (requestCode == 200 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("赎回须知");
        setTitleText("赎回须知");
        subProductId = getIntent().getStringExtra("subProductId");
        minTreDeem = getIntent().getStringExtra("minTreDeem");
        batchId = getIntent().getStringExtra("batchId");
        batch = getIntent().getStringExtra("batch");
        applyShare = getIntent().getStringExtra("applyShare");
        type = getIntent().getStringExtra("type");
        // The extra key here is the lowercase "fundcode", which differs from the field name.
        fundCode = getIntent().getStringExtra("fundcode");
        tradeDate = getIntent().getStringExtra("tradeDate");
        transactionId =getIntent().getStringExtra("transactionId");
        findViews();
        bindListeners();

    }

}
