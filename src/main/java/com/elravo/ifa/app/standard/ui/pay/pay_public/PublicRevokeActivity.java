/*
 * Builds a cancellation page from the JSON "withdrawInfo" extra, which holds a title and an
 * "items" array of name and value rows. A trade password of at least six characters enables the
 * commit view, which sends the applyserial, orderId and password in a background request. On a
 * "00000" code, the "type_revoke" extra decides the next screen: "4" opens the result screen with
 * the cash date, "6" opens it without, and any other type opens nothing. Other codes show the
 * server message with HTML converted to text. A RESULT_OK from the result screen is passed up and
 * this screen finishes.
 */
package com.elravo.ifa.app.standard.ui.pay.pay_public;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PublicTradeDetailModel;
import com.elravo.ifa.app.standard.ui.account.ForgetPayPasswordAActivity;
import com.elravo.ifa.app.standard.ui.view.ListViewInScrollView;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicRevokeActivity extends BaseHeadActivity {
    private EditText passwordInput;
    private TextView commitView;
    private TextView forgetPwdView;
    private ListViewInScrollView revokeListView;
    private TextView fundNameView;
    /**
     * These rows are parsed from the "items" array of withdrawInfo and handed to the adapter.
     */
    List<PublicTradeDetailModel.RevokeListItem> revokeItems;
    private SimpleListAdapter<PublicTradeDetailModel.RevokeListItem> revokeAdapter;
    private String title;
    private String revokeType;
    private String orderId;
    private String applyserial;
    private String withdrawInfo;

    private void initViews() {
        passwordInput = (EditText) findViewById(R.id.et_password);
        commitView = (TextView) findViewById(R.id.tv_commit);
        forgetPwdView = (TextView) findViewById(R.id.tv_forget_pwd);
        revokeListView = (ListViewInScrollView) findViewById(R.id.listview);
        fundNameView = (TextView) findViewById(R.id.tv_fund_name);

    }

    /**
     * withdrawInfo must be JSON object text; if it is not, the constructor throws out to
     * onCreate's catch. A missing "title" falls back to an empty string, but a missing "items"
     * entry throws.
     */
    private void initData() throws JSONException {
        JSONObject revokeJsonObject = new JSONObject(withdrawInfo);
        try {
            title = revokeJsonObject.getString("title");
        } catch (JSONException e) {
            title = "";
        }
        fundNameView.setText(title);
        // The items value is turned back into JSON text and then parsed into RevokeListItem
        // objects.
        revokeItems = JsonUtils.fromJsonList(revokeJsonObject.get("items").toString(), PublicTradeDetailModel.RevokeListItem.class);

        // Each row puts the item's name into tv_key and its value into tv_value of the
        // publicrevoke_list_item layout.
        revokeAdapter = new SimpleListAdapter<PublicTradeDetailModel.RevokeListItem>(this, R.layout.publicrevoke_list_item, revokeItems) {

            @Override
            protected void convert(ViewHolder holder, PublicTradeDetailModel.RevokeListItem revokeListItem) {
                holder.setText2(R.id.tv_key, revokeListItem.getName());
                holder.setText2(R.id.tv_value, revokeListItem.getValue());
            }
        };
        revokeListView.setAdapter(revokeAdapter);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The commit view is enabled only for a non-empty password of at least six
                // characters, checked on each change.
                if (StringUtils.isNotEmpty(s.toString()) && s.length() >= 6) {
                    commitView.setEnabled(true);

                } else {
                    commitView.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicRevokeActivity.this, ForgetPayPasswordAActivity.class);
                startActivity(intent);
            }
        });
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> requestParams = new HashMap<>();
                requestParams.put("javaMethod", "AT018");
                requestParams.put("applyserial", applyserial);
                requestParams.put("orderId", orderId);
                // The password goes out exactly as typed, without trimming.
                requestParams.put("tradePassword", passwordInput.getText().toString());

                String request = JsonRpc.buildRequestWithSession("1", "product.fund_need_login_pass", requestParams);
                runInBackground(new BaseActivity.MapRequestTask(request, true) {
                    @Override
                    protected void onSuccess(final Map<?, ?> map) {
                        super.onSuccess(map);
                        // Parsing runs inside the UI-thread runnable, so the JSONException branch
                        // can show its toast directly.
                        PublicRevokeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject value = new JSONObject(map.get("result").toString());
                                    if ("00000".equals(value.getString("code"))) {
                                        // "4" also fills data_desc with the cashDate value,
                                        // appended through string concatenation.
                                        if ("4".equals(revokeType)) {
                                            Intent intent = new Intent(PublicRevokeActivity.this, PublicTradeResultActivity.class);
                                            intent.putExtra("message", "您的撤单申请受理成功");
                                            intent.putExtra("data_desc", "预计资金到账 " + value.get("cashDate"));
                                            intent.putExtra("applyserial", value.getString("applyserial"));
                                            intent.putExtra("orderId", value.getString("orderId"));
                                            intent.putExtra(PublicTradeResultActivity.KEY_RESULT_TYPE, PublicTradeResultActivity.TYPE_REVOKE_WITH_CASH);
                                            startActivityForResult(intent, 0);
                                        } else if ("6".equals(revokeType)) {
                                            Intent intent = new Intent(PublicRevokeActivity.this, PublicTradeResultActivity.class);
                                            intent.putExtra(PublicTradeResultActivity.KEY_RESULT_TYPE, PublicTradeResultActivity.TYPE_REVOKE);
                                            intent.putExtra("message", "您的撤单申请受理成功");
                                            intent.putExtra("applyserial", value.getString("applyserial"));
                                            intent.putExtra("orderId", value.getString("orderId"));
                                            startActivityForResult(intent, 0);
                                        }

                                    } else {
                                        // The server message may contain HTML; Html.fromHtml turns
                                        // it into plain text before it is toasted.
                                        ToastUtils.showToastText(PublicRevokeActivity.this, Html.fromHtml(value.getString("message")).toString());
                                    }
                                } catch (JSONException e) {
                                    ToastUtils.showToastText(PublicRevokeActivity.this, "数据解析异常");
                                }
                            }
                        });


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
        // Any other result code keeps this screen open.
        if (resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("公募撤单");
        setTitleText("撤单");
        // The extras are read before initData runs, because it parses withdrawInfo immediately.
        revokeType = getIntent().getStringExtra("type_revoke");
        orderId = getIntent().getStringExtra("orderId");
        applyserial = getIntent().getStringExtra("applyserial");
        withdrawInfo = getIntent().getStringExtra("withdrawInfo");
        initViews();
        try {
            initData();
        } catch (JSONException e) {
            ToastUtils.showToastText(this, "数据解析错误");
        }
    }
}
