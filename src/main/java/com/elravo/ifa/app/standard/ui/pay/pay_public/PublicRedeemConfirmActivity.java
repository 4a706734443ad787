/*
 * Shows a redemption summary taken from intent extras and sends the redemption once a trade
 * password of at least six characters is typed. The confirm click builds a request from the fund
 * code, share type, raw share text, trimmed password and the static token held by
 * PublicRedeemOrderActivity, and runs it in the background. A "00000" result code opens the trade
 * result screen. Any other code stores the fresh token from the response and shows the server
 * message. A RESULT_OK coming back from the result screen is passed up and this screen finishes,
 * so a completed redemption closes the whole chain.
 */
package com.elravo.ifa.app.standard.ui.pay.pay_public;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PublicPayReuslt;
import com.elravo.ifa.app.standard.ui.account.ForgetPayPasswordAActivity;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicRedeemConfirmActivity extends BaseHeadActivity {
    private TextView fundNameView;
    private TextView bankView;
    private TextView fundCodeView;
    private TextView shareView;
    private EditText passwordInput;
    private TextView forgetPwdView;
    private TextView confirmView;
    private String fundName;
    private String fundCode;
    private String share;
    private String shareType;
    private String bankInfo;

    /**
     * Groups thousands with commas and always shows two decimals, e.g. "12345.6" is shown as
     * "12,345.60".
     */
    private DecimalFormat amountFormat = new DecimalFormat("###,##0.00");

    private void initViews() {
        fundNameView = (TextView) findViewById(R.id.tv_fund_name);
        bankView = (TextView) findViewById(R.id.tv_bank);
        fundCodeView = (TextView) findViewById(R.id.tv_fund_code);
        shareView = (TextView) findViewById(R.id.tv_share);
        passwordInput = (EditText) findViewById(R.id.et_password);
        forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
    }

    private void initData() {
        fundNameView.setText(fundName);
        bankView.setText(bankInfo);
        fundCodeView.setText(fundCode);
        // The share extra must be plain numeric text with no grouping commas, since it is parsed
        // directly; only the display is formatted, and the unformatted string is what goes to the
        // server.
        shareView.setText(amountFormat.format(Double.parseDouble(share)));
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the trade password needs at least six characters
                if (StringUtils.isEmpty(s.toString()) || s.length() < 6) {
                    confirmView.setEnabled(false);
                    return;
                }
                confirmView.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicRedeemConfirmActivity.this, ForgetPayPasswordAActivity.class);
                startActivity(intent);
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parameters are rebuilt on each click, so the password and token are read at
                // the moment of sending.
                HashMap<String, Object> requestParams = new HashMap<>();
                requestParams.put("javaMethod", "AT009");
                requestParams.put("fundCode", fundCode);
                requestParams.put("shareType", shareType);
                requestParams.put("applySum", share);//赎回份额
                requestParams.put("tradePassword", passwordInput.getText().toString().trim());
                // This static token is set when the order screen loads and is replaced below after
                // a rejected attempt, so a retry sends the newest token.
                requestParams.put("tradeToken", PublicRedeemOrderActivity.tradeToken);
                requestParams.put("saleway", "0");
                requestParams.put("outMoneyFlag", "1");

                String request = JsonRpc.buildRequestWithSession("1", "product.fund_need_login_pass", requestParams);
                runInBackground(new BaseActivity.MapRequestTask(request, true) {
                    @Override
                    protected void onSuccess(Map<?, ?> map) {
                        super.onSuccess(map);
                        try {
                            // The "result" entry is read as JSON text; if it cannot be parsed, the
                            // empty catch below swallows the error and no message appears.
                            final JSONObject value = new JSONObject(map.get("result").toString());
                            if (value != null) {
                                // Intents and toasts are posted to the UI thread rather than run
                                // directly inside the task callback.
                                PublicRedeemConfirmActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        PublicPayReuslt reuslt = JsonUtils.fromJson(value.toString(), PublicPayReuslt.class);
                                        if ("00000".equals(reuslt.getCode())) {
                                            // The list field holds JSON text of its own, so it is
                                            // parsed a second time into ListBean items.
                                            List<PublicPayReuslt.ListBean> listBeen = JsonUtils.fromJsonList(reuslt.getList(), PublicPayReuslt.ListBean.class);
                                            Intent intent = new Intent(PublicRedeemConfirmActivity.this, PublicTradeResultActivity.class);
                                            intent.putExtra(PublicTradeResultActivity.KEY_RESULT_TYPE, PublicTradeResultActivity.TYPE_REDEEM);
                                            intent.putExtra("message", "您的赎回申请提交成功");
                                            // Only the last entry is used; its name and date are
                                            // joined with one space, e.g. name "A" and date "B"
                                            // give "A B".
                                            PublicPayReuslt.ListBean listBean = listBeen.get(listBeen.size() - 1);
                                            intent.putExtra("data_desc", listBean.getResultName() + " " + listBean.getResultDate());
                                            intent.putExtra("applyserial", reuslt.getApplyserial());
                                            intent.putExtra("orderId", reuslt.getOrderId());
                                            // Request code 0; the outcome returns through
                                            // onActivityResult below.
                                            startActivityForResult(intent, 0);
                                        } else {
                                            try {
                                                // the server issues a new token for the next attempt
                                                PublicRedeemOrderActivity.tradeToken = value.getString("tradeToken");
                                                ToastUtils.showToastText(PublicRedeemConfirmActivity.this, reuslt.getMessage());
                                            } catch (JSONException e) {
                                                ToastUtils.showToastText(PublicRedeemConfirmActivity.this, "数据解析异常");
                                            }

                                        }
                                    }
                                });

                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    protected void onFailure(Map<?, ?> map) {
                        super.onFailure(map);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves this screen open for another attempt.
        if (resultCode == RESULT_OK) {
            // Passing RESULT_OK up lets the order screen, which started this one for a result,
            // finish as well.
            setResult(resultCode);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("公募赎回确认");
        setTitleText("赎回确认");
        // The extras must be read before initData runs, because it parses and formats share.
        fundName = getIntent().getStringExtra("fundName");
        fundCode = getIntent().getStringExtra("fundCode");
        bankInfo = getIntent().getStringExtra("bankInfo");
        share = getIntent().getStringExtra("share");
        shareType=getIntent().getStringExtra("shareType");
        // initViews has to come first, since initData writes to the views it looks up.
        initViews();
        initData();
    }
}
