package com.elravo.ifa.app.standard.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.PlayVideoModel;
import com.elravo.ifa.app.standard.model.ShareModel;
import com.elravo.ifa.app.standard.model.ShareWebModel;
import com.elravo.ifa.app.standard.ui.account.TradePasswordActivity;
import com.elravo.ifa.app.standard.ui.invest_wm.VideoPlayActivity;
import com.elravo.ifa.app.standard.ui.product.DeepLinkParams;
import com.elravo.ifa.app.standard.ui.product.ProductDetailWebActivity;
import com.elravo.ifa.app.standard.ui.share.ShareDialog;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.DesCipher;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.Permission.PermissionRequester;
import com.elravo.king.framework.util.SignatureUtils;
import com.elravo.king.framework.util.StatusBarUtil;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.UserAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通用WEB 页， 提供js 交互
 */
public class CommonWebActivity extends BaseHeadActivity {

	private WebView webView;

	/**
	 * Intent extra "url"; onNewIntent replaces it with the new Intent's value.
	 */
	private String url = "";
	/**
	 * Intent extra "data" read in onCreate; it is used only when url is empty, and onNewIntent
	 * reuses this value without reading it again.
	 */
	private String data = "";
	private String intentTitle = "";
	/**
	 * Last bridge URL that was parsed; its value is read as JSON with handlerName, callbackId and
	 * data fields.
	 */
	private DeepLinkParams bridgeMessage;
	/**
	 * Read in onCreate with a default of true; only onNewIntent uses it, to choose between an
	 * encrypted and a plain session parameter.
	 */
	private boolean encrypt = false;
	private CommonWebChromeClient chromeClient;

	private static final int CAMERA_REQUEST_CODE = 2;
	private static final int GALLERY_REQUEST_CODE = 3;
	/**
	 * Permission requests use this code, so onActivityResult sends results with it to
	 * permissionRequester instead of the upload handling.
	 */
	private static final int UPLOAD_FILE_CHOOSER_REQUEST_CODE = 9000;

	/**
	 * Non-null only while the web page shows full-screen video; the back key and onHideCustomView
	 * depend on this.
	 */
	private View customView;
	private FrameLayout videoFullView;
	/** 关闭页面时是否返回风险测评完成结果 */
	private boolean riskFinished = false;

	private ImageView rightHeadImage;
	/** 分享模式 */
	private ShareModel shareModel;
	/**
	 * DES key for the session parameter in onNewIntent: a fixed string in debug mode, otherwise
	 * the app signature hash.
	 */
	private String encryptKey = "";
	private ShareModel nativeShareModel;
	/** 用于标记下面的TradePasswordActivity是first页面跳转还是”个人中心“页面的跳转 */
	private String fromPage = "";
	private ShareWebModel shareWebModel;
	private LinearLayout titleBar;
	/**
	 * callbackId from the latest bridge JSON message; it is stored here and not read anywhere else
	 * in this file.
	 */
	private String callbackId;
	private PermissionRequester permissionRequester;
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * File chooser callback from onShowFileChooser; it has to receive a value (empty on cancel or
	 * denial) so the page is not left waiting.
	 */
	ValueCallback<Uri[]> uploadCallbacks;

	/**
	 * 只针对 API 22 以下
	 */
	private ValueCallback<Uri> uploadCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		permissionRequester = new PermissionRequester(this);
		// The key is chosen before any loading, because onNewIntent encrypts with it.
		if (com.elravo.king.framework.config.AppConfig.debugMode) {
			encryptKey = "REPLACE_WITH_DEBUG_KEY";
		} else {
			encryptKey = SignatureUtils.getAppSignatureHash(CommonWebActivity.this);
		}
		url = getIntent().getStringExtra("url");

		LogUtil.debug("commonwebactivity", "mUrl" + url);
		data = getIntent().getStringExtra("data");

		// Cookies are synced for the url before the page loads below, so the first request already
		// carries them.
		if (!TextUtils.isEmpty(url)) {
			launch(this, url);
		}

		intentTitle = getIntent().getStringExtra("title");
		// A missing "encrypt" extra counts as true.
		encrypt = getIntent().getBooleanExtra("encrypt", true);
		if (intentTitle != null) {
			setTitleText(intentTitle);

			setPageName(intentTitle);
		} else {
			setPageName("内部浏览器");
		}

		// The header back button first steps back through web history and only closes the page
		// when there is no history left.
		setBackListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finishWithRiskResult();
				}
			}
		});

		fromPage = getIntent().getStringExtra("wherefrom");
		// When opened from FirstFragment, the back panel is hidden and a skip button closes the
		// page without a risk result.
		if (fromPage != null && fromPage.equals("FirstFragment")) {
			backPanel.setVisibility(View.GONE);
			showRightText(getString(R.string.account_skip));
			rightView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}

		if (!TextUtils.isEmpty(url)) {
			// Only http and https URLs are loaded; any other scheme leaves the WebView empty.
			if (url.startsWith("http://") || url.startsWith("https://")) {

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					webView.loadUrl(url);
				} else {
					// The custom User-Agent is sent as a header on this first request only.
					Map<String, String> extraHeaders = new HashMap<String, String>(1);
					extraHeaders.put("User-Agent", UserAgent.getUserAgent());
					webView.loadUrl(url, extraHeaders);
				}

			}
		} else if (!TextUtils.isEmpty(data)) {

			// HTML entities in data are decoded and closing tags are appended, so "&lt;p&gt;x"
			// loads as "<p>x</div></body></html>". The base URL is empty.
			webView.loadDataWithBaseURL("", org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(data) + "</div></body></html>",
					"text/html", "UTF-8", "");

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				webView.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}
	}

	private void initViews() {
		titleBar = (LinearLayout) findViewById(R.id.title_bar);
		videoFullView = (FrameLayout) findViewById(R.id.video_fullView);
		chromeClient = new CommonWebChromeClient();
		rightHeadImage = (ImageView) findViewById(R.id.common_head_right_image);
		rightHeadImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (shareModel != null) {
					String share_title = shareModel.getProductName();
					String share_content = shareModel.content + shareModel.getUrl();
					String share_msgDesc = shareModel.content;
					new ShareDialog(CommonWebActivity.this, shareModel.getUrl(), "", share_content, share_title, share_msgDesc, "分享", "", true, UserSession.userInfo.getLogoSmall()).show();
				}
			}
		});

		webView = (WebView) findViewById(R.id.common_webview);

		WebSettings ws = webView.getSettings();
		ws.setSupportZoom(false);
		ws.setSaveFormData(false);
		ws.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load fetch fresh content instead of using the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollbarFadingEnabled(false);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			// 页面加载完成之后，向H5发送通知
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs the script from AppConfig.pageFinishedJs on each finished page load,
				// including loads of frames or redirects that reach onPageFinished.
				webView.loadUrl("javascript:" + AppConfig.pageFinishedJs);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				showShortToast("网络连接失败，请稍后再试");

				// Replaces the failed page with empty content so the WebView's default error page
				// is not shown.
				view.loadData("", "", "");
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling rejects the page on any SSL error, so that load stops.
				handler.cancel();
			}

			// web页面的处理，都使用webview通知js客户端的方式进行
			// 但是用户点了图片和链接，还要能正常处理,js://不能做为webview能处理的http协议
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Gson gson = new Gson();

				boolean handled = false;
				LogUtil.logInfo("风险测评", url);

				if (url.startsWith("js://")) {

					LogUtil.printLine("js:" + url);
					LogUtil.debug("jwj test3", "url = " + url);

					Uri _uri = Uri.parse(url);
					String host = _uri.getHost();

					if ("riskfinish".equals(host)) { // 首次风险测评链接
						riskFinished = true;
					} else if ("windowclose".equals(host)) { // 关闭页面
						Intent intent = new Intent();
						intent.putExtra("riskLevel", _uri.getQueryParameter("level"));
						intent.putExtra("riskfinish", true);
						setResult(RESULT_OK, intent);
						// first页面跳转
						if ("first".equals(fromPage) || "payvalidate".equals(fromPage) || "PersonalCenterActivity".equals(fromPage)) {
							AppPrefs.setStatusForPhone(CommonWebActivity.this, "1");
							AppPrefs.setNeedUserInfoAndStatus(CommonWebActivity.this, true);
							fromPage = "";
						}
						finish();

						// Cookies are cleared after finish() is called, so the session cookies do
						// not remain for later WebViews.
						clearCookies(CommonWebActivity.this);
					}
					handled = true;
				} else if (url.startsWith("tel:")) {
					// ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it
					// does not place the call.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					// 拨打电话界面
					handled = true;
				} else if (url.startsWith("noah")) {
					LogUtil.logInfo("noah_url", url);
					// Bridge URLs carry a JSON value, for example {"handlerName":"hideX"}. A
					// missing handler name, an unknown name or bad JSON does nothing, and the URL
					// is still reported as handled.
					bridgeMessage = new DeepLinkParams();
					bridgeMessage.parse(Uri.parse(url));

					if (!StringUtils.isEmpty(bridgeMessage.getValue())) {
						try {
							JSONObject jo = new JSONObject(bridgeMessage.getValue());

							String handlerName = jo.optString("handlerName");
							callbackId = jo.optString("callbackId");
							if (StringUtils.isEmpty(handlerName)) {
								// Returning true here keeps the WebView from trying to load a
								// bridge URL that has no handler.
								return true;
							}
							switch (handlerName) {
							// Risk assessment finished: preferences are flagged for a refresh.
							// From FirstFragment the user is also sent on to
							// TradePasswordActivity, and then the page closes and clears cookies.
							case "onRiskComplete":
								if (fromPage != null && fromPage.equals("PersonalCenterActivity")) {
									AppPrefs.setNeedUserInfoAndStatus(CommonWebActivity.this, true);
								} else if (fromPage != null && fromPage.equals("FirstFragment")) {
									AppPrefs.setNeedUserInfoAndStatus(CommonWebActivity.this, true);
									Intent intent = new Intent(CommonWebActivity.this, TradePasswordActivity.class);
									intent.putExtra("pageStyleTag", 2);
									intent.putExtra("fromPage", "FirstFragment");
									intent.putExtra("need_refresh", true);
									startActivity(intent);
								}
								finish();
								clearCookies(CommonWebActivity.this);
								break;
							case "getNativeShare":
								// Stores the share data and posts code 1001, which
								// handleOtherMessage turns into a visible share icon in the
								// header; tapping that icon opens the dialog later.
								shareModel = gson.fromJson(jo.optString("data"), ShareModel.class);
								if (shareModel != null) {
									if(StringUtils.isNotEmpty(UserSession.userInfo.getLogoSmall())){
										// Loads the user's small logo into the image cache early,
										// so the share dialog can show it without waiting.
										ImageUtils.preload(CommonWebActivity.this, UserSession.userInfo.getLogoSmall());
									}
									// 设置顶部标题栏的右侧分享按钮
									sendEmptyMessage(1001);
								}
								break;
							case "nativeShare":
								// Unlike getNativeShare, this posts code 1002, which opens the
								// share dialog at once.
								nativeShareModel = gson.fromJson(jo.optString("data"), ShareModel.class);
								if (nativeShareModel != null) {
									if(StringUtils.isNotEmpty(UserSession.userInfo.getLogoSmall())){
										ImageUtils.preload(CommonWebActivity.this, UserSession.userInfo.getLogoSmall());
									}
									sendEmptyMessage(1002);
								}
								break;
							case "hideX":
								backPanel.setVisibility(View.GONE);
								break;
							case "nativeWebShare":
								String data = jo.optString("data");
								// Web-page share data with its own icon; code 1000 opens the
								// dialog with those fields.
								shareWebModel = gson.fromJson(data, ShareWebModel.class);
								if (shareWebModel != null) {
									ImageUtils.preload(CommonWebActivity.this, shareWebModel.getShare_iconLogo());
									sendEmptyMessage(1000);
								}
								break;
							case "playVideo":
								String bannerData = jo.optString("data");
								// Parsed with GsonUtil, and the video then plays in
								// VideoPlayActivity with auto-play on; a null model does nothing.
								PlayVideoModel playVideoModel = GsonUtil.fromJson2(bannerData, PlayVideoModel.class);
								if (playVideoModel != null) {
									Intent intent = new Intent(CommonWebActivity.this, VideoPlayActivity.class);
									intent.putExtra("url", playVideoModel.getUrl());
									intent.putExtra("title", playVideoModel.getTitle());
									intent.putExtra("flag_auto_play", true);
									startActivity(intent);
								}
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					handled = true;
				}
				else {
					// Any other URL: if the hit test finds a known target (a tapped link or
					// image), it is loaded in this same WebView and marked handled. Otherwise
					// false is returned, and the WebView loads it itself.
					if (webView.getHitTestResult().getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
						view.loadUrl(url);
						handled = true;
					}
				}

				return handled;
			}
		});
		webView.setWebChromeClient(chromeClient);

		// Consuming long presses blocks the WebView's default long-press menu, such as text
		// selection.
		webView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				return true;
			}
		});
	}

	/**
	 * Handles the message codes posted from shouldOverrideUrlLoading, so dialogs and header
	 * changes happen outside the URL callback.
	 */
	@Override
	protected void handleOtherMessage(Message m) {
		if (m.what == 1002) {
			String share_title = nativeShareModel.getProductName();
			// Share text is the content followed by the URL with nothing between them; content
			// "Look " and URL "u" give "Look u".
			String share_content = nativeShareModel.content + nativeShareModel.getUrl();
			String share_msgDesc = nativeShareModel.content;
			new ShareDialog(this, nativeShareModel.getUrl(), "", share_content, share_title, share_msgDesc, "分享", "", true, UserSession.userInfo.getLogoSmall()).show();
		} else if (m.what == 1001) {
			rightHeadImage.setImageResource(R.drawable.head_share_btn);
			rightHeadImage.setVisibility(View.VISIBLE);
		} else if (m.what == 1000) {
			new ShareDialog(this, shareWebModel.getShare_url(), "", shareWebModel.getShare_title(), shareWebModel.getShare_title(), shareWebModel.getShare_content(), "分享", "", true, false,
					shareWebModel.getShare_iconLogo()).show();
		}
	}

	/**
	 * Chrome-side callbacks: closing the window, JS alerts, page titles, full-screen video and
	 * file choosers.
	 */
	class CommonWebChromeClient extends WebChromeClient {

		@Override
		public void onCloseWindow(WebView window) {
			finishWithRiskResult();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			showMessageDialog("提示", message);
			// Cancelling the JsResult lets the page's script go on at once, and returning true
			// stops the WebView from showing its own alert.
			result.cancel();
			return true;
		}

		private View loadingProgressView;

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The page title is used only when the Intent gave none, so an explicit title always
			// wins.
			if (StringUtils.isEmpty(intentTitle)) {
				if (!StringUtils.isEmpty(title)) {
					if (titleView != null) {
						updateTitle(title);
					}
				}
			}
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Inflated on first use and reused after that.
			if (loadingProgressView == null) {
				LayoutInflater inflater = LayoutInflater.from(CommonWebActivity.this);
				loadingProgressView = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return loadingProgressView;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Full screen is entered and the title bar and page are hidden before the duplicate
			// check. If a custom view is already showing, the new one is dismissed through its own
			// callback.
			StatusBarUtil.enterFullScreen(CommonWebActivity.this);// 全屏
			titleBar.setVisibility(View.GONE);
			webView.setVisibility(View.INVISIBLE);
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			videoFullView.addView(view);
			customView = view;
			customViewCallback = callback;
			videoFullView.setVisibility(View.VISIBLE);
			// Full-screen video is forced to landscape; onHideCustomView switches back to
			// portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		@Override
		public void onHideCustomView() {
			// The null guard makes a second hide call do nothing.
			if (customView == null) {
				return;
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 小屏
			StatusBarUtil.exitFullScreen(CommonWebActivity.this);
			customView.setVisibility(View.GONE);
			videoFullView.removeView(customView);
			customView = null;
			videoFullView.setVisibility(View.GONE);
			// The WebView is told the custom view is gone only after it has been removed from the
			// layout.
			customViewCallback.onCustomViewHidden();
			webView.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// The callback is kept until onActivityResult or a permission denial answers it.
			uploadCallbacks = filePathCallback;
			chooseUploadFile();
			return true;
		}
	}

	// 申请权限后弹出拍照/相册选择
	private void chooseUploadFile() {
		// Asks for storage and camera permissions. On grant, the camera/gallery picker appears and
		// compressPath points to compress.jpg in the upload temp folder. On denial, the page gets
		// an empty answer.
		permissionRequester.requestPermissions(UPLOAD_FILE_CHOOSER_REQUEST_CODE,new PermissionRequester.PermissionResultListener() {
            @Override
            public void onGranted() {
                PhotoPicker.showPickerDialog(CommonWebActivity.this, new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openCamera();
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openGallery();
                    }
                });

                compressPath = Environment.getExternalStorageDirectory().getPath() + "/wenoah/upload/temp";
                File compressDir = new File(compressPath);
                compressDir.mkdirs();
                compressPath = compressPath + File.separator + "compress.jpg";
            }

            @Override
            public void onDenied() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uploadCallbacks.onReceiveValue(new Uri[0]);
                } else {
                    uploadCallback.onReceiveValue(Uri.parse(""));
                }
            }
        },android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);

	}

	String tempPath;
	Uri imageUri;

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its photo to this fixed path. An existing file is deleted first, and a
		// missing parent folder is created, so the capture starts from a fresh file.
		tempPath = Environment.getExternalStorageDirectory().getPath() + "/wenoah/upload/temp";
		File temp = new File(tempPath);
		if (!temp.exists()) {
			temp.getParentFile().mkdirs();
		} else if (temp.exists()) {
			temp.delete();
		}

		imageUri = Uri.fromFile(temp);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	private void openGallery() {
		String path = Environment.getExternalStorageDirectory().getPath() + "/wenoah/upload";
		File file = new File(path);
		// The local upload folder is emptied before the gallery opens.
		FileUtil.deleteFiles(file);

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, null), GALLERY_REQUEST_CODE);
	}

	String compressPath = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == UPLOAD_FILE_CHOOSER_REQUEST_CODE) {
			permissionRequester.onActivityResult(requestCode, resultCode, intent);
		} else {
			Uri uri = null;
			// A camera result counts only with RESULT_OK, and then the fixed imageUri is returned.
			// A gallery result reads the URI from the Intent whatever the result code, so a
			// cancelled pick gives null.
			if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
				PhotoPicker.addImageToGallery(this, tempPath, compressPath);
				uri = imageUri;
			} else if (requestCode == GALLERY_REQUEST_CODE) {
				uri = PhotoPicker.getImageUriFromIntent(this, intent);
			}
			if (uri != null) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						uploadCallbacks.onReceiveValue(new Uri[] { uri });
					} else {
						uploadCallback.onReceiveValue(uri);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// With no URI, an empty answer tells the page that nothing was picked.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					uploadCallbacks.onReceiveValue(new Uri[0]);
				} else {
					uploadCallback.onReceiveValue(Uri.parse(""));
				}
			}

		}

	}

	private void clearCookies(Context context) {
		// The CookieSyncManager instance has to exist before sync() is called; sync() writes the
		// removal to storage.
		CookieSyncManager.createInstance(context);
		CookieManager instance = CookieManager.getInstance();
		instance.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	public boolean isCustomViewShowing() {
		return customView != null;
	}

	/**
	 * After the chrome client's hide, portrait and normal screen are set again, which also covers
	 * a call while no custom view is shown.
	 */
	public void hideCustomView() {
		chromeClient.onHideCustomView();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 小屏
		StatusBarUtil.exitFullScreen(this);
	}

	private ProgressDialog progressDialog2 = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. It closes full-screen video first, and otherwise closes
		// the page. Unlike the header button, it never steps back through web history.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 优先退出webview层叠添加的customview
			if (isCustomViewShowing()) {
				hideCustomView();
			} else {
				finishWithRiskResult();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 直接关闭风险测评窗口
	private void finishWithRiskResult() {
		if (riskFinished) {
			Intent intent = new Intent();
			intent.putExtra("riskfinish", true);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Only the url is read from the new Intent. The session id is added to the query as
		// "kgw_sid=<id>", either in plain text or DES-encrypted under the data parameter.
		url = intent.getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				String loadUrl;
				if (encrypt) {
					String encparam;
					try {
						// If encryption throws, data is sent empty and the page still loads.
						encparam = new DesCipher(encryptKey).encrypt("kgw_sid=" + UserSession.sessionId);
					} catch (Exception e) {
						encparam = "";
					}

					if (url.indexOf("?") == -1) {
						loadUrl = url + "?from=android&data=" + encparam;
					} else {
						loadUrl = url + "&from=android&data=" + encparam;
					}

				} else {
					if (url.indexOf("?") == -1) {
						loadUrl = url + "?from=android&kgw_sid=" + UserSession.sessionId;
					} else {
						loadUrl = url + "&from=android&kgw_sid=" + UserSession.sessionId;
					}
				}

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					webView.loadUrl(loadUrl);
				} else {
					Map<String, String> extraHeaders = new HashMap<String, String>(1);
					extraHeaders.put("User-Agent", UserAgent.getUserAgent());
					webView.loadUrl(loadUrl, extraHeaders);
				}

			}
		} else if (!TextUtils.isEmpty(data)) {

			webView.loadDataWithBaseURL("", org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(data) + "</div></body></html>",
					"text/html", "UTF-8", "");

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				webView.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		// pauseTimers pauses JavaScript timers for all WebViews in the process, not just this one;
		// onResume starts them again.
		webView.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
	}

	/**
	 * Only syncs cookies for the url through ProductDetailWebActivity; it does not start any
	 * activity.
	 */
	public static void launch(Context ctx, String url) {

		// Cookie 同步
		ProductDetailWebActivity.syncCookies(ctx, url);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// From the personal center, the back button becomes a cancel icon that asks for
		// confirmation before leaving an unfinished risk assessment. Only the listener passed in
		// closes the page, and it closes it without a risk result.
		if (fromPage != null && fromPage.equals("PersonalCenterActivity")) {
			backButton.setBackgroundResource(R.drawable.head_cancel_btn);
			backPanel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String bottomText = "继续";
					String leftText = "离开";

					showConfirmDialog("", "风险评测尚未做完，确定要离开？", leftText, bottomText, new OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
			});
			backPanel.setVisibility(View.VISIBLE);
		}

	}

}
