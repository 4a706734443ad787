/*
 * Confirms the cancellation of an order by asking for the pay password. onCreate reads
 * actionState, withdrawInfo and transactionId, and an actionState of "12" switches the screen
 * label from 撤单 to 悔单. parseWithdrawInfo turns withdrawInfo into the heading and rows, and
 * initViews shows them in a list that is sized to its full height. The next button calls
 * verifyPassword, which picks the RPC method from actionState. The reply comes back through
 * handleOtherMessage: success opens InvestRevokeResultActivity, and error "11001" shows a
 * wrong-password dialog.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.ifa.app.standard.ui.account.ForgetPayPasswordAActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.widget.CommonConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 撤单
 * 
 */
public class InvestRevokeActivity extends BaseHeadActivity implements
        OnClickListener {
    private TextView projectNameView;// 产品名称
    private EditText payPasswordEdit;
    private Button nextButton;
    private ListView attributeList;// 确认页循环属性列表
    private AttributeAdapter adapter;// 循环属性适配器

    private List<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();// 确认页属性列表
    private String title;// 标题
    private String transactionId;// 传递过来的交易中心订单ID
    private String actionState;// 操作状态（4购买，6赎回，12委托，验证密码时调用不同接口需要）
    private String withdrawInfo;// 撤单相关信息
    /**
     * This label is used for the title, the page name and the "result_name" extra sent to the
     * result screen. It becomes "悔单" when actionState is "12".
     */
    private String resultName = "撤单";

    /**
     * Binds the views and sizes the list. It must run after parseWithdrawInfo(), because it reads
     * title and attributes.
     */
    private void initViews() {
        attributeList = (ListView) findViewById(R.id.project_attribute);
        projectNameView = (TextView) findViewById(R.id.project_name);
        nextButton = (Button) findViewById(R.id.btn_revoke_next);
        payPasswordEdit = (EditText) findViewById(R.id.pay_password);

        projectNameView.setText(title);// 标题

        adapter = new AttributeAdapter();
        attributeList.setAdapter(adapter);

        // Creates every row through getView with no recycled view and measures it with measure(0,
        // 0). A 0 spec is MeasureSpec UNSPECIFIED, so each row takes its natural height. The list
        // height is set to the sum of these heights so that all rows show at once. For example,
        // three rows of 60 px give a height of 180 px.
        int count = adapter.getCount();
        int totalHeight = 0;
        View itemView;
        for (int i = 0; i < count; i++) {
            itemView = adapter.getView(i, null, null);
            itemView.measure(0, 0);
            totalHeight += itemView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = attributeList.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        attributeList.setLayoutParams(params);

        // The next button follows the password field after every edit: it is on when the field has
        // text and off when it is empty.
        payPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Parses "withdrawInfo": "title" becomes the heading and "items" the rows. On a null or
     * malformed string the exception is printed, title stays null and attributes keeps its
     * earlier list.
     */
    private void parseWithdrawInfo() {
        try {
            JSONObject jsonObject = new JSONObject(withdrawInfo);
            // optString returns an empty string instead of throwing when "title" or "items" is
            // missing.
            title = jsonObject.optString("title");
            attributes = JsonUtils.fromJsonList(jsonObject.optString("items"),
                    ProjectAttribute.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 密码验证
     */
    private void verifyPassword() {
        // Shows the loading indicator; handleOtherMessage hides it when the reply message arrives.
        showLoading();

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        String request = "";

        // actionState must be non-null here, because a Java switch on a null String throws
        // NullPointerException. Each branch puts exactly two parameters, which matches the map's
        // capacity of 2.
        switch (actionState) {
        // The purchase cancel sends the id under "transactionId". The redemption cancel ("6") and
        // the entrustment regret ("12") send the same id under "orderId".
        case "4":// 购买 撤单
            params.put("transactionId", transactionId);
            params.put("payPassword", payPasswordEdit.getText().toString());
            request = JsonRpc.buildRequestWithSession("1",
                    "order.withdraw_order", params);
            break;
        case "6":// 赎回 撤单
            params.put("orderId", transactionId);
            params.put("payPassword", payPasswordEdit.getText().toString());
            request = JsonRpc.buildRequestWithSession("1",
                    "order.cancel_redemption_apply", params);
            break;
        case "12":// 委托 反悔
            params.put("orderId", transactionId);
            params.put("payPassword", payPasswordEdit.getText().toString());
            request = JsonRpc.buildRequestWithSession("1",
                    "order.regret_order", params);
            break;

        default:
            break;
        }

        // The success callback only posts SUCCESS_COMMIT. The failure callback posts
        // PASSWORD_ERROR for error code "11001" and passes every other failure to the base task's
        // handling.
        runInBackground(new MapRequestTask(request, false) {
            @Override
            protected void onSuccess(Map<?, ?> data) {
                sendEmptyMessage(SUCCESS_COMMIT);
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                if ("11001".equals(JsonRpc.getErrorCode(data))) {
                    sendEmptyMessage(PASSWORD_ERROR);
                } else {
                    super.onFailure(data);
                }
            }

        });
    }

    private CommonConfirmDialog passwordErrorDialog;
    private static final int PASSWORD_ERROR = 3002;
    private static final int SUCCESS_COMMIT = 3000;

    @Override
    protected void handleOtherMessage(Message msg) {
        hideLoading();
        switch (msg.what) {
        case SUCCESS_COMMIT:// 提交撤单成功
            Intent intenAccept = new Intent(this,
                    InvestRevokeResultActivity.class);
            // The result screen receives the transactionId this screen was started with, not a
            // value from the reply, together with the 撤单 or 悔单 label.
            intenAccept.putExtra("transactionId", transactionId);
            intenAccept.putExtra("result_name", resultName);
            startActivity(intenAccept);
            // Finishing here means Back from the result screen does not return to this form.
            finish();
            break;
        case PASSWORD_ERROR:
            // The dialog is stored in a field so either button can dismiss it and clear the
            // reference. "忘记密码" opens the password-reset screen, and "重新输入" empties the field,
            // which turns the next button off.
            passwordErrorDialog = new CommonConfirmDialog(this, "提示", "您的密码不正确，请重新输入",
                    "忘记密码", "重新输入", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (passwordErrorDialog != null) {
                                passwordErrorDialog.dismiss();
                                passwordErrorDialog = null;
                            }

                            Intent intent = new Intent(InvestRevokeActivity.this,
                                    ForgetPayPasswordAActivity.class);
                            startActivity(intent);
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (passwordErrorDialog != null) {
                                passwordErrorDialog.dismiss();
                                passwordErrorDialog = null;
                            }

                            payPasswordEdit.setText("");
                        }
                    });
            passwordErrorDialog.show();
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles two view ids: the forgot-password link and the next button, which starts
        // verifyPassword.
        switch (v.getId()) {
        case R.id.pay_forget_code:
            Intent intent = new Intent(this, ForgetPayPasswordAActivity.class);
            startActivity(intent);
            break;
        case R.id.btn_revoke_next:
            verifyPassword();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionState = getIntent().getStringExtra("actionState");
        // Only actionState "12" (委托 反悔) changes the label; every other state keeps "撤单".
        if ("12".equals(actionState)) {
            resultName = "悔单";
        }
        setTitleText(resultName);
        setPageName(resultName);
        withdrawInfo = getIntent().getStringExtra("withdrawInfo");
        transactionId = getIntent().getStringExtra("transactionId");
        // Order matters: parseWithdrawInfo() fills title and attributes before initViews()
        // reads them.
        parseWithdrawInfo();
        initViews();
    }

    /**
     * 小信息类
     */
    class AttributeHolder {
        TextView keyView, valueView;

        public AttributeHolder(View view) {
            keyView = (TextView) view.findViewById(R.id.attr_key);
            valueView = (TextView) view.findViewById(R.id.attr_value);
        }
    }

    /**
     * 循环属性适配器
     */
    class AttributeAdapter extends BaseAdapter {
        /**
         * Serves the rows from the attributes field and treats a null list as having no rows.
         */
        @Override
        public int getCount() {
            return attributes == null ? 0 : attributes.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null instead of throwing for a position past the end of the list.
            return attributes.size() > position ? attributes.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A position past the end yields a null view, not a row.
            if (position >= getCount()) {
                convertView = null;
            } else {
                AttributeHolder holder;
                if (convertView == null) {
                    // Inflates without attaching to a parent, so the row can also be built and
                    // measured with a null parent, as initViews does.
                    convertView = layoutInflater.inflate(
                            R.layout.investrevokelistview_item, null, false);
                    holder = new AttributeHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (AttributeHolder) convertView.getTag();
                }

                ProjectAttribute item = attributes.get(position);
                holder.keyView.setText(item.name);
                holder.valueView.setText(item.getRichText());
            }
            return convertView;
        }
    }
}
