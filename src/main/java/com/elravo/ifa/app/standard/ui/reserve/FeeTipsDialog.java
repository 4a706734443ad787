/*
 * Shows a dialog explaining investment fees in one of three modes chosen by the constructor used:
 * a summary with instruction text, invested amount, fee and total; a table of fee bands built from
 * rate models; or a summary filled with zeros. onCreate picks the layout from listMode and
 * zeroAmount, and show() then fills it. Because the Dialog creates its content during
 * super.show(), show() runs its view lookups after that call. unit is shared by all modes: it
 * picks the divisor used to scale band limits and the suffix appended to them.
 */
package com.elravo.ifa.app.standard.ui.reserve;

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
import com.elravo.ifa.app.standard.model.ProductOrderRateModel;
import com.elravo.king.framework.util.CommonUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 费率费用提示说明弹窗
 * 
 */
public class FeeTipsDialog extends AlertDialog {

	Activity activity;

	private String instructionText;

	private String investAmount;

	private String feeAmount;

	private String totalAmount;

	/**
	 * The default of -1 matches no case in highlightText, so the instruction text stays unstyled
	 * until a resource id is supplied.
	 */
	private int instructionResId = -1;

	private boolean listMode; // 列表显示模式
	
	private boolean zeroAmount = false;
	
	private boolean firstPeriod = false;

	// 费率费用列表数据
	List<ProductOrderRateModel> rates;
	private String unit = "1"; // 金额单位："2" 时显示为元，否则显示为万

	/**
	 * show() sets this again from unit before any rows are built, so changing unit after
	 * construction still takes effect on the next show().
	 */
	private int unitDivisor = 1000000;

	/**
	 * Summary mode: every amount is displayed as passed, with "元" appended to invest and fee;
	 * instructionResId decides which parts of instructionText are highlighted.
	 */
	public FeeTipsDialog(Activity activity, String instructionText, String investAmount, String feeAmount,
			String totalAmount, boolean firstPeriod, int instructionResId,String unit) {
		super(activity);
		this.activity = activity;
		this.instructionText = instructionText;
		this.investAmount = investAmount;
		this.feeAmount = feeAmount;
		this.totalAmount = totalAmount;
		this.firstPeriod = firstPeriod;
		this.instructionResId = instructionResId;
		this.listMode = false;
		this.unit = unit;
	}

	/**
	 * Table mode: rates drives one row per element; the summary fields stay null and are not read
	 * on this path.
	 */
	public FeeTipsDialog(Activity activity, List<ProductOrderRateModel> rates,String unit) {
		super(activity);
		this.activity = activity;
		this.rates = rates;
		this.listMode = true;
		this.unit = unit;
	}
	//投资金额为0
	public FeeTipsDialog(Activity activity,boolean zeroAmount,boolean firstPeriod,String unit) {
		super(activity);
		this.activity = activity;
		this.listMode = true;
		this.zeroAmount = zeroAmount;
		this.firstPeriod = firstPeriod;
		this.unit = unit;
	}

	/**
	 * Integer strings are returned unchanged and anything else goes through "#0.##", so "2" stays
	 * "2" and "0.600" becomes "0.6"; a non-numeric string makes parseDouble throw out of this
	 * method.
	 */
	private String formatRate(String rate) {
		DecimalFormat df = new DecimalFormat("#0.##");
		String rateString = "";
		try {
			Integer.valueOf(rate); // 整数费率原样显示，否则按小数格式化
			rateString = rate;
		} catch (Exception e) {
			rateString = df.format(Double.parseDouble(rate));
		}
		return rateString;

	}

	/**
	 * 设置费率费用列表数据
	 */
	private void populateRateRows() {
		RelativeLayout item;
		TextView levelUpper, levelLower, investMoney, feeTip, includeLower, includeUpper;
		Long levelUpperMoney;
		 Long  levelLowerMoney;
		// These views belong to the table layout, so this must only run after onCreate chose
		// pay_fee_tips_dialog_empty.
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_itemLayout);
		
		ScrollView scrollView = (ScrollView) findViewById(R.id.sv_itemLayout);
		if (rates != null) {
			// 显示费率表格
			int len ;
			for (len = 0; len < rates.size(); len++) {
				item = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.pay_fee_tips_dialog_empty_item, null);
				levelUpper = (TextView) item.findViewById(R.id.levelUpper);
				includeUpper = (TextView) item.findViewById(R.id.includeUpper);
				investMoney = (TextView) item.findViewById(R.id.investMoney);
				includeLower = (TextView) item.findViewById(R.id.includeLower);
				levelLower = (TextView) item.findViewById(R.id.levelLower);
				feeTip = (TextView) item.findViewById(R.id.feeTip);

				// A level_upper of "0" marks an open-ended band, shown as "投资金额 ≥ lower" or ">
				// lower" depending on include_lower, with the right-hand pair hidden.
				if ("0".equals(rates.get(len).getLevel_upper())) {
					// Long division truncates: with unit not "2", "15000000" becomes 15 and
					// "1500000" becomes 1; with unit "2" the divisor is 100, so "500000" becomes
					// 5000.
					levelUpperMoney = Long.parseLong(rates.get(len).getLevel_lower()) / unitDivisor;
					levelUpper.setText("投资金额");
					if ("1".equals(rates.get(len).getInclude_lower())) {
						includeUpper.setText("≥");
					} else {
						includeUpper.setText(">");
					}
					if ("2".equals(unit)) {
						investMoney.setText(levelUpperMoney + "元");
					} else {
						investMoney.setText(levelUpperMoney + "万");
					}

					includeLower.setVisibility(View.INVISIBLE);
					levelLower.setVisibility(View.INVISIBLE);
					if ("1".equals(rates.get(len).getRate_flag())) {
						// rate_flag "1" means charge_fee is a fixed fee in 1/100 yuan: "150050"
						// shows 1500.5元. Any other flag means a percentage rate.
						String tipMoney = formatRate(String.valueOf(Long.parseLong(rates.get(len).getCharge_fee()) / 100.0));// 单位元
						feeTip.setText("费用" + tipMoney + "元");
					} else {
						String tipRate = formatRate(rates.get(len).getCharge_fee());
						feeTip.setText("费率" + tipRate + "%");
					}
				} else {
					// A bounded band reads left to right as "lower ≤ 投资金额 < upper", with each
					// comparison sign chosen by include_lower and include_upper.
					levelUpperMoney = Long.parseLong(rates.get(len).getLevel_upper()) / unitDivisor;
					levelLowerMoney = Long.parseLong(rates.get(len).getLevel_lower()) / unitDivisor;
					if ("2".equals(unit)) {
						// The leftmost text holds the scaled lower limit and levelLower holds the
						// scaled upper limit, so the row reads in ascending order.
						levelUpper.setText(levelLowerMoney + "元");
					} else {
						levelUpper.setText(levelLowerMoney + "万");
					}
					if ("1".equals(rates.get(len).getInclude_lower())) {
						includeUpper.setText("≤");
					} else {
						includeUpper.setText("<");
					}
					investMoney.setText("投资金额");
					if ("1".equals(rates.get(len).getInclude_upper())) {
						includeLower.setText("≤");
					} else {
						includeLower.setText("<");
					}
					if ("2".equals(unit)) {
						levelLower.setText(levelUpperMoney + "元");
					} else {
						levelLower.setText(levelUpperMoney + "万");
					}
					if ("1".equals(rates.get(len).getRate_flag())) {
						String tipMoney = formatRate(String.valueOf(Long.parseLong(rates.get(len).getCharge_fee()) / 100.0));// 单位元
						feeTip.setText("费用" + tipMoney + "元");
					} else {
						String tipRate = formatRate(rates.get(len).getCharge_fee());
						feeTip.setText("费率" + tipRate + "%");
					}
				
				}
				//则为该View设置合适的间距。  
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(activity, 30));  
				// Each row is 30dp high with 15dp side margins; that same 30dp is used below to
				// size the scroll area.
				lp.setMargins(CommonUtil.dip2px(activity, 15), 0, CommonUtil.dip2px(activity, 15), 0);  
				rootLayout.addView(item,  lp);  
			}
			// 最多显示5行，超出部分滚动
			if(len>5){
				// After the loop len equals rates.size(), so 7 rows give a 150dp area that
				// scrolls, while 3 rows give 90dp.
				scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(activity, 30)*5));
			}else{
				scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(activity, 30)*len));
			}
		}
	}

	/**
	 * Colours spans found by marker characters: each span starts one character after a marker's
	 * first occurrence and ends just before another marker's first occurrence. Every marker a case
	 * uses must appear in content in the right order, or setSpan throws.
	 */
	private SpannableStringBuilder highlightText(String content) {
		final int ORANGE_RED = Color.rgb(255, 141, 64);
		SpannableStringBuilder builder = new SpannableStringBuilder(content);

		// 按说明文案资源高亮其中的关键字段
		switch (instructionResId) {

			case R.string.fee_tips_instruction_extra_1:
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("取") + 1, content.indexOf("手"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				// Ending at length() - 1 leaves the final character uncoloured.
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("计") + 1, content.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				break;

			case R.string.fee_tips_instruction_extra_2:
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("取") + 1, content.indexOf("元"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				break;

			case R.string.fee_tips_instruction_extra_3:
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("的") + 1, content.indexOf("作"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("计") + 1, content.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				break;
			case R.string.fee_tips_instruction_extra_33:
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("的") + 1, content.indexOf("作"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("计") + 1, content.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				break;
			case R.string.fee_tips_instruction_extra_4:
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("的") + 1, content.indexOf("作"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("及") + 1, content.indexOf("元"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("计") + 1, content.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				break;
			case R.string.fee_tips_instruction_extra_44:
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("的") + 1, content.indexOf("作"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("及") + 1, content.indexOf("元"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("计") + 1, content.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				break;
			case R.string.fee_tips_instruction_extra_5:
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("取") + 1, content.indexOf("元"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("计") + 1, content.length() - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				break;
			case R.string.fee_tips_instruction_extra_6:
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("取") + 1, content.indexOf("元"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("及") + 1, content.indexOf("产") - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				// This case stops two characters before the end and also stops the middle span one
				// character before its marker.
				builder.setSpan(new ForegroundColorSpan(ORANGE_RED), content.indexOf("计") + 1, content.length() - 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				break;
			default:
				break;
		}

		return builder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only table mode with a non-zero amount uses the table layout; the zero-amount and plain
		// summary modes share the summary layout.
		if(listMode&&!zeroAmount){
			setContentView(R.layout.pay_fee_tips_dialog_empty);
		}else{
			setContentView(R.layout.pay_fee_tips_dialog);
		}
	}

	@Override
	public void show() {
		super.show();
		// This must run before populateRateRows, which divides band limits by unitDivisor.
		if("2".equals(unit)){
			unitDivisor = 100;
		}else{
			unitDivisor = 1000000;
		}
		TextView instructionTextView = (TextView) findViewById(R.id.instructionText);
		TextView investTextView = (TextView) findViewById(R.id.investText);
		TextView investTitle = (TextView) findViewById(R.id.investTitle);
		TextView feeTextView = (TextView) findViewById(R.id.feeText);
		TextView allTextView = (TextView) findViewById(R.id.allText);
		// firstPeriod is only set by the summary and zero-amount constructors, so table mode keeps
		// the layout's own title.
		if(firstPeriod) investTitle.setText("首期缴款");

		
		if(listMode&&!zeroAmount){
			populateRateRows();
		}else if(listMode&&zeroAmount){
			// The two "0.00" values fill the resource's format arguments; instructionResId is set
			// before highlightText because the switch there reads it.
			String instructionText = String.format(activity.getString(R.string.fee_tips_instruction_extra_5), "0.00", "0.00");
			instructionResId = R.string.fee_tips_instruction_extra_5;
			instructionTextView.setText(highlightText(instructionText));
			investTextView.setText("0.00" + "元");
			feeTextView.setText("0.00" + "元");
			allTextView.setText("0.00");
		} else {
			instructionTextView.setText(highlightText(instructionText));
			investTextView.setText(investAmount + "元");
			feeTextView.setText(feeAmount + "元");
			allTextView.setText(totalAmount);
		}

		Button operateBtn = (Button) findViewById(R.id.btn_close);
		// Called on every show(), each call replacing the previous listener, so the button always
		// just dismisses this dialog.
		operateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

}
