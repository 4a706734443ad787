/*
 * Shows a fee hint dialog in one of two layouts. The first is a table of rate tiers. The second is
 * a summary of invest amount, fee and total, under an instruction sentence with orange highlights.
 * Each constructor fixes the mode: the text constructor clears listMode, and the list and
 * zero-amount constructors set it. onCreate picks the layout from listMode and zeroAmount, and
 * show() then fills it. show() sets unitDivisor from unit before it calls fillItemLayout, which
 * divides every tier bound by it.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.util.CommonUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * 费率提示dialog[费率提示]
 *
 */
public class FeeTipsDialog extends AlertDialog {
    /**
     * String resource id of the instruction text; highlightInstruction switches on it to choose
     * which spans to color, and -1 or any unmatched id leaves the text plain.
     */
    private int instructionType = -1;//注释提示相对应类型
    /**
     * 投资金额
     */
    private String investAmount;
    /**
     * Shown with a 元 suffix in summary mode, while totalAmount below is shown exactly as passed,
     * with no suffix.
     */
    private String feeAmount;
    private String totalAmount;
    /**
     * Only the zero-amount constructor sets it; when true it sends both onCreate and show() to the
     * summary path even though listMode is true.
     */
    private boolean zeroAmount = false;//listMode且zeroAmount的时候,还是显示费率提示dalog,但所有金额都是0
    private boolean listMode;//是否为列表模式(如需显示所有的费率)

    /**
     * Used as the inflater context for table rows, for dp conversion and to load the instruction
     * string resource.
     */
    Activity activity;
    /**
     * 费率列表[费率提示]
     */
    List<RateLevel> items;
    private boolean firstPeriod = false;//是否显示为首期缴款

    private String instruction;

    /**
     * Overwritten by every constructor; show() reads it to pick unitDivisor, and fillItemLayout
     * reads it to pick the 元 or 万 suffix.
     */
    private String unit = "1";//2表示按元为单位,其他按万为单位
    /**
     * Recomputed in show(): 100 when unit is "2", otherwise 1000000, so a bound of 5000000 shows
     * as 50000元 or as 5万.
     */
    private int unitDivisor = 1000000;//显示金额时的除数(单位不同开始除数不同)

    /**
     * @param instruction 提示注释文字
     * @param thextId     提示高亮相对应类型
     */
    public FeeTipsDialog(Activity activity, String instruction,
                         String investAmount, String feeAmount, String totalAmount, boolean firstPeriod, int thextId, String unit) {
        super(activity);
        this.activity = activity;
        this.instruction = instruction;
        this.investAmount = investAmount;
        this.feeAmount = feeAmount;
        this.totalAmount = totalAmount;
        this.firstPeriod = firstPeriod;
        // thextId should be one of the fee_tips_instruction_extra string ids, or
        // highlightInstruction matches no case and colors nothing.
        this.instructionType = thextId;
        listMode = false;
        this.unit = unit;
    }

    /**
     * List mode with rows taken from items; zeroAmount stays false, so the table layout is used.
     */
    public FeeTipsDialog(Activity activity, List<RateLevel> items, String unit) {
        super(activity);
        this.activity = activity;
        this.items = items;
        listMode = true;
        this.unit = unit;
    }

    /**
     * Leaves items null; with zeroAmount true the summary layout shows zeros, and with it false
     * the table layout is shown but fillItemLayout adds no rows.
     */
    public FeeTipsDialog(Activity activity, boolean zeroAmount, boolean firstPeriod, String unit) {
        super(activity);
        this.activity = activity;
        listMode = true;
        this.zeroAmount = zeroAmount;
        this.firstPeriod = firstPeriod;
        this.unit = unit;
    }


    /**
     * 格式化费率
     */
    private String formatRate(String rate) {
        // A rate that parses as an int is returned unchanged; anything else is parsed as a double
        // and formatted with at most two decimals and no trailing zeros, so "1.50" becomes "1.5"
        // and "3" stays "3". A string that is not a number at all makes parseDouble throw out of
        // the catch block.
        NumberFormat nfRate = new DecimalFormat("#0.##");
        try {
            int ratei = Integer.valueOf(rate).intValue();
        } catch (Exception e) {
            rate = nfRate.format(Double.parseDouble(rate));
        }
        return rate;
    }

    /**
     * 填充费率列表
     */
    private void fillItemLayout() {
        // Both views come from pay_fee_tips_dialog_empty, the layout onCreate sets in list mode.
        LinearLayout ll_itemLayout = (LinearLayout) findViewById(R.id.ll_itemLayout);
        ScrollView sv_itemLayout = (ScrollView) findViewById(R.id.sv_itemLayout);

        if (items != null) {
            // Clears rows from an earlier show() so that showing the dialog again does not
            // duplicate them.
            ll_itemLayout.removeAllViews();
            RelativeLayout view;
            // Counts inflated rows to size the scroll view; it ends equal to items.size().
            int itemCount = 0;
            for (int i = 0; i < items.size(); i++) {
                itemCount++;
                view = (RelativeLayout) LayoutInflater.from(activity).inflate(
                        R.layout.pay_fee_tips_dialog_empty_item, null);

                TextView levelUpperView = (TextView) view.findViewById(R.id.levelUpper);
                TextView includeUpperView = (TextView) view.findViewById(R.id.includeUpper);
                TextView investMoney = (TextView) view.findViewById(R.id.investMoney);
                TextView includeLowerView = (TextView) view.findViewById(R.id.includeLower);
                TextView levelLowerView = (TextView) view.findViewById(R.id.levelLower);
                TextView feeTipView = (TextView) view.findViewById(R.id.feeTip);

                // A levelUpper of "0" marks an open-ended top tier, shown as 投资金额, then ≥ or >,
                // then the lower bound; the two right-hand views are made INVISIBLE, so they still
                // hold their space in the row.
                if ("0".equals(items.get(i).levelUpper)) {
                    // Integer division truncates: with unitDivisor 1000000, a levelLower of
                    // 1500000 shows as 1万.
                    Long normalVal = Long.parseLong(items.get(i).levelLower) / unitDivisor;
                    levelUpperView.setText("投资金额");
                    if ("1".equals(items.get(i).includeLower)) {
                        includeUpperView.setText("≥");
                    } else {
                        includeUpperView.setText(">");
                    }

                    if ("2".equals(unit)) {
                        investMoney.setText(normalVal + "元");
                    } else {
                        investMoney.setText(normalVal + "万");
                    }

                    includeLowerView.setVisibility(View.INVISIBLE);
                    levelLowerView.setVisibility(View.INVISIBLE);
                    // rateFlag "1" means chargeFee is a fixed amount divided by 100 before
                    // display: "150" becomes 1.5 and shows as 费用1.5元, and "100" becomes 1.0 and
                    // shows as 费用1元. Any other flag shows chargeFee as a percentage.
                    if ("1".equals(items.get(i).rateFlag)) {
                        feeTipView.setText("费用"
                                + formatRate(String.valueOf(Long.parseLong(items.get(i).chargeFee) / 100.0)) + "元");
                    } else {
                        feeTipView.setText("费率" + formatRate(items.get(i).chargeFee) + "%");
                    }
                } else {
                    // Bounded tier, read left to right: lower bound, comparator, 投资金额, comparator,
                    // upper bound. The left comparator follows includeLower and the right one
                    // follows includeUpper.
                    Long normalVal = Long.parseLong(items.get(i).levelUpper) / unitDivisor;
                    Long topVal = Long.parseLong(items.get(i).levelLower) / unitDivisor;

                    if ("2".equals(unit)) {
                        levelUpperView.setText(topVal + "元");
                    } else {
                        levelUpperView.setText(topVal + "万");
                    }

                    if ("1".equals(items.get(i).includeLower)) {
                        includeUpperView.setText("≤");
                    } else {
                        includeUpperView.setText("<");
                    }

                    investMoney.setText("投资金额");
                    if ("1".equals(items.get(i).includeUpper)) {
                        includeLowerView.setText("≤");
                    } else {
                        includeLowerView.setText("<");
                    }

                    if ("2".equals(unit)) {
                        levelLowerView.setText(normalVal + "元");
                    } else {
                        levelLowerView.setText(normalVal + "万");
                    }

                    if ("1".equals(items.get(i).rateFlag)) {
                        feeTipView.setText("费用"
                                + formatRate(String.valueOf(Long.parseLong(items.get(i).chargeFee) / 100.0)) + "元");
                    } else {
                        feeTipView.setText("费率" + formatRate(items.get(i).chargeFee) + "%");
                    }
                }
                // Each row is 30dp tall with 15dp side margins; the scroll view height set below
                // relies on the same 30dp row height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        CommonUtil.dip2px(activity, 30));
                params.setMargins(CommonUtil.dip2px(activity, 15), 0,
                        CommonUtil.dip2px(activity, 15), 0);
                ll_itemLayout.addView(view, params);
            }

            // 列表高度最多为5行
            if (itemCount > 5) {
                // The height is 30dp times min(itemCount, 5): 3 tiers give 90dp, and 8 tiers give
                // 150dp with the rest reached by scrolling.
                sv_itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        CommonUtil.dip2px(activity, 30) * 5));
            } else {
                sv_itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        CommonUtil.dip2px(activity, 30) * itemCount));
            }
        }
    }

    /**
     * 高亮注意提示
     */
    private SpannableStringBuilder highlightInstruction(String instructionText) {
        // Colors parts of the instruction orange. Each span's bounds come from indexOf on marker
        // characters in the formatted text, so each matched string resource must contain those
        // characters. A span usually starts just after one marker and ends before another. The
        // spans after 计 run to the end but leave out the last character, or the last two for
        // extra_6.
        int color = Color.rgb(255, 141, 64);
        SpannableStringBuilder style = new SpannableStringBuilder(instructionText);
        // The cases compare resource ids, so instructionType must be set before this is called;
        // extra_33 and extra_44 color the same ranges as extra_3 and extra_4.
        switch (instructionType) {
            case R.string.fee_tips_instruction_extra_1:
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("取") + 1, instructionText.indexOf("手"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("计") + 1, instructionText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                break;
            case R.string.fee_tips_instruction_extra_2:
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("取") + 1, instructionText.indexOf("元"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                break;
            case R.string.fee_tips_instruction_extra_3:
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("的") + 1, instructionText.indexOf("作"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("计") + 1, instructionText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                break;
            case R.string.fee_tips_instruction_extra_33:
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("的") + 1, instructionText.indexOf("作"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("计") + 1, instructionText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                break;
            case R.string.fee_tips_instruction_extra_4:
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("的") + 1, instructionText.indexOf("作"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("及") + 1, instructionText.indexOf("元"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("计") + 1, instructionText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                break;
            case R.string.fee_tips_instruction_extra_44:
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("的") + 1, instructionText.indexOf("作"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("及") + 1, instructionText.indexOf("元"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("计") + 1, instructionText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                break;
            case R.string.fee_tips_instruction_extra_5:
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("取") + 1, instructionText.indexOf("元"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("计") + 1, instructionText.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                break;
            case R.string.fee_tips_instruction_extra_6:
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("取") + 1, instructionText.indexOf("元"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("及") + 1, instructionText.indexOf("产") - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(color), instructionText.indexOf("计") + 1, instructionText.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                break;
        }

        return style;
    }

    /**
     * The table layout is used only for list mode with zeroAmount false; the text constructor and
     * the zero-amount case both use the summary layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listMode && zeroAmount == false) {
            setContentView(R.layout.pay_fee_tips_dialog_empty);
        } else {
            setContentView(R.layout.pay_fee_tips_dialog);
        }
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first call, so the layout's views exist before the
        // findViewById calls below.
        super.show();
        // Must be set before fillItemLayout runs, since every tier bound is divided by it.
        if ("2".equals(unit)) {
            unitDivisor = 100;
        } else {
            unitDivisor = 1000000;
        }

        TextView instructionText = (TextView) findViewById(R.id.instructionText);
        TextView investText = (TextView) findViewById(R.id.investText);
        TextView investTitle = (TextView) findViewById(R.id.investTitle);
        TextView feeText = (TextView) findViewById(R.id.feeText);
        TextView allText = (TextView) findViewById(R.id.allText);

        if (firstPeriod) {
            investTitle.setText("首期缴款");
        }

        if (listMode && zeroAmount == false) {
            fillItemLayout();
        } else if (listMode && zeroAmount) {
            // The extra_5 template is filled with 0.00 for both placeholders, and instructionType
            // is switched to extra_5 before highlighting so its spans are applied.
            String instruction = String.format(activity.getString(R.string.fee_tips_instruction_extra_5), "0.00", "0.00");
            instructionType = R.string.fee_tips_instruction_extra_5;
            instructionText.setText(highlightInstruction(instruction));
            investText.setText("0.00元");
            feeText.setText("0.00元");
            allText.setText("0.00");
        } else {
            // Text mode shows the amounts as passed in, without reformatting: invest and fee get a
            // 元 suffix and the total does not.
            instructionText.setText(highlightInstruction(instruction));
            investText.setText(investAmount + "元");
            feeText.setText(feeAmount + "元");
            allText.setText(totalAmount);
        }

        // The close button only dismisses; its listener is set again on each show().
        Button btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
