/*
 * Runs the first step of a fund redemption. It reads a JSON redemption record and two identifiers
 * from the launching intent, fills the page from that record, checks the amount the user types and
 * forwards it to InvestRedeemConfirmActivity. onCreate calls initData and then renderPage, which
 * also installs a watcher that limits the input to two decimals and turns the next button on or
 * off. onClick sends taps to confirmRedeem, the large-redemption chooser, the fee dialogs or the
 * fill-all action, and confirmRedeem may show a confirm dialog before goToConfirm.
 * selectedPosition, the chosen large-redemption option, is read in several places and is changed
 * only by onActivityResult.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.InvestRedeemModel;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.ifa.app.standard.model.RedeemHugeModel;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.CommonAlertDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 基金赎回—step1 赎回申请
 */
public class InvestRedeemApplyActivity extends BaseHeadActivity {

    /**
     * Shown only when there is no positive closure period and redemptionDate is non-empty; when a
     * closure period is shown, its visibility is not changed in code.
     */
    private LinearLayout dateContainer;//赎回时间和预计到账时间容器

    private ListView attributeList;//基本属性列表

    /**
     * Binds each parsed attribute to one row, with the key written as "name :" and the value taken
     * from the attribute's rich text as a plain string.
     */
    private SimpleListAdapter<ProjectAttribute> attributeAdapter;

    // 基金信息数据
    private InvestRedeemModel redeemModel;

    // 属性列表
    private List<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();

    //基金赎回赎回名称
    private TextView hugeRedeemNameView;

    // 产品封闭期
    private TextView closedPeriodView;

    //项目名称
    private TextView projectNameView;

    //赎回数量标题
    private TextView redeemTitleView;

    // 提示信息
    private TextView redeemInfoView;

    //赎回日期
    private TextView redemptionDateView;

    //预计到账日期
    private TextView moneyDateView;

    // 描述
    private TextView descView;

    // 提示信息区域
    private LinearLayout tipPanel;

    // 赎回份额
    private EditText redeemNumsInput;

    // 单位描述
    private TextView unitView;

    // 确认按钮
    private Button nextButton;

    /**
     * Points at this activity from onCreate until onDestroy, and is null outside that span.
     */
    public static InvestRedeemApplyActivity instance;

    // 是否是大额赎回
    private String redemptionFlag;

    // 资产编号
    private String assetId;

    //大额赎回列表
    private List<RedeemHugeModel> hugeModels = new ArrayList<RedeemHugeModel>();

    /**
     * The dialog that confirmRedeem currently shows; each of its buttons dismisses it and sets it
     * to null, and the null check keeps a second tap from touching a dismissed dialog.
     */
    private CommonConfirmDialog confirmDialog;

    /**
     * Index into hugeModels; replaced by the "positon" extra when the chooser screen returns.
     */
    private  int selectedPosition = 0;//大额赎回默认选中

    /**
     * 初始化页面数据
     */
    private void initData() {
        // Requires the "redeem" extra; its detail and minTreDeem fields are parsed as JSON lists
        // here, before renderPage reads them.
        String json = getIntent().getStringExtra("redeem");
        // redemptionFlag and assetId are not used on this page; goToConfirm only passes them on.
        redemptionFlag = getIntent().getStringExtra("isRedemption");
        assetId = getIntent().getStringExtra("assetId");
        redeemModel = JsonUtils.fromJson(json, InvestRedeemModel.class);
        // Replaces the empty list the field started with, and this new list is the one the
        // attribute adapter receives.
        attributes = JsonUtils.fromJsonList(redeemModel.detail, ProjectAttribute.class);


       // renderPage and goToConfirm read index selectedPosition, starting at 0, so this
       // list must hold at least one entry.
       hugeModels = JsonUtils.fromJsonList(redeemModel.minTreDeem,RedeemHugeModel.class);
    }

    /**
     * 渲染页面
     */
    private void renderPage() {
        // Views are looked up into fields because the watcher, confirmRedeem, goToConfirm and
        // onActivityResult read them again later.
        hugeRedeemNameView = (TextView) findViewById(R.id.txt_redeem);
        projectNameView = (TextView) findViewById(R.id.project_name);
        redeemTitleView = (TextView) findViewById(R.id.name);
        redemptionDateView = (TextView) findViewById(R.id.redemptionDate);
        moneyDateView = (TextView) findViewById(R.id.redemptionMoneyDate);
        dateContainer = (LinearLayout) findViewById(R.id.ll_v1_8);
        attributeList = (ListView) findViewById(R.id.project_attribute);
        redeemNumsInput = (EditText) findViewById(R.id.redeem_nums);
        unitView = (TextView) findViewById(R.id.txt_unit);
        nextButton = (Button) findViewById(R.id.btn_redeem_next);
        tipPanel = (LinearLayout) findViewById(R.id.tip_panel);
        redeemInfoView = (TextView) findViewById(R.id.redeem_info);
        closedPeriodView = (TextView) findViewById(R.id.closed_period);
        //输入框提示或者其他需要显示的信息，比如公告等等
        descView = (TextView) findViewById(R.id.desc);
        //基金名称
        projectNameView.setText(redeemModel.productName);

        //基金赎回
        RedeemHugeModel model = hugeModels.get(selectedPosition);
        // On first render selectedPosition is 0, so the first large-redemption option is shown.
        hugeRedeemNameView.setText(model.name);



        // 显示红色提示模块
        if (StringUtils.isEmpty(redeemModel.banner)) {
            // With no banner text the red tip panel is hidden entirely.
            tipPanel.setVisibility(View.GONE);
        } else {
            tipPanel.setVisibility(View.VISIBLE);
            redeemInfoView.setText(redeemModel.banner);
        }

        // 输入框处提示信息
        StringBuilder builder = new StringBuilder();
        // Unit "1" means an amount in yuan and "2" means a share count; any other value leaves
        // both strings empty, so the title reads just "赎回" and no unit is shown.
        String name = "";
        String unitString = "";
        if ("1".equals(redeemModel.unit)) {
            name = "金额";
            unitString = "元";
        } else if ("2".equals(redeemModel.unit)) {
            name = "份额";
            unitString = "份";
        }

        redeemTitleView.setText("赎回" + name);
        // actualShare must parse as a number, because it is parsed here without a check and again
        // in confirmRedeem.
        redeemNumsInput.setHint("不大于" + MoneyUtils.format(Double.parseDouble(redeemModel.actualShare)));
        unitView.setText(unitString);

        // 最低赎回份额
        if (!StringUtils.isEmpty(redeemModel.lowestRedemption) && Double.parseDouble(redeemModel.lowestRedemption) > 0) {
            // The hint is HTML built only from minima that are positive; for example, unit "2" and
            // lowestRedemption "100" add the partial-redemption line with the formatted 100
            // highlighted and "份" after it.
            builder.append("部分赎回时，最低赎回" + name + "不得低于<font color='#ff8d40'>")
                    .append(MoneyUtils.format(Double.parseDouble(redeemModel.lowestRedemption))).append("</font>" + unitString + "<br/>");
        }

        // 最低持有份额
        if (!StringUtils.isEmpty(redeemModel.lowestAccount) && Double.parseDouble(redeemModel.lowestAccount) > 0) {
            builder.append("剩余" + name + "不得低于<font color='#ff8d40'>")
                    .append(MoneyUtils.format(Double.parseDouble(redeemModel.lowestAccount))).append("</font>" + unitString);
        }

        // When neither minimum is positive the builder stays empty and the description is hidden
        // and cleared.
        if (StringUtils.isEmpty(builder.toString())) {
            descView.setVisibility(View.GONE);
            descView.setText("");
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(Html.fromHtml(builder.toString()));
        }

        // 属性列表
        attributeAdapter = new SimpleListAdapter<ProjectAttribute>(this, R.layout.investrevokelistview_item,
                attributes) {

            @Override
            protected void convert(ViewHolder holder, ProjectAttribute item) {
                // The key gets a trailing " :" so each row reads as a key and value pair.
                holder.setText2(R.id.attr_key, item.name + " :");
                holder.setText2(R.id.attr_value, item.getRichText().toString());
            }
        };

        attributeList.setAdapter(attributeAdapter);
        CommonUtil.setListViewHeight(attributeList);

        // 产品封闭期
        if (StringUtils.isEmpty(redeemModel.closurePeriod) || (Double.parseDouble(redeemModel.closurePeriod) <= 0)) {
            closedPeriodView.setVisibility(View.GONE);
            closedPeriodView.setText("");
            if (StringUtils.isEmpty(redeemModel.redemptionDate)) {
               dateContainer.setVisibility(View.GONE);
            } else {
                dateContainer.setVisibility(View.VISIBLE);
                redemptionDateView.setText("赎回日期 : " + redeemModel.redemptionDate);
                moneyDateView.setText("预计到账日期 : " + redeemModel.redemptionMoneyDate);
            }
        } else {
            closedPeriodView.setVisibility(View.VISIBLE);
            closedPeriodView.setText(Html.fromHtml("产品封闭期为<font color='#ff8d40'>" + redeemModel.closurePeriod
                    + "</font>" + redeemModel.closurePeriodUnit + "，封闭期内的赎回申请将被基金公司驳回"));


        }

        redeemNumsInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts anything past two decimals, for example "12.345": 6 - 1 - 2 = 3 > 2, so the
                // text becomes "12.34" with the cursor at the end. setText calls this watcher
                // again with the shorter text.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        redeemNumsInput.setText(s);
                        redeemNumsInput.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." and the cursor is put after the dot at index 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    redeemNumsInput.setText(s);
                    redeemNumsInput.setSelection(2);
                }

                // A leading zero followed by anything but a dot collapses to "0", so "05" becomes
                // "0" while "0.5" stays.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        redeemNumsInput.setText(s.subSequence(0, 1));
                        redeemNumsInput.setSelection(1);
                    }
                }
                // The next button stays disabled for empty text and for a trailing dot such as
                // "12.", so values like these never reach confirmRedeem.
                if (s.toString().length() > 0 && !s.toString().endsWith(".")) {
                    nextButton.setEnabled(true);
                }else{
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 点击确定事件
     */
    private void confirmRedeem() {
        // Multiplier for the pooling thresholds below. It stays 1 for amounts, which are already
        // money, and is parsed from value for shares; a unit other than "1" or "2" keeps 1.
        double redeemValue = 1;
        double remainValue = Double.parseDouble(redeemModel.actualShare);
        double lowestAccount = StringUtils.isEmpty(redeemModel.lowestAccount) ? 0
                : Double.parseDouble(redeemModel.lowestAccount);
        double lowestRedemption = StringUtils.isEmpty(redeemModel.lowestRedemption) ? 0
                : Double.parseDouble(redeemModel.lowestRedemption);
        String name = "";
        String unitString = "";
        if ("1".equals(redeemModel.unit)) {
            name = "金额";
            unitString = "元";
        } else if ("2".equals(redeemModel.unit)) {
            name = "份额";
            unitString = "份";
            redeemValue = Double.parseDouble(redeemModel.value);
        }

        // An input equal to the whole available quantity skips every minimum and pooling check.
        // Because the text is parsed first, "100.00" equals an actualShare of 100.
        if (Double.parseDouble(redeemNumsInput.getText().toString()) == remainValue) {
            goToConfirm();
        } else if (Double.parseDouble(redeemNumsInput.getText().toString()) > remainValue) {
            ToastUtils.showToastTextWithDuration(InvestRedeemApplyActivity.this, "赎回"
                    + name + "超出可用" + name + "，请修改" + name, 3000);
        } else {
            // 不满足最低持有份额
            if (!(StringUtils.isEmpty(redeemModel.lowestAccount)) && !(lowestAccount <= 0)) {
                if (remainValue - Double.parseDouble(redeemNumsInput.getText().toString()) < lowestAccount) {
                    ToastUtils.showToastTextWithDuration(this,
                            "剩余" + name + "不得低于"
                                    + MoneyUtils.format(Double.parseDouble(redeemModel.lowestAccount)) + unitString,
                            3000);
                    return;
                }
            }

            // Runs after the remainder check, so an input of "0" reaches this toast only when the
            // full holding passes the lowestAccount check.
            if (Double.parseDouble(redeemNumsInput.getText().toString()) <= 0) {
                ToastUtils.showToastTextWithDuration(this, "赎回" + name + "必须大于0" + unitString, 3000);
                return;
            }
            // lowestRedemption is 0 when the field is empty, so this check then lets any positive
            // input through.
            if (Double.parseDouble(redeemNumsInput.getText().toString()) < lowestRedemption) {
                ToastUtils.showToastTextWithDuration(this,
                        "赎回" + name + "不可低于"
                                + MoneyUtils.format(Double.parseDouble(redeemModel.lowestRedemption)) + unitString,
                        3000);
                return;
            }
            // 资金归集判断逻辑：
            // 1.如果可用数量 * 单位净值 不超过100w且非全部赎回, 提示一次性全部赎回弹窗
            // 2.如果(可用数量 - 输入数量) * 单位净值 不超过130w, 提示持有人少于100w可能被强制赎回
            if ("1".equals(redeemModel.redemptionControl)) {
                // 如果可用数量 * 单位净值不超过100w且非全部赎回, 提示一次性全部赎回
                if (new BigDecimal(remainValue).multiply(new BigDecimal(redeemValue)).doubleValue() <= 1000000 &&
                        (Double.parseDouble(redeemNumsInput.getText().toString())) < remainValue) {
                    confirmDialog = new CommonConfirmDialog(InvestRedeemApplyActivity.this,
                            "温馨提示",
                            "委托人申请赎回时持有的基金资产净值低于100万元的，必须选择一次性赎回全部基金" + name + "。\n\n "
                                + "您是否需要赎回全部基金" + name + "？",
                            "返回",
                            "全部赎回",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (InvestRedeemApplyActivity.this.confirmDialog != null) {
                                        InvestRedeemApplyActivity.this.confirmDialog.dismiss();
                                        InvestRedeemApplyActivity.this.confirmDialog = null;
                                    }
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (InvestRedeemApplyActivity.this.confirmDialog != null) {
                                        InvestRedeemApplyActivity.this.confirmDialog.dismiss();
                                        InvestRedeemApplyActivity.this.confirmDialog = null;
                                    }
                                    // Choosing full redemption writes actualShare into the field
                                    // before goToConfirm, because goToConfirm sends the field text
                                    // as redemptionShare.
                                    redeemNumsInput.setText(redeemModel.actualShare);
                                    redeemNumsInput.setSelection(redeemModel.actualShare.length());
                                    goToConfirm();
                                }
                            });
                    confirmDialog.show();
                    return;
                }

                // 如果(可用数量 - 输入数量) * 单位净值不超过130w, 提示持有人少于100w可能被强制赎回
                if (new BigDecimal(remainValue - Double.parseDouble(redeemNumsInput.getText().toString()))
                        .multiply(new BigDecimal(redeemValue)).doubleValue() <= 1000000 + 1000000 * 0.3) {
                    confirmDialog = new CommonConfirmDialog(InvestRedeemApplyActivity.this,
                        "温馨提示",
                        "委托人申请赎回后持有的基金资产净值不得低于100万元，低于100万元时，基金管理人有权将该持有人剩余" +
                                name+"做强制赎回处理，或适当减少该基金委托人的赎回" + name+"。" ,
                        "返回",
                        "继续赎回",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InvestRedeemApplyActivity.this.confirmDialog != null) {
                                    InvestRedeemApplyActivity.this.confirmDialog.dismiss();
                                    InvestRedeemApplyActivity.this.confirmDialog = null;
                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InvestRedeemApplyActivity.this.confirmDialog != null) {
                                    InvestRedeemApplyActivity.this.confirmDialog.dismiss();
                                    InvestRedeemApplyActivity.this.confirmDialog = null;
                                }
                                goToConfirm();
                            }
                        });
                    confirmDialog.show();
                    return;
                }
            }
            // Reached when redemptionControl is not "1" or when neither threshold dialog was
            // needed.
            goToConfirm();
        }
    }

    /**
     * 跳转至确认
     */
    private void goToConfirm() {
        Intent intent = new Intent(InvestRedeemApplyActivity.this, InvestRedeemConfirmActivity.class);
        // Sends the unparsed detail JSON string rather than the parsed attribute list.
        intent.putExtra("detail", redeemModel.detail);
        intent.putExtra("netDatumTime", redeemModel.netDatumTime);
        intent.putExtra("pName", redeemModel.productName);
        intent.putExtra("isRedemption", redemptionFlag);
        intent.putExtra("unit", redeemModel.unit);
        intent.putExtra("assetId", assetId);
        intent.putExtra("redemptionId", redeemModel.redemptionId);
        // The field text is sent as typed, for example "12.5", without reformatting.
        intent.putExtra("redemptionShare", redeemNumsInput.getText().toString());
        // The id and name come from the currently selected large-redemption option, which is the
        // first one unless the chooser returned another index.
        intent.putExtra("hugeRedemptionId", hugeModels.get(selectedPosition).value);
        intent.putExtra("hugeRedemptionName", hugeModels.get(selectedPosition).name);
        //用户账户
        intent.putExtra("userAccount", redeemModel.userAccount);
        startActivity(intent);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(data != null){
            // Any returned intent updates the selection, whatever the request or result code. The
            // key "positon" is spelled to match the extra sent to the chooser, and a missing extra
            // falls back to 0.
            selectedPosition = data.getIntExtra("positon",0);
            RedeemHugeModel model = hugeModels.get(selectedPosition);
            hugeRedeemNameView.setText(model.name);
        }
    }

    /**
     * Dispatches taps by view id; ids that match no case are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_redeem_huge_desc://基金大额赎回说明
                new RedeemHugeDescDialog(InvestRedeemApplyActivity.this).show();

                break;
            case R.id.ll_redeem_huge_choose://进入大额赎回选择新页面
                Intent intent = new Intent(InvestRedeemApplyActivity.this,InvestRedeemHugeChooseActivity.class);
                // Sends the options list and the current index, under the same "positon" key that
                // onActivityResult reads back.
                intent.putExtra("minTreDeem", (Serializable)hugeModels);
                intent.putExtra("positon",selectedPosition);
                startActivityForResult(intent,1);
                break;

            case R.id.redeem_all:// 全部赎回
                // Filling in actualShare triggers the watcher, which then enables the next button
                // unless the text is empty or ends with a dot.
                redeemNumsInput.setText(redeemModel.actualShare);
                redeemNumsInput.setSelection(redeemModel.actualShare.length());
                break;

            case R.id.btn_redeem_next:// 下一步按钮
                confirmRedeem();
                break;

            case R.id.btn_redeem_cost:// 赎回费用
                // A non-empty fee array that parses to at least one entry opens the list dialog.
                // Otherwise the single redemptionFee text is shown in an alert, and when neither
                // is present the tap does nothing.
                if (!TextUtils.isEmpty(redeemModel.redemptionFeeArray)) {
                    List<ProjectAttribute> list = JsonUtils.fromJsonList(redeemModel.redemptionFeeArray, ProjectAttribute.class);

                    // 多条费用时
                    if (list.size() > 0) {
                        // The parsed entries are copied into an ArrayList, which is the list type
                        // passed to the fee dialog.
                        ArrayList<ProjectAttribute> projectAttributeList = new ArrayList<ProjectAttribute>();
                        projectAttributeList.addAll(list);

                        new RedemptionFeeDialog(this, projectAttributeList).show();
                    } else {
                        // 单条的费用
                        if (!TextUtils.isEmpty(redeemModel.redemptionFee)) {
                            new CommonAlertDialog(this, "赎回费用说明", redeemModel.redemptionFee).show();
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(redeemModel.redemptionFee)) {
                        new CommonAlertDialog(this, "赎回费用说明", redeemModel.redemptionFee).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("赎回申请");
        setPageName("赎回申请");
        // Set before initData and renderPage run.
        instance = this;
        // Parsing must come before rendering, because renderPage reads redeemModel and
        // hugeModels.
        initData();
        renderPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared so the static field no longer points at a destroyed activity.
        instance = null;
    }
}
