/*
 * Loads redemption data for the fund named in the "fundCode" extra, checks a typed share amount
 * against the server's minimum and maximum, and hands the chosen amount to
 * PublicRedeemConfirmActivity. onCreate finishes at once when no fund code is given. Otherwise
 * loadData sends a request, and a "00000" reply fills redeemModel and calls showData. showData
 * sets the bounds, publishes the static tradeToken that the confirm screen sends and later
 * replaces, and only then installs the listeners. The input watcher tidies the text and enables
 * confirm only when the value is within range. A RESULT_OK from the confirm screen is passed up
 * and this screen finishes.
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
import com.elravo.ifa.app.standard.model.PublicRedeemLoadModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicRedeemOrderActivity extends BaseHeadActivity {
    /**
     * This is static so PublicRedeemConfirmActivity can read and overwrite it without passing it
     * through an intent. It holds the token from the last load or from the last rejected attempt.
     */
    public static String tradeToken;

    private TextView fundNameView;
    private TextView fundCodeView;
    private EditText shareInput;
    private TextView allRedeemView;
    private TextView maxShareDescView;
    private TextView errorView;
    private TextView confirmView;

    /**
     * minShare and maxShare stay 0.0 until showData fills them from the loaded model.
     */
    private double minShare;
    private double maxShare;
    private String fundCode;
    /**
     * This is assigned on the UI thread after a load; every listener set up in showData reads it,
     * and those listeners only exist after it has been set.
     */
    PublicRedeemLoadModel redeemModel;
    private DecimalFormat amountFormat = new DecimalFormat("###,##0.00");

    private void initViews() {
        fundNameView = (TextView) findViewById(R.id.tv_fund_name);
        fundCodeView = (TextView) findViewById(R.id.tv_fund_code);
        shareInput = (EditText) findViewById(R.id.et_share);
        allRedeemView = (TextView) findViewById(R.id.tv_all_redeem);
        maxShareDescView = (TextView) findViewById(R.id.tv_max_share_desc);
        errorView = (TextView) findViewById(R.id.tv_error);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
    }

    private void loadData() {
        HashMap<String, Object> requestParams = new HashMap<>();
        // Only the fund code is sent; the reply supplies the name, bounds, bank account, share
        // type and trade token.
        requestParams.put("javaMethod", "AT003");
        requestParams.put("fundCode", fundCode);

        String request = JsonRpc.buildRequestWithSession("1", "product.fund_need_login_pass", requestParams);
        runInBackground(new BaseActivity.MapRequestTask(request, true) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                super.onSuccess(map);
                try {
                    final JSONObject value = new JSONObject(map.get("result").toString());
                    if (value != null) {
                        PublicRedeemOrderActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                redeemModel = JsonUtils.fromJson(value.toString(), PublicRedeemLoadModel.class);
                                // showData is reached only for this code; for any other code the
                                // server message is toasted and nothing is filled in.
                                if ("00000".equals(redeemModel.getCode())) {
                                    PublicRedeemOrderActivity.this.showData();
                                } else {
                                    ToastUtils.showToastText(PublicRedeemOrderActivity.this, redeemModel.getMessage());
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

    final void showData() {
        // The content container is revealed only after the data has arrived.
        findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
        tradeToken = redeemModel.getTradeToken();
        // An empty share string counts as zero, e.g. an empty lowest share gives minShare 0.0, and
        // an empty redeemable share gives maxShare 0.0, so only an input of 0 passes the range
        // check.
        minShare = Double.parseDouble(StringUtils.isNotEmpty(redeemModel.getLowestRedeemShare()) ? redeemModel.getLowestRedeemShare() : "0");
        maxShare = Double.parseDouble(StringUtils.isNotEmpty(redeemModel.getRedeemShare()) ? redeemModel.getRedeemShare() : "0");
        fundNameView.setText(redeemModel.getFundName());
        fundCodeView.setText(redeemModel.getFundCode());
        // The hint and the maximum label use the server's raw strings, not the parsed doubles.
        shareInput.setHint(getString(R.string.public_redeem_min_share, redeemModel.getLowestRedeemShare()));
        maxShareDescView.setText(getString(R.string.public_redeem_max_share, redeemModel.getRedeemShare()));
        shareInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input disables confirm and hides any earlier range error.
                if (StringUtils.isEmpty(s.toString())) {
                    PublicRedeemOrderActivity.this.confirmView.setEnabled(false);
                    PublicRedeemOrderActivity.this.errorView.setVisibility(View.GONE);
                    return;
                }
                // keep at most two decimal places
                if (s.toString().contains(".")) if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    shareInput.setText(s);
                    shareInput.setSelection(s.length());
                }
                // substring(0) is the whole string, so only an input of exactly "." is turned into
                // "0.", with the cursor placed after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    shareInput.setText(s);
                    shareInput.setSelection(2);
                }

                // A leading zero followed by a digit, such as "05", is reset to "0" and no range
                // check runs in this pass; the new text triggers the watcher again, and "0" is
                // then checked by the else branch.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        shareInput.setText(s.subSequence(0, 1));
                        shareInput.setSelection(1);
                    } else {
                        // Reached for inputs like "0.5"; commas are removed before parsing.
                        double curShare = Double.parseDouble(s.toString().replace(",", ""));
                        // Both bounds are inclusive, e.g. with min 10 and max 100, the values 10
                        // and 100 enable confirm, 9.99 shows the minimum message, and 100.01 shows
                        // the maximum message.
                        if (curShare >= minShare && curShare <= maxShare) {
                            PublicRedeemOrderActivity.this.confirmView.setEnabled(true);
                            PublicRedeemOrderActivity.this.errorView.setVisibility(View.GONE);
                        } else {
                            if (curShare < minShare) {
                                PublicRedeemOrderActivity.this.errorView.setText(getString(R.string.public_redeem_min_share, redeemModel.getLowestRedeemShare()));
                                PublicRedeemOrderActivity.this.errorView.setVisibility(View.VISIBLE);
                            } else if (curShare > maxShare) {
                                PublicRedeemOrderActivity.this.errorView.setText(getString(R.string.public_redeem_max_share, redeemModel.getRedeemShare()));
                                PublicRedeemOrderActivity.this.errorView.setVisibility(View.VISIBLE);
                            }
                            PublicRedeemOrderActivity.this.confirmView.setEnabled(false);
                        }
                    }
                } else {
                    // Whole numbers and values such as "12." (which parses as 12.0) are checked
                    // here with the same inclusive range rule.
                    double curShare = Double.parseDouble(s.toString().replace(",", ""));
                    if (curShare >= minShare && curShare <= maxShare) {
                        PublicRedeemOrderActivity.this.confirmView.setEnabled(true);
                        PublicRedeemOrderActivity.this.errorView.setVisibility(View.GONE);
                    } else {
                        if (curShare < minShare) {
                            PublicRedeemOrderActivity.this.errorView.setText(getString(R.string.public_redeem_min_share, redeemModel.getLowestRedeemShare()));
                            PublicRedeemOrderActivity.this.errorView.setVisibility(View.VISIBLE);
                        } else if (curShare > maxShare) {
                            PublicRedeemOrderActivity.this.errorView.setText(getString(R.string.public_redeem_max_share, redeemModel.getRedeemShare()));
                            PublicRedeemOrderActivity.this.errorView.setVisibility(View.VISIBLE);
                        }
                        PublicRedeemOrderActivity.this.confirmView.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        allRedeemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills in the full redeemable share; setText triggers the watcher, so the value
                // is validated like typed input, and the cursor then moves to the end.
                shareInput.setText(redeemModel.getRedeemShare());
                shareInput.setSelection(shareInput.getText().length());
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicRedeemOrderActivity.this, PublicRedeemConfirmActivity.class);
                intent.putExtra("fundName",redeemModel.getFundName());
                intent.putExtra("fundCode",redeemModel.getFundCode());
                intent.putExtra("bankInfo",redeemModel.getBankAcco());
                // The trimmed raw text is sent on; the confirm screen parses and formats it for
                // display and submits it unchanged.
                intent.putExtra("share",shareInput.getText().toString().trim() );
                intent.putExtra("shareType",redeemModel.getShareType());
                // Request code 0; a RESULT_OK reply is handled in onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Passing RESULT_OK further up lets whatever started this screen for a result react to
            // the finished redemption.
            setResult(resultCode);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("公募赎回订单");
        setTitleText("赎回订单");
        fundCode = getIntent().getStringExtra("fundCode");
        // Without a fund code the screen shows a toast and closes; the return skips view lookup
        // and the load request.
        if (StringUtils.isEmpty(fundCode)) {
            ToastUtils.showToastText(this, "未传入fundCode");
            finish();
            return;
        }
        initViews();
        loadData();
    }

}
