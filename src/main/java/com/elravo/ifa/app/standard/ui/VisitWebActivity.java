package com.elravo.ifa.app.standard.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.PlayVideoModel;
import com.elravo.ifa.app.standard.model.ShareModel;
import com.elravo.ifa.app.standard.model.ShareWebModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.ifa.app.standard.ui.account.PrivateIndexActivity;
import com.elravo.ifa.app.standard.ui.account.PrivateReviewActivity;
import com.elravo.ifa.app.standard.ui.invest_wm.VideoPlayActivity;
import com.elravo.ifa.app.standard.ui.product.DeepLinkParams;
import com.elravo.ifa.app.standard.ui.product.ProductDetailWebActivity;
import com.elravo.ifa.app.standard.ui.professional.institution.InstitutionIndexActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.UserAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部浏览器页面，可以展示网页内容，或者展示html片段
 *
 */

@SuppressWarnings("deprecation")
public class VisitWebActivity extends BaseHeadActivity {

	private WebView webView;
	/**
	 * Replaced with a fresh parser for each intercepted "noah" URL.
	 */
	private DeepLinkParams urlParser;
	/**
	 * Overwritten with the callbackId of the latest "noah" message.
	 */
	private String callbackId;
	private String url = "";
	private String htmlContent = "";
	private WebChromeHandler chromeHandler;
	/**
	 * Holds the payload of the latest "nativeShare" message, filled just before message 1002 is
	 * posted.
	 */
	private ShareModel shareData;
	/**
	 * Holds the payload of the latest "nativeWebShare" message, filled just before message 1000 is
	 * posted.
	 */
	private ShareWebModel webShareData;
	/**
	 * Holds the payload of the latest "getNativeShare" message, filled just before message 1001 is
	 * posted.
	 */
	private ShareModel nativeShareData;
	/**
	 * While non-empty, titles reported by the page never replace the title passed in the intent.
	 */
	private String intentTitle = "";
	private boolean riskFinished = false;

	/**
	 * Removes every WebView cookie, and sync() flushes the removal so later loads start without
	 * them.
	 */
	private void clearCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * Only syncs cookies for the URL. The actual load happens separately in onCreate or
	 * onNewIntent.
	 */
	public static void openPage(Context context, String url) {
		ProductDetailWebActivity.syncCookies(context, url);
	}

	/**
	 * Must run before any load, because onCreate and onNewIntent use the webView field assigned
	 * here.
	 */
	private void initWebView() {
		chromeHandler = new WebChromeHandler();
		backButton.setBackgroundResource(R.drawable.icon_common_close);
		webView = findViewById(R.id.common_webview);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// Every load bypasses the HTTP cache, so each page is fetched fresh.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setHorizontalScrollBarEnabled(false); // 去除横滚
		webView.setVerticalScrollBarEnabled(false);// 去除竖滚
		webView.setScrollbarFadingEnabled(false);// 关闭滚动条渐变消失
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			/*
			 * 页面加载完成后的回调接口
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				// Injects the configured script after each finished page load.
				webView.loadUrl("javascript:"+AppConfig.pageFinishedJs);
			}

			/*
			 * 页面加载失败
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showShortToast("网络连接失败，请稍后再试");
				// Replaces the browser's error page with a blank document once the toast is shown.
				view.loadData("", "", "");
			}

			/*
			 * 证书校验失败时取消加载
			 *
			 */
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Pages with certificate errors are never shown; the load is cancelled.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Gson gson=new Gson();
				LogUtil.logInfo("风险测评", url);
				if (url.startsWith("js://")) {
					LogUtil.printLine("js:" + url);
					LogUtil.debug("jwj test3", "url = " + url);
					Uri uri = Uri.parse(url);
					String host = uri.getHost();
					if ("riskfinish".equals(host)) {
						// Only records the flag. The result is delivered later, when the user
						// leaves through finishWithRiskResult.
						riskFinished = true;
					} else if ("windowclose".equals(host)) {
						Intent intent = new Intent();
						intent.putExtra("riskLevel", uri.getQueryParameter("level"));
						intent.putExtra("riskfinish", true);
						VisitWebActivity.this.setResult(RESULT_OK, intent);
						finish();
						clearCookies(VisitWebActivity.this);
					}

				} else if(url.startsWith("tel:")){ // 点击拨打电话
					// Hands tel: links to whichever app handles ACTION_VIEW, typically the dialer.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}else if (url.startsWith("noah")) {
					LogUtil.logInfo("noah_url", url);
					urlParser = new DeepLinkParams();
					urlParser.parse(Uri.parse(url));
					if(!StringUtils.isEmpty(urlParser.getValue())){
						try {
							JSONObject jsonObject=new JSONObject(urlParser.getValue());
							String methodName=	jsonObject.optString("handlerName");
							callbackId = jsonObject.optString("callbackId");
							if(!StringUtils.isEmpty(methodName)){
								// Unknown handler names fall through and are ignored, but the URL
								// is still consumed.
								switch (methodName){
									case "hideX":
										//隐藏x
										backPanel.setVisibility(View.GONE);
										break;
									case "FinishTest":
										//风险测评
										AppPrefs.setNeedUserInfoAndStatus(VisitWebActivity.this, true);
										break;
									case "onRiskComplete":
										//风险测评
										loadUserStatus();
										clearCookies(VisitWebActivity.this);
										break;
									case "getNativeShare":
										//底部分享
										nativeShareData= gson.fromJson(jsonObject.optString("data"),ShareModel.class);
										sendEmptyMessage(1001);
										break;
									case "nativeWebShare":
										//顶部分享
										webShareData=gson.fromJson(jsonObject.optString("data"),ShareWebModel.class);
										if(webShareData!=null){
											//加载分享logo图片
                                            ImageUtils.preload(VisitWebActivity.this,webShareData.getShare_iconLogo());
											// The share icon is preloaded before message 1000, so
											// it is likely cached when the share UI is shown.
											sendEmptyMessage(1000);
										}
										break;
									case "nativeShare":
										//立即分享
										shareData=gson.fromJson(jsonObject.optString("data"),ShareModel.class);
										sendEmptyMessage(1002);
										break;
									case "playVideo":
										//播放视频
										PlayVideoModel playVideoModel=GsonUtil.fromJson2(jsonObject.optString("data"),PlayVideoModel.class);
									    // A payload that fails to parse produces no video screen.
									    if(playVideoModel!=null){
											Intent intent = new Intent(VisitWebActivity.this, VideoPlayActivity.class);
											intent.putExtra("url", playVideoModel.getUrl()); // 视频地址
											intent.putExtra("title", playVideoModel.getTitle()); // 视频标题
											intent.putExtra("flag_auto_play", true); //添加自动播放标志
											startActivity(intent);
										}
										break;
								}
							}
						}catch(Exception e){
							// Malformed JSON is only logged. The URL is still consumed by the
							// return below.
							e.printStackTrace();
						}
					}
				}else {
					// Every other URL loads inside this same WebView. Returning true for all URLs
					// keeps the WebView from handling any navigation itself.
					view.loadUrl(url);
				}
				return true;
			}
		});
		webView.setWebChromeClient(chromeHandler);
		// Consuming long presses suppresses the WebView's default text selection and context menu.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	/**
	 * When the risk test did not finish, no result is set here and the activity simply closes.
	 */
	private void finishWithRiskResult() {
		if (riskFinished) {
			Intent result = new Intent();
			result.putExtra("riskfinish", true);
			setResult(RESULT_OK, result);
		}
		finish();
	}
	String[] resultValues;
	/**
	 * 获取用户状态
	 */
	private void loadUserStatus() {
		// Parses the response to the two-call batch built by buildRequestParams.
		runInBackground(new ListRequestTask(buildRequestParams(),true) {
			@Override
			protected void onEmptyResult() {
				super.onEmptyResult();
			}
			@Override
			protected void onDataLoaded(final List<JSONObject> jsonObjects) {
				hideLoading();
				try{
					// If handleErrorCode does not take resultValues[0] and resultValues[1] is
					// non-empty, a dialog shows resultValues[2] and resultValues[1]. Only when
					// resultValues[1] is empty are the batch entries stored.
					resultValues = CommonUtil.parseResult(jsonObjects);
					if (!VisitWebActivity.this.handleErrorCode(resultValues[0])) {
						if (!StringUtils.isEmpty(resultValues[1])) {
							String value = resultValues[1];
							showResultDialog(resultValues[2], value);
						} else {
							for (JSONObject obj : jsonObjects) {
								// Each id matches the one assigned in buildRequestParams: 1004
								// carries user.get_user_status and 1005 carries
								// user.get_user_info.
								switch (obj.getInt("id")) {
									case 1004:
										UserStatusModel userStatus=JsonUtils.fromJson(obj.optString("result"), UserStatusModel.class);
										if(userStatus!=null){
											UserSession.userStatus=userStatus;
										}
										break;
									case 1005:
										String userInfo=obj.optString("result");
										hideLoading();
										UserInfoModel userInfoModel = JsonUtils.fromJson(userInfo,UserInfoModel.class);
										if(userInfoModel!=null){
											UserSession.userInfo = userInfoModel;
											AppPrefs.setNeedUserInfoAndStatus(VisitWebActivity.this, false);
											AppPrefs.setUserInfo(VisitWebActivity.this, userInfo);
											// Posted only when user info parsed, so
											// handleOtherMessage reads the updated UserSession
											// fields.
											sendEmptyMessage(1003);
										}
										break;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Builds three parallel lists where index i pairs an id, a method and its params. Here index 0
	 * is 1004 with user.get_user_status and index 1 is 1005 with user.get_user_info, each with an
	 * empty parameter map.
	 */
	private String buildRequestParams() {
		List<String> ids = new ArrayList<String>(2);

		ids.add("1004");
		ids.add("1005");


		List<String> buildMethods = new ArrayList<String>(2);
		buildMethods.add("user.get_user_status");
		buildMethods.add("user.get_user_info");


		List<Map<String, Object>> params = new ArrayList<Map<String, Object>>(2);

		Map<String, Object> getStorageMenuParam = new HashMap<String, Object>(1);
		params.add(getStorageMenuParam);
		Map<String, Object> getProductMenuParam = new HashMap<String, Object>(1);
		params.add(getProductMenuParam);
		return JsonRpc.buildBatchRequest(ids, buildMethods,params);
	}
	/**
	 * Handles only 1003, and reads both UserSession.userInfo and UserSession.userStatus.
	 */
	@Override
	protected void handleOtherMessage(Message msg) {
		if (msg.what == 1003) {
			// Account type "2" goes to InstitutionIndexActivity. For example, apply status "11"
			// opens it with isReview "1" and the in-review title, then closes this page.
			if("2".equals(UserSession.userInfo.getNoahAccountType())){//机构认证
				Intent intent = new Intent(VisitWebActivity.this, InstitutionIndexActivity.class);
				if("0".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())||
						"1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())||
						"11".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())){
					intent.putExtra("isReview", "1"); //1表示审核中
					intent.putExtra("title","审核中");
					startActivity(intent);
					finish();
				}else if("2".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())||
						"4".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())||
						"12".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())){
					intent.putExtra("isReview", "0"); //0表示未上传资料
					intent.putExtra("title", "上传材料");
					startActivity(intent);
					finish();
				}else if("99".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())){
					intent.putExtra("isReview", "0");
					intent.putExtra("title", "上传材料");
					startActivity(intent);
					finish();
				}
			}else {//个人认证
				// An accredited status of "1" only requests a later refetch and closes the page.
				if("1".equals(UserSession.userStatus.getAccreditedInvestorStatus())){
					AppPrefs.setNeedUserInfoAndStatus(VisitWebActivity.this,true);
					finish();
					return;
				}
				// A gap value of zero or below closes the page. Above zero, the apply status picks
				// the next screen and this page stays open underneath.
				if (Integer.parseInt(UserSession.userInfo.getGapValue())<=0) {
                    finish();
				} else {
					if("0".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())||
							"1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())||
							"11".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())){
						Intent intent = new Intent(VisitWebActivity.this, PrivateReviewActivity.class); //审核中
						intent.putExtra("title", "审核中");
						startActivity(intent);
					}else if("2".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())||
							"4".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())||
							"12".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())){
						startActivity(new Intent(VisitWebActivity.this, PrivateIndexActivity.class));
					}else if("99".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())){
						startActivity(new Intent(VisitWebActivity.this, PrivateIndexActivity.class));
					}
				}
			}
		}

	}

	/**
	 * Routes browser-level events from the page to native behaviour.
	 */
	class WebChromeHandler extends WebChromeClient {

		@Override
		public void onCloseWindow(WebView window) {
			// Window.close() from the page exits through the same path as the back key, so a
			// finished risk test is still reported.
			finishWithRiskResult();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			showMessageDialog("提示", message);
			// Cancelling the JsResult lets the page's alert() return at once, while the native
			// dialog shows the message.
			result.cancel();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String t) {
			if (StringUtils.isEmpty(intentTitle) && !StringUtils.isEmpty(t) && titleView != null) {
				updateTitle(t);
			}
		}

	}

	/**
	 * Cookies are synced before the load so the first request carries them. Only http/https URLs
	 * are loaded; other schemes leave the view empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWebView();
		url = getIntent().getStringExtra("url");
		if(!TextUtils.isEmpty(url)){ //拼接cookie该作处理
			openPage(this, url);
		}
		intentTitle = getIntent().getStringExtra("title");
		if (!StringUtils.isEmpty(intentTitle)) {
			setTitleText(intentTitle);
			setPageName(intentTitle);
		} else {
			setPageName("内部浏览器");
		}
		setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithRiskResult();
			}
		});
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					webView.loadUrl(url);
				} else {
					//调用loadUrl方法时添加请求头
					Map<String, String> extraHeaders=new HashMap<String, String>(1);
					extraHeaders.put("User-Agent", UserAgent.getUserAgent());
					webView.loadUrl(url, extraHeaders);
				}
			}
		} else if (!TextUtils.isEmpty(htmlContent)) {
			webView.loadDataWithBaseURL("", org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(htmlContent) + "</div></body></html>", "text/html", "UTF-8", "");
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB){
				webView.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}
	}


	/**
	 * The back key never navigates WebView history; it always leaves the activity through
	 * finishWithRiskResult.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithRiskResult();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Reuses this instance for a new "url" extra. The title is not updated and cookies are not
	 * synced here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		url = intent.getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					webView.loadUrl(url);
				} else {
					//调用loadUrl方法时添加请求头
					Map<String, String> extraHeaders=new HashMap<String, String>(1);
					extraHeaders.put("User-Agent", UserAgent.getUserAgent());
					webView.loadUrl(url, extraHeaders);
				}
			}
		} else if (!TextUtils.isEmpty(htmlContent)) {
			webView.loadDataWithBaseURL("", org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(htmlContent) + "</div></body></html>", "text/html", "UTF-8", "");
			if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB){
				webView.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		// pauseTimers pauses JavaScript timers for all WebViews in the process. onResume resumes
		// them.
		webView.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
	}
}
