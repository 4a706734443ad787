/*
 * Reads the amount and bank card from the Intent, shows them, and opens a pay-password dialog from
 * the next button. The dialog calls back onPasswordConfirmed, which submits the deposit.
 * Background replies reach handleOtherMessage as codes: 1002 means the submission returned a
 * transaction id, 1004 carries a parsed status, 1005 a failed status request, 1003 a loaded trade
 * detail, and 1006 a failure that only hides progress. Two loops run at once: queryTradeStatus
 * re-queries while the status is "2", and pollRunnable on pollHandler lowers countdown on a
 * two-second tick. Both loops end in finishPolling(), or in loadTradeDetail() when the status is
 * "3".
 */
package com.elravo.ifa.app.standard.ui.cash;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.ifa.app.standard.model.TradeDetailModel;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.invest.InvestListFragment;
import com.elravo.ifa.app.standard.ui.invest.TradeRecordActivity;
import com.elravo.ifa.app.standard.ui.pay.ConfirmDialog;
import com.elravo.ifa.app.standard.ui.pay.PayPasswordDialog;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deposit confirmation screen. The pay password is sent with "cash.cash_confirm". The status is
 * then polled until the trade reads "3" or the countdown runs out, and either way ends in one of
 * two places: the completion page or a dialog leading to the trade record. Leaving the screen
 * stops the polling.
 */
public class DepositValidateActivity extends BaseHeadActivity implements PayPasswordDialog.PasswordConfirmListener {
	private TextView amountText;
	private ImageView bankIconView;
	private TextView bankNameView,bankTipView;
    private TextView timeTipView;
	private ImageView onlineCheckView, transferCheckView;
    /**
     * Display value, set in initLayout as investAmount divided by 100.
     */
    private Double amount = 0.00;
	private String payType;
	/**
	 * Raw amount from the Intent, 0 when absent. It is sent as-is in the submit request, while
	 * amount is only displayed.
	 */
	private Long investAmount;
	private TextView bankLimitView;
	private Button nextButton;
	private boolean canPayOnline = false;
	/**
	 * Never set true in this class, so the transfer row is hidden whenever the payType block runs.
	 */
	private boolean canTransfer = false;
	private boolean isDepositAllowed = false;
	private String payChannel = "1";// 支付方式默认为“网银支付”
	private String password;
	private String returnTime;
	/**
	 * Set from the cash_confirm reply and used as the key for both the status query and the detail
	 * request.
	 */
	String transactionId;
	private String productId;
	private PayPasswordDialog confirmDialog;
	private ConfirmDialog verifyDialog;
	TradeDetailModel tradeDetail;
	/**
	 * Latest status string from cash.status_confirmation; an empty value reaching 1004 is treated
	 * as a parse error.
	 */
	String tradeStatus;
	/**
	 * Watchdog budget. It starts at 10 and each tick subtracts 2, so ticks at 0, 2, 4, 6 and 8
	 * seconds leave 8, 6, 4, 2 and 0, and the fifth tick ends polling about 8 seconds after
	 * submission.
	 */
	private int countdown = 10;
	/**
	 * Guards finishPolling() so the timeout dialog opens at most once per submission.
	 */
	private boolean isSubmitted = false;
	/**
	 * Watchdog tick that runs apart from the status requests. It still ends in finishPolling() when a
	 * status reply is lost or unparsable and sends no message.
	 */
	Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			// The lowered value travels in arg1, so handleMessage decides on the count as it stood
			// when the tick was sent.
			Message msg = pollHandler.obtainMessage();
			countdown = countdown - 2;
			msg.arg1 = countdown;
			pollHandler.sendMessage(msg);
		}
	};

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread. Its
	 * ticks therefore run on that thread, interleaved with handleOtherMessage.
	 */
	Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Zero or less ends polling. Otherwise the next tick is scheduled two seconds later,
			// and the loop continues until finishPolling() or a status of "3" removes the
			// runnable.
			if (msg.arg1 <= 0) {
				finishPolling();
			} else {
				pollHandler.postDelayed(pollRunnable, 2000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitleText("支付验证");
		setPageName("现金宝支付验证");
	}

	@Override
	protected void onDestroy() {
		// Clears every pending tick on pollHandler so the watchdog cannot reach finishPolling()
		// after the activity is gone.
		pollHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		Intent intent = getIntent();
		investAmount = intent.getLongExtra("investAmount", 0);
		payType = intent.getStringExtra("payType");
		returnTime = intent.getStringExtra("returnTime");
		productId = intent.getStringExtra("productId");

        // Example: an investAmount of 12345 gives 123.45 for display.
        amount = Double.valueOf(investAmount)/100d;

		// Online payment is switched on unconditionally, so the online row appears whenever
		// payType is present.
		canPayOnline = true;
		//金额
		amountText = (TextView) findViewById(R.id.amount);
		amountText.setText(MoneyUtils.format(amount));
		bankIconView = (ImageView) findViewById(R.id.imageHead);
		bankNameView = (TextView) findViewById(R.id.bankName);
        bankTipView = (TextView) findViewById(R.id.bankNameTip);
		bankLimitView = (TextView) findViewById(R.id.bank_limit);
        //到账时间
        timeTipView = (TextView) findViewById(R.id.txt_time_tips);
		showPaymentInfo();
	}

	/**
	 * 写入数据
     *
	 */
	private void showPaymentInfo() {

		// Switches payChannel between "2" and "1" and swaps the two check images to match. The
		// check views are looked up only inside the payType branch, which is also the only place
		// this listener is attached.
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.pay_transfer_relative:
						payChannel = "2";// 支付方式为：汇款支付
						onlineCheckView.setImageResource(R.drawable.choose_green_unselect);
						transferCheckView.setImageResource(R.drawable.choose_green_select);
						break;
					case R.id.pay_online_relative:
						payChannel = "1";// 支付方式为：网银支付
						onlineCheckView.setImageResource(R.drawable.choose_green_select);
						transferCheckView.setImageResource(R.drawable.choose_green_unselect);
						break;
				}
			}
		};

		// payType is a JSON object describing the bank card. Without it, the bank block and both
		// channel rows are left as the layout defines them.
		if (!TextUtils.isEmpty(payType)) {
			try {
				// Every key is read with getString, so one missing key throws into the outer catch
				// and skips the remaining bank fields. The channel rows after the catch are still
				// set up.
				JSONObject bankJson = new JSONObject(payType);
				String bank = bankJson.getString("bank");
				String bankCode = bankJson.getString("bankCode");
				String bankIcon = bankJson.getString("bankIcon");
				String bankId = bankJson.getString("bankId");
				String payName = bankJson.getString("payName");
				String payTypeStr = bankJson.getString("payType");
				String singleQuota = bankJson.getString("singleQuota");
				String dayQuota = bankJson.getString("dayQuota");
				String singleQuotaStr = bankJson.getString("paymentLimit");

				bankNameView.setText(bank);
                // Shows the last four characters of the card code; for example "0012345678"
                // becomes "尾号5678". The length check guarantees at least four characters.
                if(bankCode.length() > 3){
                    bankTipView.setText("尾号" + bankCode.substring(bankCode.length() - 4, bankCode.length()));
                }
				// A non-numeric bankId throws NumberFormatException into the outer catch, which
				// also leaves the bank limit text unset.
				int id = Integer.parseInt(bankId);
                try {
                    // Ids 1001 to 1017 map to bundled drawables named "bank_<id>", such as
                    // "bank_1003". Other ids load bankIcon as an image address. The inner catch
                    // stops a failed icon load from skipping the limit text.
                    if (1001 <= id && id <= 1017) {
                        // 本地图片
                        Drawable drawable = getResources().getDrawable(ResourceUtils.getDrawableId(this, "bank_" + id));
                        bankIconView.setImageDrawable(drawable);
                    } else {
                        // 网络图片
                        ImageUtils.loadImage(bankIconView, bankIcon);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

				bankLimitView.setText(singleQuotaStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 银行选择
			onlineCheckView = (ImageView) findViewById(R.id.online_check);
			transferCheckView = (ImageView) findViewById(R.id.transfer_check);
			// 汇款支付
			View bankTransferView = findViewById(R.id.pay_transfer_relative);
			// 网银支付
			View bankPayView = findViewById(R.id.pay_online_relative);
			if (canPayOnline) {
				bankPayView.setVisibility(View.VISIBLE);
				bankPayView.setOnClickListener(mOnClickListener);
			} else {
				bankPayView.setVisibility(View.GONE);
			}
			if (canTransfer) {
				bankTransferView.setVisibility(View.VISIBLE);
				bankTransferView.setOnClickListener(mOnClickListener);
			} else {
				bankTransferView.setVisibility(View.GONE);
			}
		}

		findViewById(R.id.linear_tip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CommonWebActivity.class);
				intent.putExtra("url", AppConfig2.payHelpUrl);
				intent.putExtra("title", "如何支付");
				startActivity(intent);
			}
		});

        // A null returnTime formats to an empty string, so the arrival-time tip is blank rather
        // than failing.
        Spanned span = Html.fromHtml(CashTextFormatter.formatSegments(returnTime));
        timeTipView.setText(span);

        nextButton = (Button) findViewById(R.id.account_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new dialog with this activity as its listener, so confirmation
				// arrives in onPasswordConfirmed. The field keeps the latest dialog so that
				// message 1003 can dismiss it.
				confirmDialog = new PayPasswordDialog(DepositValidateActivity.this,
						MoneyUtils.format(amount), DepositValidateActivity.this, Html.fromHtml(CashTextFormatter.formatSegments(returnTime)), "1");
				confirmDialog.show();
			}
		});
	}

	private void submitDeposit(final String payPassword) {
        // Reset so that finishPolling() can show its dialog again for this new submission.
        isSubmitted = false;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("productId", productId);
        params.put("amount", investAmount);
		params.put("type", "1");
		params.put("payPassword", payPassword);
        final String requestString = JsonRpc.buildRequestWithSession("1",
                "cash.cash_confirm", params);

        showProgressMessage("支付确认中...");
        runInBackground(new MapRequestTask(requestString, false) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                hideLoading();
                String json = (String) result.get("result");
                JSONObject reObject;
                try {
                    reObject = new JSONObject(json);
                    transactionId = reObject.getString("transactionId");
                    // A reply without transactionId goes to 1006 instead, which only hides
                    // progress and starts no polling.
                    sendEmptyMessage(1002);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendEmptyMessage(1006);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                super.onFailure(result);
                sendEmptyMessage(1006);
            }
        });
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		switch (msg.what) {
            // The watchdog tick is posted at once, so its first run already lowers countdown from
            // 10 to 8 while the first status query is in flight.
            case 1002:
                pollHandler.post(pollRunnable);
                queryTradeStatus();
                break;
            case 1003:
                // Marks the invest list for refresh, then opens the completion page with the
                // amount formatted for display.
                InvestListFragment.needRefresh = true;
                Intent intent = new Intent();
                intent.setClass(DepositValidateActivity.this, DepositCompleteActivity.class);
                intent.putExtra("transactionId", transactionId);
                // Passes tradeDetail.status under the key "transactionJson". This is only reached
                // after loadTradeDetail parsed a non-null tradeDetail.
                intent.putExtra("transactionJson", tradeDetail.status);
                intent.putExtra("amountyan", MoneyUtils.format(amount));
                intent.putExtra("isDeposit", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                break;
			case 1004:
				// A parsed but empty status stops the watchdog without the timeout dialog, and the
				// user stays on this screen with a toast.
				if (TextUtils.isEmpty(tradeStatus)) {
					hideProgressDialog();
					pollHandler.removeCallbacks(pollRunnable);
					showShortToast("数据解析错误");
				} else {
					// A spent countdown ends polling whatever the status; a repeated finishPolling() is
					// absorbed by isSubmitted.
					if (countdown <= 0) {
						finishPolling();
					} else if ("2".equals(tradeStatus)) {
						// Status "2" is re-queried as soon as the reply arrives, with no delay, so
						// only the countdown bounds this loop.
						queryTradeStatus();
					} else if ("3".equals(tradeStatus)) {
						// The watchdog is stopped before the detail request, so a slow detail
						// reply is not cut off by finishPolling().
						pollHandler.removeCallbacks(pollRunnable);
						loadTradeDetail();
					} else {
						// Any status other than "2" or "3" goes straight to the trade-record
						// dialog.
						finishPolling();
                    }
				}
				break;
			case 1005:
				// A failed status request is retried immediately while the countdown is above
				// zero.
				if (countdown <= 0) {
					finishPolling();
				} else {
					queryTradeStatus();
				}
				break;
			case 1006:
				hideProgressDialog();
				break;
		}
	}

	/**
	 * Fetches the trade detail for transactionId. It sends 1003 only when parsing yields a
	 * non-null model; otherwise only the progress dialog is hidden.
	 */
	private void loadTradeDetail() {
		HashMap<String, Object> params = new HashMap<String, Object>(1);
		params.put("transactionId", transactionId);

        final String requestString = JsonRpc.buildRequestWithSession("1",
                "order.transaction_detail", params);

        runInBackground(new MapRequestTask(requestString, false) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                try {
                	tradeDetail = JsonUtils.fromJson(result.get("result"), TradeDetailModel.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
                if(tradeDetail != null){
                	sendEmptyMessage(1003);
                }
                hideProgressDialog();
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
            	// 1006 hides the progress dialog; no navigation follows.
            	sendEmptyMessage(1006);
                super.onFailure(result);
            }
        });
	}

	/**
	 * Can be reached several times per submission, from the tick, from 1004 and from 1005.
	 * Removing the runnable and hiding progress can be repeated, and isSubmitted lets only the
	 * first call build the dialog.
	 */
	private void finishPolling() {
		pollHandler.removeCallbacks(pollRunnable);
        hideProgressDialog();
        if (!isSubmitted) {
            isSubmitted = true;
            // The dialog's button opens the trade record with "PayValidate" set to "1", clearing
            // activities above it, and then closes this screen.
            verifyDialog = new ConfirmDialog(DepositValidateActivity.this,
                    "",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            verifyDialog.dismiss();
                            Intent intent = new Intent(DepositValidateActivity.this, TradeRecordActivity.class);
                            intent.putExtra("PayValidate", "1");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }, true);
            verifyDialog.show();
        }
	}

	@Override
	public void onPasswordConfirmed(String password) {
		this.password = password;
		submitDeposit(password);
	}

	/**
	 * Sends 1004 after reading the status, or 1005 when the request fails. A reply whose JSON
	 * cannot be read sends neither.
	 */
	private void queryTradeStatus() {
		HashMap<String, Object> params = new HashMap<String, Object>(1);
		params.put("transactionId", transactionId);

        final String requestString = JsonRpc.buildRequestWithSession("1",
                "cash.status_confirmation", params);

        runInBackground(new MapRequestTask(requestString, false) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                String json = (String) result.get("result");
                JSONObject reObject;
                try {
                    reObject = new JSONObject(json);
                    tradeStatus = reObject.getString("status");
                    sendEmptyMessage(1004);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
            	sendEmptyMessage(1005);
                super.onFailure(result);
            }
        });
	}
}
