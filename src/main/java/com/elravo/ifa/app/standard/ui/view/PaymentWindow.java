/*
 * Popup for choosing among online, MPOS and offline payment. The constructor configures the window
 * and calls init. init finds the rows, hides the disallowed methods, marks the current choice and
 * fills in the bank card details from UserSession.userInfo. Tapping a row stores its constant in
 * selectIndex, moves the check mark and closes the window, while cancel just closes it. The choice
 * is readable only through getSelectIndex, so a caller reads it after the window is dismissed.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.util.ResourceUtils;

/**
 * 支付方式选择窗口
 */
public class PaymentWindow extends PopupWindow implements View.OnClickListener {
	
	/**
	 * These values are what selectIndex holds, and what currentIndex must be to mark a row.
	 */
	public final static int PAY_ONLINE = 0;
	public final static int PAY_MPOS = 1;
	public final static int PAY_OFFLINE = 2;
	
	private Context context;
	private View main;
	private RelativeLayout rl_payOnline;
	private RelativeLayout rl_payMPOS;
	private RelativeLayout rl_payOffline;
	
	private ImageView img_online;
	private ImageView img_MPOS;
	private ImageView img_offline;

	private ImageView img_cancel;
	private ImageView img_tip;
	
	private ImageView img_bankIcon;
	private TextView txt_bankName;
	private TextView txt_bankNum;
	
	/**
	 * Overwritten in init with the index given to the constructor.
	 */
	private int selectIndex = 0;
	
	public PaymentWindow(Context context, int currentIndex, boolean canOnline, boolean canMpos, boolean canOffline) {
		super(context);
		this.context = context;
		
		main = LayoutInflater.from(context).inflate(R.layout.payment_layout, null);
		this.setContentView(main);
		// 设置弹出窗体的宽高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Being focusable and outside-touchable lets a tap outside the window or the back key
		// close it.
		this.setOutsideTouchable(true);
		
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mypopwindow_anim_style);
		init(currentIndex, canOnline, canMpos, canOffline);
	}
	
	public int getSelectIndex() {
		return selectIndex;
	}

	private void init(int currentIndex, boolean canOnline, boolean canMpos, boolean canOffline) {
		selectIndex = currentIndex;
		rl_payOnline = (RelativeLayout) main.findViewById(R.id.rl_payOnline);
		rl_payMPOS = (RelativeLayout) main.findViewById(R.id.rl_payMPOS);
		rl_payOffline = (RelativeLayout) main.findViewById(R.id.rl_payOffline);
		
		img_online = (ImageView) main.findViewById(R.id.img_online);
		img_MPOS = (ImageView) main.findViewById(R.id.img_MPOS);
		img_offline = (ImageView) main.findViewById(R.id.img_offline);
		
		img_bankIcon = (ImageView) main.findViewById(R.id.img_bankIcon);
		
		img_cancel = (ImageView) main.findViewById(R.id.img_cancel);

		img_tip = (ImageView) main.findViewById(R.id.img_tip);
		
		txt_bankName = (TextView) main.findViewById(R.id.txt_bankName);
		txt_bankNum = (TextView) main.findViewById(R.id.txt_bankNum);
		
		// A hidden row is GONE, so it takes no space; its click listener is still set, but the row
		// cannot be tapped.
		if (!canOnline) {
			rl_payOnline.setVisibility(View.GONE);
		}
		if (!canMpos) {
			rl_payMPOS.setVisibility(View.GONE);
		}
		if (!canOffline) {
			rl_payOffline.setVisibility(View.GONE);
		}
		
		// An index outside the three constants leaves the check marks as the layout defines them.
		switch (currentIndex) {
		case PAY_ONLINE:
			img_online.setVisibility(View.VISIBLE);
			img_MPOS.setVisibility(View.INVISIBLE);
			img_offline.setVisibility(View.INVISIBLE);
			break;
		case PAY_MPOS:
			img_online.setVisibility(View.INVISIBLE);
			img_MPOS.setVisibility(View.VISIBLE);
			img_offline.setVisibility(View.INVISIBLE);
			break;
		case PAY_OFFLINE:
			img_online.setVisibility(View.INVISIBLE);
			img_MPOS.setVisibility(View.INVISIBLE);
			img_offline.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
		// Needs UserSession.userInfo set and a drawable named "bank_" plus its bankId.
		Drawable bankIcon = context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "bank_" + UserSession.userInfo.bankId));
		img_bankIcon.setImageDrawable(bankIcon);
		txt_bankName.setText(UserSession.userInfo.bankName);
		// Shows the last four characters of the card number, so the number must have at least four
		// characters or substring throws.
		txt_bankNum.setText("尾号" + UserSession.userInfo.bankCardNo.substring(UserSession.userInfo.bankCardNo.length() - 4));
		
		rl_payOnline.setOnClickListener(this);
		rl_payMPOS.setOnClickListener(this);
		rl_payOffline.setOnClickListener(this);
		
		img_cancel.setOnClickListener(this);

		img_tip.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_payOnline:
			// Tapping the already selected row only closes the window.
			if (selectIndex != PAY_ONLINE) {
				selectIndex = PAY_ONLINE;
				img_online.setVisibility(View.VISIBLE);
				img_MPOS.setVisibility(View.INVISIBLE);
				img_offline.setVisibility(View.INVISIBLE);
			}
			this.dismiss();
			break;
		case R.id.rl_payMPOS:
			if (selectIndex != PAY_MPOS) {
				selectIndex = PAY_MPOS;
				img_online.setVisibility(View.INVISIBLE);
				img_MPOS.setVisibility(View.VISIBLE);
				img_offline.setVisibility(View.INVISIBLE);
			}
			this.dismiss();
			break;
		case R.id.rl_payOffline:
			if (selectIndex != PAY_OFFLINE) {
				selectIndex = PAY_OFFLINE;
				img_online.setVisibility(View.INVISIBLE);
				img_MPOS.setVisibility(View.INVISIBLE);
				img_offline.setVisibility(View.VISIBLE);
			}
			this.dismiss();
			break;
		// Cancel leaves selectIndex as it was, so a caller still sees the earlier choice.
		case R.id.img_cancel:
			this.dismiss();
			break;
		case R.id.img_tip:
			// Sets selectIndex to 4 (2 + 2), a value that matches none of the three constants, so
			// a caller can tell a tip tap apart from a payment choice.
			if (selectIndex != PAY_OFFLINE + 2) {
				selectIndex = PAY_OFFLINE + 2;
			}
			this.dismiss();
			break;
		default:
			break;
		}
	}
	
}
