/*
 * Shows a bottom list of payment types above the user's bank card details. The constructor fills
 * the header from UserSession.userInfo, binds the list to PayTypeAdapter, and wires the cancel and
 * about views by their tags. Tapping a row passes its position to the listener and closes the
 * popup. About opens CommonWebActivity with the help-center address and the title 如何支付, then
 * closes. Outside touches do not dismiss it, and only the content view, not the window, is made
 * focusable.
 */
package com.elravo.ifa.app.standard.ui.wheelview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.PayTypeModel;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.reserve.PayTypeAdapter;
import com.elravo.ifa.app.standard.ui.view.ListViewInScrollView;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.ResourceUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.List;

/**
 * 支付方式选择弹出框
 */
public class PayTypePopup extends PopupWindow implements View.OnClickListener
{

	private View contentView;
	private List<PayTypeModel> payTypes;
	private ListViewInScrollView listView;
	private OnPayTypeSelectedListener listener;
	private View cancelView;

	private Context context;

	private ImageView bankIcon;

	private TextView bankNameText;

	private TextView bankNumberText;

	private View aboutView;


	public PayTypePopup(Context context, List<PayTypeModel> payTypes)
	{
		super(context);
		this.payTypes = payTypes;
		this.context = context;
		
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());// 还必须设置其的背景drawable
		setOutsideTouchable(false);
		setAnimationStyle(R.style.timepopwindow_anim_style);

		// payTypes must not be null, since its size is read here and the adapter is built on it.
		LogUtil.debug("paytype","!!!entities=" + payTypes.size());
		
		contentView = LayoutInflater.from(context).inflate(
				R.layout.select_pay_type, null);
		
		contentView.setFocusable(true);
		
		
		cancelView = contentView.findViewById(R.id.select_cancell);
		
		listView = (ListViewInScrollView)contentView.findViewById(R.id.pay_type_list);
		
        this.bankIcon = (ImageView) contentView.findViewById(R.id.bank_icon); 
		this.bankNameText = (TextView) contentView.findViewById(R.id.bank_name);
		this.bankNumberText = (TextView) contentView.findViewById(R.id.bank_number);
		
		
		if(UserSession.userInfo != null){
			// The card number shows only its last four characters after 尾号, and only when it is
			// longer than four: a ten-digit number ending 1234 shows 尾号1234, while a four-digit
			// one leaves the text as laid out.
			if(!StringUtils.isBlank(UserSession.userInfo.bankCardNo) && UserSession.userInfo.bankCardNo.length()>4){
				 bankNumberText.setText( "尾号" + UserSession.userInfo.bankCardNo.substring(UserSession.userInfo.bankCardNo.length()-4));
			 }
			 
			 if(!StringUtils.isBlank(UserSession.userInfo.bankName)){
				 bankNameText.setText(UserSession.userInfo.bankName);
			 }
			 
			 // The icon is looked up by the resource name bank_ plus bankId; if that throws, the
			 // bank_1000 drawable is used, and a failure there is not caught.
			 try {
				this.bankIcon.setImageDrawable(this.context.getResources().getDrawable(ResourceUtils.getDrawableId(this.context,"bank_" + UserSession.userInfo.bankId)));
			 }catch(Exception e) {
				 e.printStackTrace();
				 this.bankIcon.setImageDrawable(this.context.getResources().getDrawable(ResourceUtils.getDrawableId(this.context,"bank_" + 1000)));
			 }
		}

		// 支付方式列表
		listView.setAdapter(new PayTypeAdapter(this.context, this.payTypes));
		// The value passed as payTypeId is the row position in payTypes, not a field of the model.
		listView.setOnItemClickListener(new PayTypeItemClickListener());
		
		
		// 取消按钮
		cancelView.setTag("cancel");
		
		aboutView = contentView.findViewById(R.id.select_about);
		aboutView.setTag("about");
				
		cancelView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		
		setContentView(contentView);
	}
	
	
	public void setOnPayTypeSelectedListener(OnPayTypeSelectedListener listener){
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		
		String tag = (String)v.getTag();
		
		if(tag.equals("cancel")){
			this.dismiss();
		}else if(tag.equals("about")){
			
			Intent intent = new Intent(context,CommonWebActivity.class);
	    	// The web screen gets its address and title through the url and title extras.
	    	intent.putExtra("url", AppConfig2.helpCenterUrl);
	    	intent.putExtra("title", "如何支付");
	    	context.startActivity(intent);
			this.dismiss();
        }
		
	}
	

	/**
	 * 下拉控件选中事件
	 **/
	public interface OnPayTypeSelectedListener
	{
		/**
		 * 当下拉列选中后
		 */
		public void onPayTypeSelected(int payTypeId);
	}
	
	/**
	 * Exceptions from the listener or from dismissing are printed and swallowed, so a tap does not
	 * pass them on.
	 */
	private class PayTypeItemClickListener implements AdapterView.OnItemClickListener{
		 @Override
		 public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			try {
				LogUtil.debug("paytype","!!!position=" + position);
								
				if(listener != null){
					listener.onPayTypeSelected(position);
					PayTypePopup.this.dismiss();
				}
				PayTypePopup.this.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
	   } 



	
}
