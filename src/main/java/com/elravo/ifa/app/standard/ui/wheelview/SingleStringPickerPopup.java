/*
 * Shows a bottom popup with one wheel of SingleStringWheelModel items, run by SingleStringPicker.
 * setData keeps the list and builds the wheel. Confirm maps the current wheel index back into that
 * list, reports the item and index to the listener, and closes. The view with id btnCancel is held
 * as titleText, though nothing here sets it, and the picker's own selection callback is empty.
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
import com.elravo.ifa.app.standard.model.SingleStringWheelModel;

import java.util.List;

/**
 * 部分单项数据选择弹出框
 */
public class SingleStringPickerPopup extends PopupWindow implements View.OnClickListener
{

	private View contentView;
	SingleStringPicker picker;
	private List<SingleStringWheelModel> items;
	private OnSingleStringSelectedListener listener;
	private View confirmButton;
	private TextView titleText;


	public SingleStringPickerPopup(Context context)
	{
		super(context);


		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());// 还必须设置其的背景drawable
		setOutsideTouchable(true);
		setFocusable(true);

		setAnimationStyle(R.style.timepopwindow_anim_style);

		contentView = LayoutInflater.from(context).inflate(
				R.layout.bank_pw_options, null);

		confirmButton = contentView.findViewById(R.id.btnSubmit);
		confirmButton.setTag("submit");
		titleText = (TextView)contentView.findViewById(R.id.btnCancel);

		confirmButton.setOnClickListener(this);

		View pickerView =contentView.findViewById(R.id.optionspicker);

		ScreenInfo screenInfo = new ScreenInfo((Activity)context);
		picker = new SingleStringPicker(pickerView);
		// itemsWidth receives the screen height, which the picker turns into the item height as
		// itemsWidth / 100 * 3.
		picker.itemsWidth = screenInfo.getScreenHeight();

		// An empty callback is set so that the picker's change listener always has a listener to
		// call.
		picker.setOnSelectedListener(new SingleStringPicker.OnSingleStringPickerSelectedListener() {
			@Override
			public void onSelected(int position) {
			}
		});

		setContentView(contentView);
	}

	/**
	 * setData must come first, since the picker's wheel is only looked up there.
	 */
	public void setSelection(int selectedIndex) {
		picker.setSelectedIndex(selectedIndex);
    }

	public void setOnItemSelectedListener(OnSingleStringSelectedListener listener){
		this.listener = listener;
	}

	public void setLabel(String label){
		picker.setLabel(label);
	}

	public void setData(List<SingleStringWheelModel> items){
		this.items = items;
		picker.setData(items, false);
	}


	@Override
	public void onClick(View v) {
		if(listener != null){
			int i = picker.getSelectedIndex();
			listener.onItemSelected(items.get(i), i);
		}
		this.dismiss();

	}


	/**
	 * 下拉控件选中事件
	 **/
	public interface OnSingleStringSelectedListener
	{
		/**
		 * 当下拉列选中后
		 */
		public void onItemSelected(SingleStringWheelModel item ,int index);
	}


}
