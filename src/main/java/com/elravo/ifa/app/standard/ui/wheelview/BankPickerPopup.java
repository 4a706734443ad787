/*
 * Shows a bottom popup with a bank wheel and an optional province wheel, both run by BankPicker.
 * setData or setBankList stores the lists here and hands them to the picker. After that, every
 * wheel selection puts the chosen bank's quota tip into the view with id btnCancel. The confirm
 * button reads the picker's two indexes, maps them back into the stored lists for the listener,
 * and dismisses. The lists must be set before setSelection, a wheel change or confirm, since each
 * of these indexes into banks.
 */
package com.elravo.ifa.app.standard.ui.wheelview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.BankModel;
import com.elravo.ifa.app.standard.model.ProvinceModel;

import java.util.ArrayList;

/**
 * 选项选择弹出框
 */
public class BankPickerPopup extends PopupWindow implements View.OnClickListener
{

	private View contentView;
	BankPicker picker;
	private ArrayList<BankModel> banks;
	private ArrayList<ProvinceModel> provinces;
	private OnBankSelectedListener listener;
	private View confirmButton;
	private TextView titleText;


	public BankPickerPopup(Context context)
	{
		super(context);

		
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());// 还必须设置其的背景drawable
		// With a background drawable set, touches outside the popup dismiss it, and being
		// focusable lets it receive key events such as Back.
		setOutsideTouchable(true);
		setFocusable(true);

		setAnimationStyle(R.style.timepopwindow_anim_style);

		contentView = LayoutInflater.from(context).inflate(
				R.layout.pw_options, null);
		
		confirmButton = contentView.findViewById(R.id.btnSubmit);
		confirmButton.setTag("submit");
		titleText = (TextView)contentView.findViewById(R.id.btnCancel);
				
		confirmButton.setOnClickListener(this);		
		
		View pickerView =contentView.findViewById(R.id.optionspicker);
		
		// The cast requires the context to be an Activity; the picker's screenHeight is taken from
		// the display metrics before any data is set.
		ScreenInfo screenInfo = new ScreenInfo((Activity)context);
		picker = new BankPicker(pickerView);
		picker.screenHeight = screenInfo.getScreenHeight();
		
		picker.setOnSelectedListener(new BankPicker.OnBankPickerSelectedListener() {
			@Override
			public void onSelected(int bankIndex) {
				titleText.setText(banks.get(bankIndex).getBankQuotaTip());
			}
		});
		
		setContentView(contentView);
	}
	
	public void setSelection(int bankIndex, int provinceIndex) {
    	titleText.setText(banks.get(bankIndex).getBankQuotaTip());
		picker.setSelection(bankIndex, provinceIndex);
    }
	
	public void setOnBankSelectedListener(OnBankSelectedListener listener){
		this.listener = listener;
	}
	
	public void setLabels(String label1,String label2){
		picker.setLabels(label1, label2);
	}
	
	/** 只选银行（不显示省份滚轮） */
	public void setBankList(ArrayList<BankModel> banks, boolean linkage){
		setData(banks, null, linkage);
	}

	public void setTitle(String title){
		titleText.setText(title);
	}

	/**
	 * Unlike setSelection, this resets the province wheel to 0 and leaves the title text
	 * unchanged.
	 */
	public void setSelectedIndex(int bankIndex){
		picker.setSelection(bankIndex, 0);
	}

	/**
	 * The same list references are kept here so that onClick can turn wheel indexes back into
	 * models.
	 */
	public void setData(ArrayList<BankModel> banks,ArrayList<ProvinceModel> provinces,boolean linkage){
		this.banks = banks;
		this.provinces = provinces;
		
		picker.setData(banks, provinces, linkage);
	}
	

	@Override
	public void onClick(View v) {
		
		if(listener != null){
			int[] i = picker.getSelectedIndexes();
			// i[0] indexes banks and i[1] indexes provinces; without provinces (setBankList) the
			// province is null. The popup closes even when no listener is set.
			listener.onBankSelected(banks.get(i[0]), provinces == null ? null : provinces.get(i[1]));
		}
		this.dismiss();
		
	}
	

	/**
	 * 下拉控件选中事件
	 **/
	public interface OnBankSelectedListener
	{
		/**
		 * 当下拉列选中后
		 */
		public void onBankSelected(BankModel bank, ProvinceModel province);
	}

	
}
