/*
 * Shows the bank transfer details for an order. initLayout binds the views, reads the order id and
 * amount from the launch intent, and requests order.payment_info when an order id is present. The
 * parsed reply is stored, and message 2200 fills the outgoing and receiving bank rows, the amount,
 * the deadline and the transfer note. The next button and the back key both close the screen.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PayChangePaymentModel;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.ResourceUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class BankTransferAccountActivity extends BaseHeadActivity implements OnClickListener
{

	private TextView bankInView;
	private TextView bankOutView;
	private TextView accountNameView;
	private TextView accountView;
	private ImageView bankInIcon;
	private ImageView bankOutIcon;
	private Button nextButton;
	/**
	 * Set from the payment_info reply. Message 2200 is sent only after it parses to non-null, so
	 * the handler reads it without a null check.
	 */
	PayChangePaymentModel payChangePayment;
	private TextView amountView;
	private TextView deadlineView;
	private TextView transferCommentView;
	private TextView limitAmountView;
	private String orderId;
	/**
	 * Amount from the launch intent as a string of whole cents; it is shown divided by 100.
	 */
	private String payAccount;

	/**
	 * onCreate adds nothing here; view binding and loading run in initLayout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

	}

	/**
	 * 获取支付信息
	 * @param orderId
	 */
	private void loadPaymentInfo(String orderId)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		String request = JsonRpc.buildRequestWithSession("1", "order.payment_info", params);
		runInBackground(new MapRequestTask(request, true)
		{
			@Override
			protected void onSuccess(Map<?, ?> result)
			{
				// A null parse sends no message, so the views keep their layout defaults.
				payChangePayment = JsonUtils.fromJson(result.get("result"), PayChangePaymentModel.class);
				if (payChangePayment != null)
				{
					sendEmptyMessage(2200);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> result)
			{
				super.onFailure(result);
			}
		});
	}

	@Override
	protected void handleOtherMessage(Message msg)
	{
		switch (msg.what)
		{
		case 2200:
			// An empty note hides its view but keeps its space, because INVISIBLE is used rather
			// than GONE.
			if (!TextUtils.isEmpty(payChangePayment.getTransferComment()))
			{
				transferCommentView.setText(payChangePayment.getTransferComment());
			}
			else
			{
				transferCommentView.setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(payAccount))
			{
				// For example "123456" becomes 1234.56, which MoneyUtils formats before 元 is
				// appended. With no amount extra the amount view keeps its default text.
				Long amount = Long.valueOf(Long.parseLong(payAccount));
				double moneyDou;
				moneyDou = amount / 100.0;
				amountView.setText(MoneyUtils.format(moneyDou) + "元");
			}
			if (!TextUtils.isEmpty(payChangePayment.getToAccountTime()))
			{
				deadlineView.setText(payChangePayment.getToAccountTime());
			}
			// 转出行处理
			if (StringUtils.isNotEmpty(payChangePayment.getBankId()))
			{
				int bankId = Integer.parseInt(payChangePayment.getBankId());
				// Bank ids 1001 to 1017 use a bundled drawable named bank_<id>. Any other id, or
				// an empty id, loads the icon from the reply's icon field instead.
				if ((1001 <= bankId) && (bankId <= 1017))
				{
					Drawable drawable = this.getResources().getDrawable(ResourceUtils.getDrawableId(this, "bank_" + payChangePayment.getBankId()));
					bankOutIcon.setImageDrawable(drawable);
				}
				else
				{
					ImageUtils.loadImage(bankOutIcon, payChangePayment.getBankICON());
				}
			}
			else
			{
				ImageUtils.loadImage(bankOutIcon, payChangePayment.getBankICON());
			}
			bankOutView.setText(payChangePayment.getBankName());
			// The length check runs before spaces are stripped, so Math.max keeps substring in
			// range if stripping leaves fewer than four characters. For example "6222 0000 1234"
			// becomes "622200001234" and shows the last four digits, 1234.
			if (payChangePayment.getBankCardNo() != null && payChangePayment.getBankCardNo().length() > 3)
			{
				String cardNo = payChangePayment.getBankCardNo().replaceAll(" ", "");
				String limitString = " 尾号" + cardNo.substring(Math.max(0, cardNo.length() - 4));
				limitAmountView.setText(limitString);
			}
			// 转入行处理
			if (StringUtils.isNotEmpty(payChangePayment.getIfaBankId()))
			{
				int bankId = Integer.parseInt(payChangePayment.getIfaBankId());
				if ((1001 <= bankId) && (bankId <= 1017))
				{
					Drawable drawable = this.getResources().getDrawable(ResourceUtils.getDrawableId(this, "bank_" + payChangePayment.getIfaBankId()));
					bankInIcon.setImageDrawable(drawable);
				}
				else
				{
					ImageUtils.loadImage(bankInIcon, payChangePayment.getIfaBankICON());

				}
			}
			else
			{
				ImageUtils.loadImage(bankInIcon, payChangePayment.getIfaBankICON());

			}
			bankInView.setText(payChangePayment.getIfaBankName());
			accountNameView.setText(payChangePayment.getIfaRealName());
			// The receiving account number is shown in full, unlike the outgoing card, which shows
			// only its last four digits.
			accountView.setText(payChangePayment.getIfaBankCardNo());
			break;
		}
	}

	@Override
	protected void initLayout()
	{
		super.initLayout();
		bankInView = (TextView) findViewById(R.id.txt_bankIn);
		bankOutView = (TextView) findViewById(R.id.txt_bankOut);
		accountNameView = (TextView) findViewById(R.id.txt_accountName);
		accountView = (TextView) findViewById(R.id.txt_account);
		bankInIcon = (ImageView) findViewById(R.id.img_bankIn);
		bankOutIcon = (ImageView) findViewById(R.id.img_bankOut);
		nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);
		amountView = (TextView) findViewById(R.id.txt_amount);
		deadlineView = (TextView) findViewById(R.id.txt_deadline);
		transferCommentView = (TextView) findViewById(R.id.txt_transferComment);
		limitAmountView = (TextView) findViewById(R.id.txt_limitAmount);

		// Reads the extras order_id and pay_account. The request is sent only with a non-empty
		// order id.
		if (getIntent() != null)
		{
			orderId = getIntent().getStringExtra("order_id");
			payAccount = getIntent().getStringExtra("pay_account");
		}

		if (!StringUtils.isEmpty(orderId))
		{
			loadPaymentInfo(orderId);
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_next:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{

		// Releasing the back key finishes the screen, and the event is still passed on to the base
		// handler.
		case KeyEvent.KEYCODE_BACK:

			finish();

			break;

		}
		return super.onKeyUp(keyCode, event);
	}
}
