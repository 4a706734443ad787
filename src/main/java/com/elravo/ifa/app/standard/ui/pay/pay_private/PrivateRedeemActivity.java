/*
 * Books a private fund redemption. onCreate reads the product and asset ids, sets up views and
 * listeners, and then loadRedeemView requests the redemption view over JSON-RPC. The response is
 * parsed into the first fund code, the first batch, the trade dates, the first redemption type and
 * the large-redemption handling options, and showRedeemInfo then fills the screen on the UI
 * thread. The share amount is validated against maxShare as the user types. The date comes from
 * ChooseDateActivity (request 101) and the handling method from a dialog. Confirm opens
 * PrivateRedeemNoticeActivity (request 102), whose RESULT_OK or -200 is passed back to this
 * screen's caller.
 */
package com.elravo.ifa.app.standard.ui.pay.pay_private;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PrivateRedeemModel;
import com.elravo.ifa.app.standard.model.ReserveDateModel;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 赎回预约
 */

public class PrivateRedeemActivity extends BaseHeadActivity implements View.OnClickListener {
    private LinearLayout chooseDateLayout;  //选择赎回交易日
    private LinearLayout redeemTypeLayout; // 选择巨额赎回处理方式
    private TextView selectDateView; // 赎回交易日  文字所在
    private TextView selectTypeView; // 巨额赎回处理方式 选中项
    private TextView confirmView; // 确认
    private TextView nameView; // 产品名字加基金代码
    private TextView allRedeemView; // 全部赎回
    private TextView canShareView; // 可赎回金额
    /**
     * The text watcher in bindListeners keeps this input to at most two decimals and without a
     * leading zero before a digit.
     */
    private EditText shareInput;
    private TextView errorView;
    String subProductName;
    private ImageView alertIcon;
    /**
     * Stays null until ChooseDateActivity returns a date. While it is null, checkAmount keeps
     * confirm disabled. When set, it is sent back as "select_time" so the list can check it.
     */
    private ReserveDateModel reserveDate;
    /**
     * The first entry of the parsed redemption types. Its type is sent as the "type" extra on
     * confirm.
     */
    PrivateRedeemModel.RedemptionTypeBean redemptionType;
    /**
     * Built on the first tap and reused after that, so it keeps the option list and starting
     * selection it was built with.
     */
    private PrivateRedeemSelectDialog typeDialog;
    String fundCode;
    /**
     * Set on a successful parse. Confirm reads the sub-product id from it.
     */
    PrivateRedeemModel redeemModel;
    PrivateRedeemModel.MinTreDeemBean selectedMinTreDeem; // 当前巨额赎回处理方式
    /**
     * The first batch from the response. Its share sets maxShare, and its code and batch id are
     * sent on confirm.
     */
    PrivateRedeemModel.BatchesBean batch;
    /**
     * Parsed from the batch share with commas removed, so "1,234.50" gives 1234.5. It is 0 when
     * there is no batch or the text is not a number.
     */
    private double maxShare; // 最大赎回份额
    private DecimalFormat shareFormat = new DecimalFormat("###,##0.00"); // 顶部取小数点后两位
    DecimalFormat plainFormat = new DecimalFormat("##0.00"); // 输入中的数据,一直都是两位小数的
    /**
     * Filled from the response and sent as JSON to ChooseDateActivity.
     */
    List<PrivateRedeemModel.TradeDatesBean> tradeDates = new ArrayList<>(); // 赎回交易日
    List<PrivateRedeemModel.MinTreDeemBean> minTreDeems = new ArrayList<>(); // 巨额赎回处理方式类型
    /**
     * Read from the intent extras and sent as subProductId and assetId in the view request.
     */
    private String productId, assetId; // 子产品id
    /**
     * Loads the redemption view for this sub-product and asset. On success it parses the model and
     * fills the screen through showRedeemInfo.
     */
    private void loadRedeemView() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("subProductId", productId);
        hashMap.put("assetId", assetId);
        // Builds a JSON-RPC request with id "1" for the order.cbs_redemption_view method, with the
        // two ids as params.
        String url = JsonRpc.buildRequest("1", "order.cbs_redemption_view", hashMap);

        runInBackground(new MapRequestTask(url, true) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                super.onSuccess(map);

                try {
                    // The "result" entry is turned back into a JSON string for JsonUtils. A
                    // missing entry throws, which ends in the toast in the catch.
                    JSONObject result = new JSONObject(map.get("result").toString());
                    redeemModel = JsonUtils.fromJson(result.toString(), PrivateRedeemModel.class);

                    subProductName = redeemModel.getSubProductName();

                    List<PrivateRedeemModel.FundCodesBean> fundCodesBeanList = JsonUtils.fromJsonList(redeemModel.getFundCodes(), PrivateRedeemModel.FundCodesBean.class);
                    try {
                        // An empty or unparsable fund-code list leaves fundCode null. getString
                        // formats a null as the text "null" in the name line.
                        fundCode = fundCodesBeanList.get(0).getFundCode();
                    } catch (Exception e1) {
                        fundCode = null;
                    }

                    List<PrivateRedeemModel.BatchesBean> beanList = JsonUtils.fromJsonList(redeemModel.getBatches(), PrivateRedeemModel.BatchesBean.class);
                    // Without any batch, batch stays null and showRedeemInfo treats the redeemable share
                    // as 0.
                    if (beanList != null && beanList.size() > 0) {
                        batch = beanList.get(0);
                    }

                    List<PrivateRedeemModel.TradeDatesBean> dates = JsonUtils.fromJsonList(redeemModel.getTradeDates(), PrivateRedeemModel.TradeDatesBean.class);
                    // If the dates parse to null, addAll throws and the outer catch shows the
                    // toast instead of the screen.
                    tradeDates.addAll(dates);

                    List<PrivateRedeemModel.RedemptionTypeBean> list = JsonUtils.fromJsonList(redeemModel.getRedemptionType(), PrivateRedeemModel.RedemptionTypeBean.class);
                    // An empty redemption-type list throws here and lands in the outer catch. That
                    // catch shows the parse-error toast, and showRedeemInfo is then never called.
                    redemptionType = list.get(0);

                    // A null or empty list leaves selectedMinTreDeem null. Confirm then sends an
                    // empty string and the type label keeps its layout text.
                    List<PrivateRedeemModel.MinTreDeemBean> list1 = JsonUtils.fromJsonList(redeemModel.getMinTreDeem(), PrivateRedeemModel.MinTreDeemBean.class);
                    if (list1 != null && list1.size() > 0) {
                        minTreDeems.addAll(list1);
                        // The first handling method is preselected and shown by showRedeemInfo.
                        selectedMinTreDeem = minTreDeems.get(0);
                    }

                    // The view updates in showRedeemInfo are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showRedeemInfo();
                        }
                    });


                } catch (Exception e) {
                    // After any parse failure showRedeemInfo is skipped. That is the only place
                    // here that makes ll_content visible.
                    ToastUtils.showToastText(PrivateRedeemActivity.this, "数据解析异常");
                }

            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                // A failed request only gets the base class handling. Nothing on screen changes
                // here.
                super.onFailure(result);
            }
        });
    }


    /**
     * Only looks up views. It must run before bindListeners and showRedeemInfo, which dereference them.
     */
    private void findViews() {
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        chooseDateLayout = (LinearLayout) findViewById(R.id.ll_choose);
        redeemTypeLayout = (LinearLayout) findViewById(R.id.ll_redeem_type);
        selectDateView = (TextView) findViewById(R.id.tv_select_date);
        selectTypeView = (TextView) findViewById(R.id.tv_select_type);
        nameView = (TextView) findViewById(R.id.tv_name);
        shareInput = (EditText) findViewById(R.id.et_sum);

        errorView = (TextView) findViewById(R.id.tv_error);
        allRedeemView = (TextView) findViewById(R.id.tv_all_redeem);
        canShareView = (TextView) findViewById(R.id.tv_can_share_redeem);
        alertIcon = (ImageView) findViewById(R.id.iv_alert);

    }

    /**
     * Runs after loading, on the UI thread. It works out maxShare from the batch and then writes
     * the name, hint, redeemable share and handling label.
     */
    final void showRedeemInfo() {
        findViewById(R.id.ll_content).setVisibility(View.VISIBLE);

        try {
            if (batch != null) {
                // Commas are stripped before parsing, so "12,345.67" gives 12345.67.
                maxShare = Double.parseDouble(batch.getShare().replaceAll(",", ""));
            } else {
                maxShare = 0;
            }
        } catch (NumberFormatException e) {
            maxShare = 0;
        }


        nameView.setText(Html.fromHtml(getResources().getString(R.string.name_and_code, subProductName, fundCode)));
        // shareFormat groups thousands and keeps two decimals, so 12345.6 shows as "12,345.60".
        shareInput.setHint(getResources().getString(R.string.public_redeem_max_share, shareFormat.format(maxShare)));
        canShareView.setText(Html.fromHtml(getResources().getString(R.string.private_redeem_count_share, shareFormat.format(maxShare))));
        if (selectedMinTreDeem != null) {
            selectTypeView.setText(selectedMinTreDeem.getName());
        }
    }

    /**
     * Only the views whose ids are handled in onClick get this activity as their click listener.
     */
    private void bindListeners() {
        confirmView.setOnClickListener(this);
        chooseDateLayout.setOnClickListener(this);
        allRedeemView.setOnClickListener(this);

        shareInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the input disables confirm and hides the error without calling
                // checkAmount.
                if (StringUtils.isEmpty(s.toString())) {
                    confirmView.setEnabled(false);
                    errorView.setVisibility(View.GONE);
                } else {
                    // 对小数点后两位作出限制
                    if (s.toString().contains(".")) {
                        // Counts the characters after the point. For "1.234" that is 5 - 1 - 1 =
                        // 3, so the text is cut to "1.23". The setText calls the watcher again
                        // with the new text.
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                            shareInput.setText(s);
                            shareInput.setSelection(s.length());
                        }
                    }
                    // A lone "." becomes "0.", and the cursor is put after it at position 2.
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        shareInput.setText(s);
                        shareInput.setSelection(2);
                    }

                    // A leading zero followed by a digit, as in "05", is cut back to "0" and this
                    // pass returns. The setText runs the watcher again, and that run checks "0".
                    if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            shareInput.setText(s.subSequence(0, 1));
                            shareInput.setSelection(1);
                            return;
                        }
                    }

                    // Uses s after the fixes above, so the two-decimal limit is already applied
                    // when the amount is compared.
                    checkAmount(s.toString());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        alertIcon.setOnClickListener(this);
        redeemTypeLayout.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChooseDateActivity returns RESULT_OK only together with the key and value extras, so
        // data is filled here.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            reserveDate = new ReserveDateModel();
            reserveDate.setValue(data.getStringExtra("pay_date_value"));
            reserveDate.setKey(data.getStringExtra("pay_date_key"));
            selectDateView.setText(reserveDate.getValue());
            // Checks the current amount again, because confirm can only be enabled once a date
            // exists.
            checkAmount(shareInput.getText().toString().trim());
        } else if (requestCode == 102) {
            // Results from the notice screen. RESULT_OK and -200 are both passed up so the whole
            // flow closes, and any other code keeps this screen open.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == -200) { // 重新预约,应该回到最上层
                setResult(resultCode);
                finish();
            }
        }
    }


    /**
     * Enables confirm only when the amount is at most maxShare and a date is chosen. With maxShare
     * 100, "100" passes and "100.01" shows the error. Without a date, confirm stays disabled
     * either way.
     */
    private void checkAmount(String s) {
        if (StringUtils.isEmpty(s.toString())) {
            confirmView.setEnabled(false);
            errorView.setVisibility(View.GONE);
        } else {
            // Commas are removed the same way as when maxShare was parsed.
            double share = Double.parseDouble(s.toString().replace(",", ""));
            if (share <= maxShare) {
                confirmView.setEnabled(true);
                errorView.setVisibility(View.GONE);
            } else {
                errorView.setText("赎回份额不能大于可赎回份额");
                errorView.setVisibility(View.VISIBLE);
                confirmView.setEnabled(false);
            }

            // This runs after the amount check on purpose, so a missing date overrides an enable
            // from above.
            if (reserveDate == null) { // 预约日期未选中,重置确认按钮
                confirmView.setEnabled(false);
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Sends an empty string when no handling method was parsed or chosen.
                String minTreDeem = selectedMinTreDeem != null ? selectedMinTreDeem.getValue() : "";
                String subProductId = redeemModel.getSubProductId();
                String batchId = "";
                String batchCode = "";

                try {
                    // Without a batch, the batch id and code go out as empty strings.
                    if (batch != null) {
                        batchCode = batch.getCode();
                        batchId = batch.getBatchid();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sent as typed and trimmed, for example "1234.50", without any reformatting.
                String applyShare = shareInput.getText().toString().trim();
                String type = redemptionType.getType();
                String fundcode = this.fundCode;
                // checkAmount keeps confirm disabled while reserveDate is null, so a date exists
                // by the time confirm can be tapped.
                String tradeDate = reserveDate.getKey();

                Intent intent = new Intent(this, PrivateRedeemNoticeActivity.class);
                intent.putExtra("minTreDeem", minTreDeem);
                intent.putExtra("subProductId", subProductId);
                intent.putExtra("batchId", batchId);
                intent.putExtra("batch", batchCode);
                intent.putExtra("applyShare", applyShare);
                intent.putExtra("type", type);
                intent.putExtra("fundcode", fundcode);
                intent.putExtra("tradeDate", tradeDate);
                // The result comes back in onActivityResult under request code 102.
                startActivityForResult(intent, 102);
                break;
            case R.id.ll_choose: // 选择赎回交易日
                Intent intent1 = new Intent(this, ChooseDateActivity.class);
                // Passes the loaded dates and, if one is set, the current choice so the list can
                // check that row.
                intent1.putExtra("time_array", GsonUtil.toJson2(tradeDates));
                if (reserveDate != null)
                    intent1.putExtra("select_time", GsonUtil.toJson2(reserveDate));
                startActivityForResult(intent1, 101);

                break;
            case R.id.p_tv_pay:
                ToastUtils.showToastText(PrivateRedeemActivity.this, "调起私募赎回接口");
                Intent intent2 = new Intent(this, PrivateRedeemAcceptActivity.class);
                intent2.putExtra("type", 2);
                startActivityForResult(intent2, 103);

                break;
            case R.id.ll_redeem_type: // 选择巨额赎回处理类型
                // Created on the first tap only. Later taps show the same dialog.
                if (typeDialog == null) {
                    typeDialog = new PrivateRedeemSelectDialog(this, "选择巨额赎回处理方式", minTreDeems, selectedMinTreDeem, new PrivateRedeemSelectDialog.PayTypeSelectListener() {
                        @Override
                        public void onItemSelected(PrivateRedeemModel.MinTreDeemBean bean) {
                            // Updates the field confirm reads and the label together.
                            selectedMinTreDeem = bean;
                            selectTypeView.setText(bean.getName());
                        }
                    });
                }
                typeDialog.show();

                break;
            case R.id.tv_all_redeem: // 全部赎回
                // plainFormat has no grouping, so 12345.6 becomes "12345.60". The watcher then
                // runs checkAmount, and that amount equals maxShare, so it passes.
                shareInput.setText(plainFormat.format(maxShare));
                shareInput.setSelection(shareInput.getText().toString().length());
                break;
            case R.id.iv_alert: // 显示提示弹窗
                // Only shows a fixed explanation with an empty title. No state changes.
                DialogUtils.showMessageWithTitle(this, "", "在单个开放日，基金净赎回申请超过上一日基金总额的10%，称为巨额赎回。基金管理人可以在接受赎回比例不低于基金总规模10%的情况下，对其余的赎回申请延期办理。", "我知道了");

                break;
            default:
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("预约赎回");
        setTitleText("预约赎回");
        // Both extras are sent unchanged in the view request made by loadRedeemView.
        productId = getIntent().getStringExtra("productId");
        assetId = getIntent().getStringExtra("assetId");
        // Views are looked up first, then listeners attached, then data requested, since both the
        // listeners and showRedeemInfo use the views.
        findViews();
        bindListeners();
        loadRedeemView();
    }
}
