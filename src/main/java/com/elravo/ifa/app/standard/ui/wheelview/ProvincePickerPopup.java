/*
 * Shows a bottom popup of province and city wheels run by ProvincePicker. The picker's selection
 * callback stores both indexes here. Confirm sends message 101 to the handler given to the
 * constructor and closes; the receiver then reads getProvinceIndex and getCityIndex, which keep
 * their values after the popup closes. Cancel only closes. setData passes the province list
 * straight to the picker.
 */
package com.elravo.ifa.app.standard.ui.wheelview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PolicyProvinceModel;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.StringUtils;

import java.util.List;

/**
 * 省市选择弹出框
 */
public class ProvincePickerPopup extends PopupWindow implements View.OnClickListener
{

	private View view;
	/**
	 * Both indexes start at 0 and change only when the picker reports a selection, so confirming
	 * before any report yields 0 and 0.
	 */
	private int pickedProvince = 0;
	private int pickedCity = 0;
	private Button btn_cancel;
	private Button btn_confirm;
	private TextView desc;
	private Handler handler;
	ProvincePicker provincePicker;

	public ProvincePickerPopup(Context context, Handler handler)
	{
		super(context);
		this.handler = handler;
		
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());// 还必须设置其的背景drawable
		setOutsideTouchable(true);
		setFocusable(true);
		
		setAnimationStyle(R.style.timepopwindow_anim_style);

		view = LayoutInflater.from(context).inflate(R.layout.pw_provincepick,null);
		btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		desc = (TextView)view.findViewById(R.id.desc);
		
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		View pickerView =view.findViewById(R.id.optionspicker);
		
		// The cast requires the context to be an Activity; the picker's screenHeight comes from
		// the display metrics.
		ScreenInfo screenInfo = new ScreenInfo((Activity)context);
		provincePicker = new ProvincePicker(pickerView);
		provincePicker.screenHeight = screenInfo.getScreenHeight();
		
		provincePicker.setOnSelectedListener(new ProvincePicker.OnProvincePickerSelectedListener() {
			@Override
			public void onSelected(int provinceIndex, int cityIndex) {
				pickedProvince = provinceIndex;
				pickedCity = cityIndex;
				LogUtil.debug("dev test4","wahaha pI = "+pickedProvince+"cityI = "+pickedCity);
			}
		});
		
		setContentView(view);
	}
	
	/*
	 * 省份下标
	 */
    public int getProvinceIndex() {
        return pickedProvince;
    }

    
	public void setDescription(String description){
		// An empty description leaves the text from the layout in place.
		if(!StringUtils.isEmpty(description)){
			this.desc.setText(description);
		}
		
	}

	public void setData(List<PolicyProvinceModel> provinces){
		provincePicker.setData(provinces);
	}
    public int getCityIndex() {
        return pickedCity;
    }

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_confirm:
			// Without a handler, confirm just closes and the chosen indexes reach no one.
			if (handler != null) 
				handler.sendEmptyMessage(101);
			this.dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		}
	}

	
}
