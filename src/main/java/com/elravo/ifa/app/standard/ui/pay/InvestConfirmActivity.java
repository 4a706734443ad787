/*
 * Screen where an investor confirms an order before paying: it shows a countdown to the order's
 * end time, the qualified-investor options, agreement links and a tick box, then sends the user on
 * to the payment or risk screens. initLayout reads the launching intent and binds the views.
 * Except for order source "5", it then fetches the transaction detail, whose success posts message
 * 2024 to start the per-second timerHandler loop over remainingSeconds. The next button activates
 * offline pay, and message 1024 then runs proceedToPay, which may first query the valid payments
 * for the invoice. With an agreement URL outside source "5", account status is set and message
 * 3024 opens RiskInvestActivity; otherwise PayValidateActivity opens, and either way this screen
 * finishes. The launching intent is kept in the intent field and reused as the outgoing intent, so
 * its extras travel on.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.ContractYellowStrip;
import com.elravo.ifa.app.standard.model.PayValidPaymentModel;
import com.elravo.ifa.app.standard.model.TradeDetailModel;
import com.elravo.ifa.app.standard.model.UserBankCardModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.policy.PolicyConfirmActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投资者确认Activity.
 */
public class InvestConfirmActivity extends BaseHeadActivity implements View.OnClickListener {
    private TextView topLeftText;
    private TextView topRightMinuteText;// 分钟
    private TextView topRightSecondText;// 秒钟
    private TextView topRightHourText;// 小时
    private TextView topRightDayText;// 天
    private TextView tbyHintText;// 保险提示语
    private TextView changeText;// 重新选择投资金额
    private TextView welcomeText;
    private TextView paperAgreementText;
    
    // 倒计时
    private LinearLayout timeLayout;
    private LinearLayout tbyHintLayout;// 保险提示语
    private LinearLayout qualifiedLayout;// 本产品只针对合格投资者销售
    private LinearLayout superTimeLayout;//超级子产品倒计时操作
    private LinearLayout dayLayout;
    private LinearLayout hourLayout;
    private RelativeLayout contentTimeLayout;
    // 选择投资金额(大于300w),(大于50w小于300w),(小于50w)
    private LinearLayout beyondThreeHundredsLayout;
    private LinearLayout beyondFiftyLayout;
    private LinearLayout investLayout;
    private LinearLayout agreementsLayout;// 相关协议(可放多个)
    private View line1View;
    private View line2View;
    private View line3View;
    private ImageView beyondThreeHundredsImage;
    private ImageView beyondFiftyImage;
    private ImageView investImage;
    // 勾选协议
    private LinearLayout checkAgreementLayout;
    private ImageView checkAgreementImage;
    private ScrollView scrollView;
    private Button nextButton;
    
    /**
     * Set only by selectInvestorType from the stored investor type (0, 1 or 2 for the three option
     * rows in order); -1 means no preset. Taps on the rows change payTypeIndex instead.
     */
    private int selectedPayType = -1;
    /**
     * Set in onDestroy; timerHandler checks it first, so a tick posted before destruction does
     * nothing and the loop stops.
     */
    private boolean destroyed = false;
    /**
     * Agreement file chosen by the latest downloadAgreementPdf call; onDownloadSuccess opens this
     * field.
     */
    private File pdfFile;
    
    private String orderSource="";
    /**
     * Filled from the get_valid_payment reply and forwarded to PayValidateActivity in a bundle
     * together with userBankCard.
     */
    List<PayValidPaymentModel> validPaymentModels;
    UserBankCardModel userBankCard;
    String[] payTypes = null;// 支付类型
    private String productId = "";
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    TradeDetailModel tradeDetail;
    boolean needsInvoiceQuery = false;// 是否需要通过订单id来查询支付类型

    private ArrayList<String> titles;
    private ArrayList<String> urls;
    private String accreditedInvestorType;// 投资者类型
    private String insuranceNotice;// 保险提示
    /**
     * Display parts recomputed from remainingSeconds by updateCountdown on every tick.
     */
    private long days;
    private long hours;
    private long minutes;
    private long seconds;
    private String orderId = "";
    private String invoiceId = "";
    /**
     * Times are in epoch seconds, since onResume compares them with
     * System.currentTimeMillis()/1000. placeTime first comes from the detail's current time and
     * later from the device clock.
     */
    long placeTime;
    private long remainingSeconds = 0l; // 剩余秒数
    /**
     * End time used instead of expireTime for super sub-products; 0 when the detail has none.
     */
    long ifaSaleEndTime;
    long expireTime;// 失效时间
    /**
     * Lets onResume skip its first call.
     */
    private boolean hasResumedBefore = false;
    private boolean isTradeDetail;
    private boolean agreementChecked;// 是否勾选协议
    /**
     * Option row currently ticked, 0 to 2 in row order, or -1 for none; selectInvestorType presets
     * it and the row taps change it.
     */
    private int payTypeIndex = -1;
    private boolean isPolicy = false;
    private String superSubProductFlag;//超级子产品
    /**
     * Holds getIntent() from readIntentExtras and is later retargeted as the outgoing intent, so
     * every launching extra is forwarded along with the ones added here.
     */
    Intent intent;
    ContractYellowStrip contractYellowStrip;
    /**
     * Invoke API to query valid payments.
     */
    private void queryValidPayment(String id) {
        // Asks the server for the payment types open to this invoice; the reply's result is a JSON
        // string holding userBankCard and validPayment.
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("invoiceId", id);
        String requestToSend = JsonRpc.buildRequestWithSession("1", "order.get_valid_payment", params);
        runInBackground(new MapRequestTask(requestToSend){

            @Override
            protected void onSuccess(Map<?, ?> result) {
                hideLoading();
                String resultJson = (String) result.get("result");
                try {
					// getString throws JSONException when either key is missing, which ends in the
					// toast below without leaving this screen.
					JSONObject all = new JSONObject(resultJson);
					String bankString = all.getString("userBankCard");
					userBankCard = JsonUtils.fromJson(bankString, UserBankCardModel.class);
					String paymentString = all.getString("validPayment");
					validPaymentModels = JsonUtils.fromJsonList(paymentString, PayValidPaymentModel.class);
						if (validPaymentModels != null && validPaymentModels.size() > 0) {
							// payTypes mirrors validPaymentModels by index; for example, two
							// models give a two-element array of their types.
							payTypes = new String[validPaymentModels.size()];
							for (int i = 0; i < validPaymentModels.size(); i++) {
								payTypes[i] = validPaymentModels.get(i).getType();
							}
						}
					// Cleared so a later pass through proceedToPay does not query again. If
					// validPayment is empty, payTypes keeps its earlier value.
					needsInvoiceQuery = false;
					// The extras go onto the reused launching intent, so whichever screen opens
					// next receives them.
					intent.putExtra("pose_pay", payTypes);
					Bundle bundle = new Bundle();
					bundle.putSerializable("pose_validModels",
							(Serializable) validPaymentModels);
					bundle.putSerializable("user_bankcard", userBankCard);
					intent.putExtras(bundle);
					// Same choice as in proceedToPay: a non-empty agreement URL outside source "5"
					// sets the account status first and continues through message 3024 to
					// RiskInvestActivity.
					if (tradeDetail != null
							&& tradeDetail.agreement_url != null
							&& tradeDetail.agreement_url.length() > 0
							&& !"5".equals(tradeDetail.orderSource)) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("type", "2");
					String rep = JsonRpc.buildRequestWithSession("1",
						"user.set_account_status", params);
						// Both outcomes send message 3024, so a failed status call still moves on
						// to the risk screen.
						runInBackground(new MapRequestTask(rep, false, false){
						@Override
						protected void onSuccess(Map<?, ?> result) {
							hideLoading();
							sendEmptyMessage(3024);
							LogUtil.logInfo("FLAG_SET_ACCOUNT_STATUS","FLAG_SET_ACCOUNT_STATUS_SUCCESS");
						}
							
							@Override
						protected void onFailure(Map<?, ?> result) {
							hideLoading();
							sendEmptyMessage(3024);
							LogUtil.logInfo("FLAG_SET_ACCOUNT_STATUS","FLAG_SET_ACCOUNT_STATUS_FAILURE");
						}
							
					});
					}else {
						if(intent != null){
							intent.setClass(getApplicationContext(), PayValidateActivity.class);
						}else {
							intent = new Intent(getApplicationContext(), PayValidateActivity.class);
						}
						startActivity(intent);
						finish();
				}
		}catch (JSONException e) {
			ToastUtils.showToastText(InvestConfirmActivity.this, "支付方式获取异常，请稍后重试");
		}
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                super.onFailure(result);
            }
        });
    }

    private void downloadAgreementPdf(String urlStr) {
        // The local file name comes from the URL, so an agreement fetched once is reused: an
        // existing file sends message 13 and no download runs.
        pdfFile = FileUtil.getFile(this, "download", FileUtil.getFileName(urlStr, "pdf"));
        if (pdfFile.exists()) {
            sendEmptyMessage(13);
        } else {
            runInBackground(new FileDownloadTask(pdfFile, urlStr, false, true));
        }
    }

    /**
     * 激活线下支付.
     */
    private void activateOfflinePay() {
        // Activates offline pay for the order. A missing result throws inside the try, is printed,
        // and the flow does not continue.
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("transactionId", orderId);
        String requestToSend = JsonRpc.buildRequestWithSession("1", "order.active_offline_pay",
                params);
        runInBackground(new MapRequestTask(requestToSend){
            @Override
            protected void onSuccess(Map<?, ?> result) {
                hideLoading();
                try {
                    String type = result.get("result").toString();

                    // The result is passed along as msg.obj, but message 1024 only calls
                    // proceedToPay.
                    sendMessageWithObject(1024, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                super.onFailure(result);
            }
        });
    }

    private void proceedToPay() {
        // needsInvoiceQuery is true when the launching intent carried no pose_pay types;
        // queryValidPayment then fetches them and makes the same choice of next screen itself.
        if (needsInvoiceQuery) {
            queryValidPayment(invoiceId);
        } else {
			// An agreement URL outside source "5" goes through set_account_status and message 3024
			// to RiskInvestActivity; anything else, including a null tradeDetail, goes straight to
			// PayValidateActivity.
			if (tradeDetail != null&& tradeDetail.agreement_url != null
						&& tradeDetail.agreement_url.length() > 0 && !"5".equals(tradeDetail.orderSource)) {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("type", "2");
							String rep = JsonRpc.buildRequestWithSession("1","user.set_account_status", params);
							runInBackground(new MapRequestTask(rep, false, false){
							@Override
							protected void onSuccess(Map<?, ?> result) {
								hideLoading();
								sendEmptyMessage(3024);
								LogUtil.logInfo("FLAG_SET_ACCOUNT_STATUS","FLAG_SET_ACCOUNT_STATUS_SUCCESS");
						}
							
							@Override
							protected void onFailure(Map<?, ?> result) {
								hideLoading();
								sendEmptyMessage(3024);
								LogUtil.logInfo("FLAG_SET_ACCOUNT_STATUS","FLAG_SET_ACCOUNT_STATUS_FAILURE");
							}
							
						});
					} else {
					// The launching intent is retargeted rather than replaced, so its extras go on
					// to PayValidateActivity.
					if(intent != null){
						intent.setClass(getApplicationContext(), PayValidateActivity.class);
					}else {
						intent = new Intent(getApplicationContext(), PayValidateActivity.class);
					}
						startActivity(intent);
						finish();
			}
			
        }
    }

    private void selectInvestorType() {
        // With no stored investor type, all three option rows are shown for the user to pick;
        // otherwise only the matching row is made visible and ticked.
        if(TextUtils.isEmpty(accreditedInvestorType)){
			showPaymentOptions();
		}else {
		try{
			// Values 1, 2 and 3 map to rows 0, 1 and 2; for example, "2" shows and ticks
			// beyondFiftyLayout and sets both indexes to 1. Any other number matches no case and
			// leaves the selection at -1.
			switch (Integer.valueOf(Integer.parseInt(accreditedInvestorType))) {
			case 1:
				beyondThreeHundredsLayout.setVisibility(View.VISIBLE);
				beyondThreeHundredsImage.setImageResource(R.drawable.radio_checked);
				selectedPayType = 0;
				payTypeIndex = 0;
				break;
			case 2:
				beyondFiftyLayout.setVisibility(View.VISIBLE);
				beyondFiftyImage.setImageResource(R.drawable.radio_checked);
				selectedPayType = 1;
				payTypeIndex = 1;
				break;
			case 3:
				investLayout.setVisibility(View.VISIBLE);
				investImage.setImageResource(R.drawable.radio_checked);
				selectedPayType = 2;
				payTypeIndex = 2;
				break;
			}
		}catch (Exception e) {
			// A non-numeric type such as "abc" makes parseInt throw, and then the third row is
			// shown and ticked with selectedPayType 2; payTypeIndex is left as it was.
			investLayout.setVisibility(View.VISIBLE);
			investImage.setImageResource(R.drawable.radio_checked);
			selectedPayType = 2;
		}
		}
    }

    private void readIntentExtras() {
        // Runs first in initLayout; the view set-up and the fetch that follow rely on these
        // fields.
        intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            insuranceNotice = intent.getExtras().getString("insurance_notice");
            titles = intent.getStringArrayListExtra("titles");
            contractYellowStrip = (ContractYellowStrip) intent.getExtras()
					.get("contractYellowStrip");
            isPolicy = intent.getBooleanExtra("isPolicy", false);
            urls = intent.getStringArrayListExtra("urls");
            productId = intent.getStringExtra("product_id");
            orderSource = intent.getStringExtra("orderSource");
            orderId = intent.getStringExtra("orderId");
            // orderId may arrive under either key; transactionId is used when orderId is null or
            // empty.
            if(TextUtils.isEmpty(orderId)){
            	orderId = intent.getStringExtra("transactionId");
            }
            invoiceId = intent.getExtras().getString("invoiceId");
            payTypes = intent.getExtras().getStringArray("pose_pay");
            // With no pose_pay types, proceedToPay will ask the server for them by invoiceId.
            if(payTypes == null || payTypes.length == 0)
            needsInvoiceQuery = true;
            isTradeDetail = intent.getBooleanExtra("is_trade_detail", false);
            superSubProductFlag = intent.getStringExtra("isSuperSubProduct");
            // Source "5" skips the times. For other sources, a missing or non-numeric value makes
            // parseLong throw NumberFormatException and both times reset to 0; fetchTradeDetail
            // overwrites them later.
            if(!"5".equals(orderSource)){
            try {
                placeTime = Long.parseLong(intent.getExtras().getString("place_time"));
                expireTime = Long.parseLong(intent.getExtras().getString("expire_time"));
            } catch (NumberFormatException e) {
                placeTime = 0l;
                expireTime = 0l;
            }
           }
        }
    }
    private void updateCountdown() {
        // Splits remainingSeconds into parts: 93784 gives days 1 (86400), hours 2 (7384 / 3600),
        // minutes 3 (184 / 60) and seconds 4, shown as 1 day 2 h 3 min 4 s.
        days = remainingSeconds / (24 * 60 * 60);
        hours = 0;
        minutes = 0;
        seconds = 0;
        hours = remainingSeconds % (24 * 60 * 60) / (60 * 60);
        if (hours >= 24) {
            hours = hours % 24;
        }
        seconds = remainingSeconds % 60;
        minutes = remainingSeconds % (60 * 60) / 60 % 60;
        // The day row shows only with at least a day left, and the hour row with days or hours
        // left, so 59 min 10 s shows minutes and seconds only.
        if(days > 0){
            dayLayout.setVisibility(View.VISIBLE);
            hourLayout.setVisibility(View.VISIBLE);
        }else{
            dayLayout.setVisibility(View.INVISIBLE);
            if(hours > 0){
                hourLayout.setVisibility(View.VISIBLE);
            }else{
                hourLayout.setVisibility(View.INVISIBLE);
            }
        }
	 	topRightDayText.setText(days+"");
        topRightHourText.setText(hours + "");
        topRightMinuteText.setText(minutes + "");
        topRightSecondText.setText(seconds + "");
        // Decremented after display, so each call shows the value before its tick and the next
        // call sees one less.
        remainingSeconds = remainingSeconds - 1;
    }
    /**
     * 查询交易详情.
     */
	private void fetchTradeDetail() {
		// Loads the order detail; its times replace those from the intent and, if both are
		// non-zero, message 2024 starts the countdown.
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("transactionId", orderId);
		String requestToSend = JsonRpc.buildRequestWithSession("1", "order.transaction_detail", params);
		runInBackground(new MapRequestTask(requestToSend) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				hideLoading();
				try {
					// A null detail throws at getContract_yellow_strip and ends in the catch
					// toast, so message 2024 is sent only with tradeDetail set.
					tradeDetail = JsonUtils.fromJson(result.get("result"), TradeDetailModel.class);
					contractYellowStrip = JsonUtils.fromJson(tradeDetail.getContract_yellow_strip(),
						ContractYellowStrip.class);
					if (tradeDetail != null) {
						// Stored on the reused intent so the screens opened later receive the
						// agreement URL.
						intent.putExtra("agreenment", tradeDetail.getAgreement_url());
						placeTime = Long.parseLong(tradeDetail.getCurrentTime());
						expireTime = Long.parseLong(tradeDetail.getExpireTime());
						if (tradeDetail.getIfaSaleEndTime() != null) {
							ifaSaleEndTime = Long.parseLong(tradeDetail.getIfaSaleEndTime());
						} else {
							ifaSaleEndTime = 0l;
						}
					}
					// A zero in either time stops here with a toast; the countdown is not started
					// and the timer is not scheduled.
					if (placeTime == 0l || expireTime == 0l) {
						ToastUtils.showToastText(getApplicationContext(), "数据获取异常，请退出重试");
					} else {
						sendEmptyMessage(2024);
					}
				} catch (Exception e) {
					ToastUtils.showToastText(getApplicationContext(), "数据获取异常，请退出重试");
				}
			}
			

            @Override
            protected void onFailure(Map<?, ?> result) {
                super.onFailure(result);
            }
        });
	}
	private void showPaymentOptions(){
		// Shows all three rows with their dividers and hides the change link; used when no
		// investor type is stored and when the user asks to choose again. Tick images keep their
		// state.
		changeText.setVisibility(View.GONE);
		beyondThreeHundredsLayout.setVisibility(View.VISIBLE);
		beyondFiftyLayout.setVisibility(View.VISIBLE);
		investLayout.setVisibility(View.VISIBLE);
		line1View.setVisibility(View.VISIBLE);
		line2View.setVisibility(View.VISIBLE);
		line3View.setVisibility(View.VISIBLE);
		welcomeText.setVisibility(View.VISIBLE);
	}
	/**
	 * The button is enabled in three cases: the qualification section is shown with a preset type
	 * and the agreement ticked; the countdown is over; or the section is GONE and the agreement
	 * ticked. Tapping an option changes payTypeIndex only, so this check accepts either
	 * payTypeIndex or selectedPayType, which only selectInvestorType sets.
	 */
	private void refreshNextButtonState(){
		if((qualifiedLayout.getVisibility()==View.VISIBLE && (selectedPayType !=-1 || payTypeIndex !=-1) && agreementChecked)
				|| this.remainingSeconds<=0
				|| (qualifiedLayout.getVisibility()==View.GONE && agreementChecked)) {
			nextButton.setEnabled(true);
		}else{
			nextButton.setEnabled(false);
		}
	}
    @Override
    protected void handleOtherMessage(Message msg) {
        // Codes sent within this activity: 101 activates offline pay, 1024 continues to payment,
        // 2024 starts the countdown after the detail loads, and 3024 opens the risk screen.
        switch (msg.what) {
            case 101:
            	activateOfflinePay();
            	break;
            case 1024:
            	proceedToPay();
            	break;
            case 2024:
                // For example, placeTime 1000 and expireTime 2800 give 1800 seconds, 30 minutes,
                // for an ordinary product; a super sub-product uses ifaSaleEndTime instead of
                // expireTime.
                if (StringUtils.isNotEmpty(superSubProductFlag) && "1".equals(superSubProductFlag)) {// 超级子产品 = 关闭时间-下单时间
                    remainingSeconds = (int) (ifaSaleEndTime - placeTime);
                } else { // 普通产品 = 订单时效-下单时间
                    remainingSeconds = (int) (expireTime - placeTime);
                }
                // The first call shows the full time at once; timerTask then ticks every second.
                updateCountdown();
                // Repeats the yellow strip set-up from initLayout with the strip parsed from the
                // detail, which may differ from the one passed in the intent.
                if(contractYellowStrip  != null && !TextUtils.isEmpty(contractYellowStrip.getTitle())){
					paperAgreementText.setText(contractYellowStrip.getTitle());
					paperAgreementText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(contractYellowStrip.getUrl())){
							Intent intent = new Intent(InvestConfirmActivity.this,CommonWebActivity.class);
							intent.putExtra("url",contractYellowStrip.getUrl());
							intent.putExtra("title",contractYellowStrip.getTitle());
							intent.putExtra("encrypt", false);
							startActivity(intent);
							}
						}
					});
					paperAgreementText.setVisibility(View.VISIBLE);
                }
             // $$ 替换为换行
                if(!TextUtils.isEmpty(tradeDetail.getInsurance_notice())){
                	tbyHintLayout.setVisibility(View.VISIBLE);
                    String notice = tradeDetail.getInsurance_notice();
                	// Only "$$" pairs become line breaks and a lone "$" is kept; for example,
                	// "A$$B" shows A on one line and B below it.
                	if (notice.contains("$")) {
                		notice = notice.replace("$$", "\n");
                	}
                    tbyHintText.setText(notice);
                }
                // Starts the loop: timerTask messages timerHandler, which updates and reposts
                // while time is left.
                timerHandler.postDelayed(timerTask, 1000);
                // Shown here for orders with a countdown; for source "5", initLayout shows it at
                // once.
                scrollView.setVisibility(View.VISIBLE);
              
                break;
            case 3024:
            	// tradeDetail is non-null here because both places that send 3024 check it first.
            	if(intent != null){
					intent.setClass(getApplicationContext(), RiskInvestActivity.class);
				}else {
					intent = new Intent(getApplicationContext(), RiskInvestActivity.class);
				// These two extras are added only when a new intent is built; a reused intent
				// passes on the launching extras instead.
				intent.putExtra("orderId", orderId);
				intent.putExtra("isSuperSubProduct", superSubProductFlag);
				}
				intent.putExtra("product_id", tradeDetail.getProductId());
				startActivity(intent);
				finish();
            	break;
        }
    }

    @Override
    protected void onDownloadSuccess(File file) {
        // Opens the pdfFile field set by downloadAgreementPdf before the download began; the file
        // argument is not read.
        FileUtil.openFile(this, pdfFile);
    }

    @Override
    protected void initLayout() {
        // Intent extras are read before any view uses them, the views are bound, and the countdown
        // source is chosen at the end.
        super.initLayout();
        readIntentExtras();
        topRightMinuteText = (TextView)findViewById(R.id.txt_topRightMinute);
    	// Read before selectInvestorType, which chooses the preset option from it.
    	accreditedInvestorType = UserSession.userInfo.accreditedInvestor;
        topLeftText = (TextView)findViewById(R.id.txt_topLeft);
        paperAgreementText = (TextView)findViewById(R.id.txt_paperAgreement);
        // Uses the strip passed in the intent, and message 2024 later repeats this with the
        // fetched one. A tap opens the strip's URL in CommonWebActivity only if the URL is
        // non-empty.
        if(contractYellowStrip  != null && !TextUtils.isEmpty(contractYellowStrip.getTitle())){
			paperAgreementText.setText(contractYellowStrip.getTitle());
			paperAgreementText.setVisibility(View.VISIBLE);
			paperAgreementText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(contractYellowStrip.getUrl())){
					Intent intent = new Intent(InvestConfirmActivity.this,CommonWebActivity.class);
					intent.putExtra("url",contractYellowStrip.getUrl());
					intent.putExtra("title",contractYellowStrip.getTitle());
					intent.putExtra("encrypt", false);
					startActivity(intent);
					}
				}
			});
        }
        welcomeText = (TextView)findViewById(R.id.txt_welcome);
        topRightSecondText = (TextView)findViewById(R.id.txt_topRightSecond);
        topRightDayText = (TextView)findViewById(R.id.txt_topRightDay);
        tbyHintText = (TextView)findViewById(R.id.txt_tbyHint);
        topRightHourText = (TextView)findViewById(R.id.txt_topRightHour);
        changeText = (TextView)findViewById(R.id.txt_change);
        scrollView = (ScrollView)findViewById(R.id.scroll_main);
        nextButton = (Button)findViewById(R.id.btn_next);
        timeLayout = (LinearLayout)findViewById(R.id.ll_time);
        timeLayout.setVisibility(View.VISIBLE);
        tbyHintLayout = (LinearLayout)findViewById(R.id.ll_tbyHint);
        qualifiedLayout = (LinearLayout)findViewById(R.id.ll_qualified);
        superTimeLayout = (LinearLayout)findViewById(R.id.ll_superTime);
        dayLayout = (LinearLayout)findViewById(R.id.ll_day);
        hourLayout = (LinearLayout)findViewById(R.id.ll_hour);
        contentTimeLayout = (RelativeLayout)findViewById(R.id.content_time);
        beyondThreeHundredsLayout = (LinearLayout)findViewById(R.id.ll_beyondThreeHundreds);
        beyondFiftyLayout = (LinearLayout)findViewById(R.id.ll_beyondFifty);
        investLayout = (LinearLayout)findViewById(R.id.ll_invest);
        agreementsLayout = (LinearLayout)findViewById(R.id.ll_agreements);
        checkAgreementLayout = (LinearLayout)findViewById(R.id.ll_checkAgreement);
        line1View = findViewById(R.id.view_line1);
        line2View = findViewById(R.id.view_line2);
        line3View = findViewById(R.id.view_line3);
        beyondThreeHundredsImage = (ImageView)findViewById(R.id.img_beyondThreeHundreds);
        beyondFiftyImage = (ImageView)findViewById(R.id.img_beyondFifty);
        investImage = (ImageView)findViewById(R.id.img_invest);
        checkAgreementImage = (ImageView)findViewById(R.id.img_checkAgreement);
        changeText.setOnClickListener(this);
        beyondThreeHundredsLayout.setOnClickListener(this);
        beyondFiftyLayout.setOnClickListener(this);
        investLayout.setOnClickListener(this);
        checkAgreementLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        
        // Same "$$" to line-break rule as in message 2024, applied to the notice passed in the
        // intent.
        if(!TextUtils.isEmpty(insuranceNotice)){
        	tbyHintLayout.setVisibility(View.VISIBLE);
            if (insuranceNotice.contains("$")) {
            	insuranceNotice = insuranceNotice.replace("$$", "\n");
        	}
            tbyHintText.setText(insuranceNotice);
        }
        // Super sub-products hide the left time label and show their own countdown block.
        if("1".equalsIgnoreCase(superSubProductFlag)){//超级子产品
            topLeftText.setVisibility(View.INVISIBLE);
            superTimeLayout.setVisibility(View.VISIBLE);
        }
        try {
        	// titles and urls are paired by index. A null titles list, or a urls list shorter than
        	// titles, throws and the empty catch swallows it, keeping only the rows built so far;
        	// for example, three titles and two urls give two rows.
        	for (int i = 0; i < titles.size(); i++) {
        		final String url = urls.get(i);
        		final String title = titles.get(i);
        		LinearLayout itemLayout = (LinearLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.investconfirm_agreement_item, null);
        		TextView titleText = (TextView)itemLayout.findViewById(R.id.txt_title);
        		View lineView = itemLayout.findViewById(R.id.view_line);
        		titleText.setText("《" + title + "》");
        		// The divider under the last row is hidden; with three titles, only rows 0 and 1
        		// keep theirs.
        		if(i == titles.size() - 1){
        			lineView.setVisibility(View.GONE);
        		}
        		itemLayout.setOnClickListener(new View.OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				// Each row captures its own url, so a tap downloads or reopens that
        				// agreement's PDF.
        				downloadAgreementPdf(url);
        			}
        		});
        		agreementsLayout.addView(itemLayout);
        	}
		} catch (Exception e) {
		}
        // With the qualification section GONE, refreshNextButtonState needs only the agreement
        // tick.
        if(isPolicy || "5".equals(orderSource)){
        	qualifiedLayout.setVisibility(View.GONE);
        }else{
        	selectInvestorType();
        }
        // Source "5" has no countdown: the time block is hidden, no detail is fetched, and
        // remainingSeconds is given a positive value so refreshNextButtonState does not take the
        // time-up case.
        if("5".equals(orderSource)){
        	scrollView.setVisibility(View.VISIBLE);
        	contentTimeLayout.setVisibility(View.GONE);
        	remainingSeconds = 12345;
        }else {
        	fetchTradeDetail();
		}
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        	// Outside super sub-products and source "5", time left sends message 101 to activate
        	// offline pay. Once time is up, the product is bought again through the order or
        	// policy confirm screen. Super sub-products and source "5" always call activateOfflinePay,
        	// whatever the countdown says.
        	case R.id.btn_next://超级子产品,普通产品根据剩余秒数
        		if(!"1".equalsIgnoreCase(superSubProductFlag) && !"5".equalsIgnoreCase(orderSource)){
        			if(remainingSeconds>0) {
        				sendEmptyMessage(101);
        			}else{//重新购买
        				Intent intent = new Intent();
        				if(!isPolicy){
        					intent.setClass(InvestConfirmActivity.this, OrderConfirmActivity.class);
        				} else{
        					intent.setClass(InvestConfirmActivity.this, PolicyConfirmActivity.class);
        				}
        				intent.putExtra("product_id", productId);
        				startActivity(intent);
        				finish();
        			}
        		}else {
        			activateOfflinePay();
				}
        		break;
        	case R.id.txt_change://重新选择投资金额
        		showPaymentOptions();
        		break;
        	case R.id.ll_beyondThreeHundreds:
        		// Only payTypeIndex and the radio images change, and selectedPayType keeps its
        		// preset. Tapping the row that is already ticked changes nothing but still
        		// refreshes the button.
        		if (payTypeIndex != 0) {
        			this.payTypeIndex = 0;
        			beyondThreeHundredsImage.setImageResource(R.drawable.radio_checked);
        			beyondFiftyImage.setImageResource(R.drawable.radio_unchecked);
        			investImage.setImageResource(R.drawable.radio_unchecked);
        		}
        		refreshNextButtonState();
        		break;
        	case R.id.ll_beyondFifty:
        		if (payTypeIndex != 1) {
        			this.payTypeIndex =1;
        			beyondThreeHundredsImage.setImageResource(R.drawable.radio_unchecked);
        			beyondFiftyImage.setImageResource(R.drawable.radio_checked);
        			investImage.setImageResource(R.drawable.radio_unchecked);
        		}
        		refreshNextButtonState();
        		break;
        	case R.id.ll_invest:
        		if (payTypeIndex != 2) {
        			this.payTypeIndex =2;
        			beyondThreeHundredsImage.setImageResource(R.drawable.radio_unchecked);
        			beyondFiftyImage.setImageResource(R.drawable.radio_unchecked);
        			investImage.setImageResource(R.drawable.radio_checked);
        		}
        		refreshNextButtonState();
        		break;
        	case R.id.ll_checkAgreement:
        		// Toggles the tick and refreshes the button, which needs the tick in both cases
        		// other than time-up.
        		if (agreementChecked) {
        			agreementChecked = false;
        			checkAgreementImage.setImageResource(R.drawable.investconfirm_unselected_bg);
        			refreshNextButtonState();
        		} else {
        			agreementChecked = true;
        			checkAgreementImage.setImageResource(R.drawable.investconfirm_selected_bg);
        			refreshNextButtonState();
        		}
        		break;
        }
    }
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A partial wake lock is held from here until onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        wakeLock.acquire();
        AnalyticsFacade.setDebugMode(false);
        setTitleText(getString(R.string.investCofirm_title));
    }
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting destroyed stops the timer loop at its next tick.
        destroyed = true;
        wakeLock.release();
    }
	Runnable timerTask = new Runnable() {
		public void run() {
			// Each run sends a single message; timerHandler does the rescheduling.
			Message message = timerHandler.obtainMessage();
			message.obj = remainingSeconds;
			timerHandler.sendMessage(message);
		}
	};
	
	/**
	 * The tick reads the remainingSeconds field, not msg.obj. Once destroyed is set it stops
	 * without rescheduling. At zero a super sub-product hides the whole time block. Any other
	 * product switches to the over-time text and enables the button as a repurchase action.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (destroyed)
				return;
			// Trace: with remainingSeconds 2, message 2024 shows 2 s and drops it to 1, the next
			// tick shows 1 s and drops it to 0, and the tick after that takes this branch.
			if (remainingSeconds <= 0) {
				if("1".equalsIgnoreCase(superSubProductFlag)){//超级子产品
					contentTimeLayout.setVisibility(View.GONE);
				}else {
					topLeftText.setText(getString(R.string.investCofirm_topLeftOverTime));
					nextButton.setText("重新购买");
					nextButton.setEnabled(true);
					timeLayout.setVisibility(View.GONE);// 普通产品
				}
			} else {
				// Reposting before the update keeps ticks about one second apart; the loop ends
				// through the branch above or through destroyed.
				timerHandler.postDelayed(timerTask, 1000);
				updateCountdown();
			}
		}
	};
    @Override
    protected void onResume() {
        super.onResume();
        
        // The first resume is skipped because fetchTradeDetail starts the countdown. On later
        // resumes the time left is rebuilt from the device clock against the end time, so time spent
        // away is counted. It is clamped at 0 so the expired branch runs.
        if(hasResumedBefore && !"5".equals(orderSource)){
            placeTime = System.currentTimeMillis()/1000;
            LogUtil.debug("DEV TEST","placeTime = "+placeTime);
            // For example, endTime 5000 and a clock of 4400 give 600 seconds; a clock of 5200
            // gives -200, which becomes 0, so the next tick shows the expired state.
            long endTime = "1".equals(superSubProductFlag) ? ifaSaleEndTime : expireTime;
            remainingSeconds = endTime - placeTime;
            if(remainingSeconds<0)
                remainingSeconds = 0;
        }
        hasResumedBefore = true;
    }
}
