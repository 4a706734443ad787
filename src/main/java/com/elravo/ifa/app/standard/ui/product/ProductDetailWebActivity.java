/*
 * Shows a product page in a WebView and connects it to native screens, sharing, a date picker,
 * photo upload and a multi-step purchase check. shouldOverrideUrlLoading intercepts three custom
 * URL prefixes: two open other screens directly, and the third carries JSON bridge calls
 * dispatched by handler name. Handlers that need the UI post numbered messages, which
 * handleOtherMessage acts on; replies return to the page through sendResponseToJs, tagged with the
 * callbackId saved from the last bridge call. The purchase path runs order.place_order_check, then
 * a branch on its status, which may lead to order.find_unpaid_transaction and then a dialog chosen
 * by the order's action state. Fields such as webModel, callbackId and placeOrderCheck carry data
 * from the code that posts a message to the branch that reads it, so each is set before its
 * message is sent.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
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
import android.widget.Button;

import com.google.gson.Gson;
import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.CheckModel;
import com.elravo.ifa.app.standard.model.DateModel;
import com.elravo.ifa.app.standard.model.DiyRiskModel;
import com.elravo.ifa.app.standard.model.InvestorModel;
import com.elravo.ifa.app.standard.model.PlaceOderCheckModel;
import com.elravo.ifa.app.standard.model.RiskRab;
import com.elravo.ifa.app.standard.model.ShareModel;
import com.elravo.ifa.app.standard.model.ShareWebModel;
import com.elravo.ifa.app.standard.model.StatusTwoModel;
import com.elravo.ifa.app.standard.model.UpdatePidModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.ifa.app.standard.model.WebModel;
import com.elravo.ifa.app.standard.model.WebviewModel;
import com.elravo.ifa.app.standard.model.status.TypeModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.PhotoPicker;
import com.elravo.ifa.app.standard.ui.account.BindCardActivity;
import com.elravo.ifa.app.standard.ui.account.PrivateIndexActivity;
import com.elravo.ifa.app.standard.ui.account.PrivateReviewActivity;
import com.elravo.ifa.app.standard.ui.account.RegistProtocalActivity;
import com.elravo.ifa.app.standard.ui.account.TradePasswordActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.policy.securitypolicy.SecurityPolicyInfoActivity;
import com.elravo.ifa.app.standard.ui.professional.ProfessionalCenterActivity;
import com.elravo.ifa.app.standard.ui.setting.SettingFinancialActivity;
import com.elravo.ifa.app.standard.ui.setting.SettingSecurityActivity;
import com.elravo.ifa.app.standard.ui.share.ShareDialog;
import com.elravo.ifa.app.standard.ui.wheelviewtwo.TimePickerPopup;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.CookieUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.Permission.PermissionRequester;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.RiskTipDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript is enabled in initWebView because the page reaches native code through intercepted
 * URLs and receives replies through javascript: URLs.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProductDetailWebActivity extends BaseHeadActivity {
    /**
     * Target of the latest goToUrl bridge call, read by the 8011 and 8012 branches of
     * handleOtherMessage.
     */
    private WebModel webModel;
    /**
     * Rebuilt on each showRiskAlert call for the alert types it knows.
     */
    private RiskTipDialog riskDialog;
    private CommonAlertDialog infoDialog;
    private WebView webView;
    private Button shareButton;
    /**
     * Confirm dialog shared by the unpaid-order prompt and the status-4 risk-test prompt; several
     * click handlers set it back to null after dismissing it.
     */
    private CommonConfirmDialog alertDialog;
    /**
     * Share data from a getNativeShare call; once set, the header share button is shown and
     * onViewClicked builds the share dialog from it.
     */
    private ShareModel shareInfoExtra;
    /**
     * Date picked in the picker, formatted by formatDate and sent to the page by the 8001 branch.
     */
    private String selectedDate;
    /**
     * Start-date parts from getNativeDate, split on '/'; used both to build the picker and again
     * when it is shown.
     */
    private String[] dateParts;
    private TimePickerPopup timePicker;
    private ShareWebModel webShareInfo;
    /**
     * Callback id of the most recent bridge message; every reply built in handleOtherMessage
     * copies it into responseId, and each new bridge call overwrites it, even one that never gets
     * a reply.
     */
    private String callbackId;
    private RiskRab riskAlert;
    private StatusTwoModel statusTwo;
    /**
     * Result of order.place_order_check; the 8013 branch chooses its dialog or next request from
     * getStatus().
     */
    PlaceOderCheckModel placeOrderCheck;
    /**
     * Unpaid-transaction lookup result; its count decides between message 8008 and 8005.
     */
    UpdatePidModel orderInfo;
    private TypeModel typeInfo;
    /**
     * Parsed form of the last bridge URL; the 8012 branch uses its title as the document name.
     */
    private DeepLinkParams jsMessage;
    private InvestorModel investorInfo;
    /**
     * Raw bridge URL of a goToUrl call whose type is 2.
     */
    private String pendingUrl;
    /**
     * Page address from the productweburl extra, loaded in onCreate and onNewIntent and also
     * passed to share tracking.
     */
    private String productUrl;
    private String extraText = "";
    private String pageTitle;
    private ShareModel shareInfo;
    /**
     * True when the activity was opened with the isscheme extra; back then opens MainActivity
     * before finishing, and the flag is cleared once used.
     */
    private boolean fromScheme = false;
    private Map<String, Method> methodCache = new HashMap<String, Method>();

    private static String logTag = "ProductDetailWebActivity";
    /**
     * Created in onCreate and used by showPhotoPicker; results for its request code 9000 are
     * forwarded from onActivityResult.
     */
    private PermissionRequester permissionHelper;
    private ProductChromeClient chromeClient;
    /**
     * Product under the current purchase check; set by checkPlaceOrder and read by toBuy and the
     * status-0 branch.
     */
    private String productId = "";
    /**
     * Pending answer for the page's file input, stored by onShowFileChooser and answered in
     * onActivityResult, or with null when permission is denied.
     */
    ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> fileCallback;
    /**
     * Parsed user-info batch result: index 0 goes to handleErrorCode, index 1 is an alert title
     * and index 2 is its message.
     */
    String[] userResults;
    /**
     * Detail of a status-4 check; its action fields are read later, when the user taps a button in
     * the risk-test dialog.
     */
    DiyRiskModel diyRisk;
    /**
     * Builds a RiskTipDialog from the alert type. Types "2" and "1" differ only in the style
     * number passed to the dialog, and both offer cancel or the risk evaluation page. Type "0"
     * replaces cancel with a buy-anyway button that continues to toBuy.
     */
    private void showRiskAlert(RiskRab riskAlert){
        // A null alert shows nothing.
        if(riskAlert==null){
            return;
        }
        if("2".equals(riskAlert.getAlertType())){
            riskDialog=new RiskTipDialog(ProductDetailWebActivity.this,3,riskAlert.getContent(),riskAlert.getTitle(),
                    "取消","风险测试",new OnClickListener() {
                @Override
                public void onClick(View v) {
                    riskDialog.dismiss();
                }
            },new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 风险测试
                    Intent intent=new Intent(ProductDetailWebActivity.this,CommonWebActivity.class);
                    // An empty configured address falls back to the built-in risk evaluation page;
                    // the same fallback is repeated in every risk-test button.
                    if("".equals(AppConfig.riskEvaluationUrl)){
                        intent.putExtra("url","https://static.app.example/appview/riskevaluation/index.html");
                    }else{
                        intent.putExtra("url",AppConfig.riskEvaluationUrl);
                    }

                    intent.putExtra("title","风险评测");
                    startActivity(intent);
                    riskDialog.dismiss();
                }
            });
        }else if("1".equals(riskAlert.getAlertType())){
            riskDialog=new RiskTipDialog(ProductDetailWebActivity.this,1,riskAlert.getContent(),riskAlert.getTitle(),
                    "取消","风险测试",new OnClickListener() {
                @Override
                public void onClick(View v) {
                    riskDialog.dismiss();
                }
            },new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 风险测试
                    Intent intent=new Intent(ProductDetailWebActivity.this,CommonWebActivity.class);
                    if("".equals(AppConfig.riskEvaluationUrl)){
                        intent.putExtra("url","https://static.app.example/appview/riskevaluation/index.html");
                    }else{
                        intent.putExtra("url",AppConfig.riskEvaluationUrl);
                    }

                    intent.putExtra("title","风险评测");
                    startActivity(intent);
                    riskDialog.dismiss();
                }
            });
        }else if("0".equals(riskAlert.getAlertType())){
            // Only this type lets the purchase go on: the left button dismisses the dialog and
            // starts the unpaid-order lookup.
            riskDialog=new RiskTipDialog(ProductDetailWebActivity.this,2,riskAlert.getContent(),riskAlert.getTitle(),
                    "仍然购买","风险测试",new OnClickListener() {
                @Override
                public void onClick(View v) {
                    riskDialog.dismiss();
                    toBuy();
                }
            },new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(ProductDetailWebActivity.this,CommonWebActivity.class);
                    if("".equals(AppConfig.riskEvaluationUrl)){
                        intent.putExtra("url","https://static.app.example/appview/riskevaluation/index.html");
                    }else{
                        intent.putExtra("url",AppConfig.riskEvaluationUrl);
                    }

                    intent.putExtra("title","风险评测");
                    startActivity(intent);
                    riskDialog.dismiss();
                }
            });
        }
        // The dialog is shown only if it is not already on screen, so repeated calls do not stack
        // copies.
        if(riskDialog!=null&&!riskDialog.isShowing()){
            riskDialog.show();
        }
    }

    /**
     * Looks up unpaid transactions for productId. No unpaid order posts 8008, which sends the page
     * an empty reply. Otherwise 8005 carries the model to a dialog chosen by its action state.
     */
    private void toBuy(){
        HashMap<String,String> map = new HashMap<>(1);
        map.put("productId",productId);
        String request = JsonRpc.buildRequest("1", "order.find_unpaid_transaction", map);
        showProgressMessage("正在验证购买条件...");
        runInBackground(new MapRequestTask(request,false){

            @Override
            protected void onSuccess(Map<?, ?> result) {
                String jsonStr=result.get("result").toString();
                // num arrives as a string: empty, "0" or any value of 0 or less means no unpaid
                // order and posts 8008, while "2" posts 8005 with the model attached.
                orderInfo=JsonUtils.fromJson(jsonStr,UpdatePidModel.class);

                // 弹出对话框
                if(orderInfo.getNum().equals("")||Integer.parseInt(orderInfo.getNum())<=0){
                    // 没有订单
                    sendEmptyMessage(8008);
                }else{
                    sendMessageWithObject(8005,orderInfo);
                }

                // The progress dialog is hidden only after the follow-up message has been queued.
                if(progressDialog!=null&& progressDialog.isShowing()){
                    hideProgressDialog();
                }
            }
            @Override
            protected void onFailure(Map<?, ?> result) {
                if(progressDialog!=null&&progressDialog.isShowing()){
                    hideProgressDialog();
                }
                // After hiding the progress dialog, failures fall through to the base task's own
                // handling.
                super.onFailure(result);
            }
        });
    }
    /**
     * Always records productId for the later steps. The server check runs only when
     * AppConfig.orderCheckEnabled is 1; otherwise nothing else happens, and the page gets no
     * reply. A non-null check result posts 8013.
     */
    private void checkPlaceOrder(String productId){
        this.productId = productId;
        if(AppConfig.orderCheckEnabled==1){
            HashMap<String,String> map = new HashMap<>(1);
            map.put("productId",productId);
            String request = JsonRpc.buildRequest("1", "order.place_order_check", map);
            showProgressMessage("正在验证购买条件...");
            runInBackground(new MapRequestTask(request,false){

                @Override
                protected void onSuccess(Map<?, ?> result) {
                    hideProgressDialog();
                    String jsonStr=result.get("result").toString();
                    placeOrderCheck=JsonUtils.fromJson(jsonStr,PlaceOderCheckModel.class);
                    if(placeOrderCheck!=null) {
                        sendEmptyMessage(8013);
                    }
                }
                @Override
                protected void onFailure(Map<?, ?> result) {
                    hideProgressDialog();
                    super.onFailure(result);
                }
            });

        }
    }

    /**
     * Produces zero-padded year, month and day separated by slashes, the same separator
     * getNativeDate splits on. A new formatter is built per call because SimpleDateFormat keeps
     * mutable state.
     */
    public static String formatDate(Date date){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        return formatter.format(date);
    }

    /**
     * Copies cookies for url from CookieUtil into the WebView's CookieManager and flushes them.
     * onCreate runs this before loadUrl so the first request carries the session. createInstance
     * must come before CookieSyncManager.getInstance, which fails otherwise.
     */
    public static void syncCookies(Context context, String url) {

        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();

        CookieUtil.setCookies(url, cookieManager, context);
        CookieSyncManager.getInstance().sync();

    }

    /**
     * Checks if the app has permission to write to device storage or open
     * camera If the app does not has permission then the user will be prompted
     * to grant permissions
     *
     */
    private void showPhotoPicker() {
        // Requests storage and camera permissions under code 9000. When they are granted, it opens
        // the camera-or-gallery picker and prepares the compression target. When they are denied,
        // it answers the pending file input with null so the page is not left waiting.
        permissionHelper.requestPermissions(9000,new PermissionRequester.PermissionResultListener() {
            @Override
            public void onGranted() {
                // 允许
                PhotoPicker.showPickerDialog(ProductDetailWebActivity.this,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openCamera();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openGallery();
                            }
                        });
                // Builds the temp upload folder, creating any missing parents, then points
                // compressPath at compress.jpg inside it; addImageToGallery receives this path
                // after a camera capture.
                compressPath = Environment.getExternalStorageDirectory()
                        .getPath() + "/sampleapp/upload/temp";
                File compressTempFile = new File(compressPath);
                compressTempFile.mkdirs();
                compressPath = compressPath + File.separator + "compress.jpg";
            }

            @Override
            public void onDenied() {
                // 拒绝
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }


            }
        },Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA);

    }
    /**
     * Finds the WebView and share button, sets up the WebView, and installs the URL interception
     * and chrome client. It must run before any loadUrl call and before sendResponseToJs, which
     * uses webView.
     */
    private void initWebView() {

        webView = (WebView) findViewById(R.id.webview_left);
        shareButton=(Button)findViewById(R.id.common_head_share);
        chromeClient = new ProductChromeClient();
        // Clicks on these ids are routed to onViewClicked.
        bindClickListener(R.id.common_head_share);
        bindClickListener(R.id.common_head_back_panel);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollbarFadingEnabled(false);
        // Mode 0 is MIXED_CONTENT_ALWAYS_ALLOW, so an https page may load http resources; it is
        // applied only on API levels above 21.
        if (Build.VERSION.SDK_INT > 21) {
            webView.getSettings().setMixedContentMode(0); // 全部允许(Android 4.4及以下的webview是这个情况)
        }

        // Every load bypasses the HTTP cache and goes to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs the configured script in every page that finishes loading.
                webView.loadUrl("javascript:"+ AppConfig.pageFinishedJs);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // 处理网络请求错误时，不显示HTML默认错误提示信息
                showShortToast("网络连接失败，请稍后再试");
                // Loading empty content replaces the WebView's built-in error page after the
                // toast.
                view.loadData("", "", "");
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load.
                handler.cancel();
            }

            // Every path returns true, so the WebView never navigates on its own. Ordinary URLs,
            // and ifastd hosts it does not know, are loaded explicitly with view.loadUrl.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                final Gson gson = new Gson();
                LogUtil.debug(logTag, "url" + url);
                if (url.startsWith("js://")) {
                        DeepLinkParams params = new DeepLinkParams();
                        params.parse(Uri.parse(url));
                        if ("home".equals(params.host)) {
                            finish();
                        }else if ("openUrl".equals(params.host)){
                            Intent intent=new Intent(ProductDetailWebActivity.this,CommonWebActivity.class);
                            intent.putExtra("url",params.getValue());
                            startActivity(intent);

                        }else if ("openPdf".equals(params.host)){
                            Intent intent=new Intent(ProductDetailWebActivity.this,AccessDataActivity.class);
                            intent.putExtra("data_url",params.getValue());
                            intent.putExtra("data_name",params.getTitle());
                            startActivity(intent);
                        }
                } else if (url.startsWith("ifastd:")) {
                    DeepLinkParams params = new DeepLinkParams();
                    params.parse(Uri.parse(url));

                    if ("home".equals(params.host)) {
                        finish();
                        return true;
                    }else if ("login".equals(params.host)){
                        // 登录页
                        return true;
                    } else if("web".equals(params.host)) {
                        Intent i = new Intent(ProductDetailWebActivity.this,CommonWebActivity.class);
                        i.putExtra("url", params.getValue());
                        startActivity(i);
                        return true;
                    }else if ("pdf".equals(params.host)){
                        Intent intent=new Intent(ProductDetailWebActivity.this,AccessDataActivity.class);
                        intent.putExtra("data_url",params.getValue());
                        intent.putExtra("data_name",params.getTitle());
                        startActivity(intent);
                        return true;
                    }
                    view.loadUrl(url);

                } else if (url.startsWith("noah")) {
                    jsMessage = new DeepLinkParams();
                    jsMessage.parse(Uri.parse(url));
                    if (!StringUtils.isEmpty(jsMessage.getValue())) {
                        try {

                            JSONObject json = new JSONObject(jsMessage.getValue());
                            String methodName = json.optString("handlerName");
                            callbackId = json.optString("callbackId");
                            if (!StringUtils.isEmpty(methodName)){
                                switch (methodName){
                                    // Stores the share data and preloads the user's small logo;
                                    // 1001 only reveals the share button, and the dialog opens
                                    // when the button is tapped.
                                    case "getNativeShare":
                                        shareInfoExtra=gson.fromJson(json.optString("data"),ShareModel.class);
                                        if(shareInfoExtra!=null) {
                                           if(StringUtils.isNotEmpty(UserSession.userInfo.getLogoSmall())){
                                               ImageUtils.preload(ProductDetailWebActivity.this,UserSession.userInfo.getLogoSmall());
                                           }
                                            sendEmptyMessage(1001);
                                        }
                                        break;
                                    // Same parsing as getNativeShare, but 1002 opens the share
                                    // dialog at once.
                                    case "nativeShare":
                                        shareInfo=gson.fromJson(json.optString("data"),ShareModel.class);
                                        if(shareInfo!=null) {
                                            if(StringUtils.isNotEmpty(UserSession.userInfo.getLogoSmall())){
                                                ImageUtils.preload(ProductDetailWebActivity.this,UserSession.userInfo.getLogoSmall());
                                            }
                                            sendEmptyMessage(1002);
                                        }
                                        break;
                                    // Type "1" opens the address in a web screen via 8011, type
                                    // "2" opens it as a document via 8012, and any other type is
                                    // ignored.
                                    case "goToUrl":
                                        LogUtil.debug(logTag, "GOTOURL" + json.optString("data"));
                                        webModel = gson.fromJson(json.optString("data"),WebModel.class);
                                        if (webModel != null) {
                                            if ("1".equals(webModel.getType())) {
                                                sendEmptyMessage(8011);
                                            }else if ("2".equals(webModel.getType())) {
                                                pendingUrl=url;
                                                sendEmptyMessage(8012);
                                            }
                                        }
                                        break;
                                    // Share data supplied by the page; its icon is preloaded
                                    // before 1000 opens the dialog.
                                    case "nativeWebShare":
                                        webShareInfo=gson.fromJson(json.optString("data"),ShareWebModel.class);
                                        if(webShareInfo!=null){
                                            ImageUtils.preload(ProductDetailWebActivity.this,webShareInfo.getShare_iconLogo());
                                            sendEmptyMessage(1000);
                                        }
                                        break;
                                    // Here data is the title text itself, not JSON.
                                    case "showTitle":
                                        pageTitle=json.optString("data");
                                        LogUtil.debug(logTag,"getTitle"+pageTitle);
                                        sendEmptyMessage(8009);
                                        break;
                                    // Starts the purchase check for the product id in data.
                                    case "checkLogic":
                                        CheckModel mCheckModel= gson.fromJson(json.optString("data"),CheckModel.class);
                                        checkPlaceOrder(mCheckModel.getProductId());
                                        break;
                                    // Only the webview name "bzx" opens the security policy screen
                                    // with the product id; other names do nothing.
                                    case "nativeNext":
                                        WebviewModel webviewModel=gson.fromJson(json.optString("data"),WebviewModel.class);
                                      if(!StringUtils.isEmpty(webviewModel.getWebviewname())&&"bzx".equals(webviewModel.getWebviewname())){
                                            Intent intent = new Intent(ProductDetailWebActivity.this,SecurityPolicyInfoActivity.class);

                                            intent.putExtra("productId",webviewModel.getProductId());

                                            startActivity(intent);
                                        }
                                        break;
                                    // Start and end must each split on '/' into at least three
                                    // parts, for example year/month/day; otherwise no picker
                                    // appears and the page gets no reply. Picking a date posts
                                    // 8001 with the formatted date, cancelling posts 8010 with an
                                    // empty one, and 8000 shows the picker.
                                    case "getNativeDate":
                                        DateModel tipDate = gson.fromJson(json.optString("data"),DateModel.class);
                                        dateParts = tipDate.getStart().split("/");
                                        String[] proParts = tipDate.getEnd().split("/");
                                        if(dateParts.length>=3&&proParts.length>=3) {

                                            timePicker = new TimePickerPopup(ProductDetailWebActivity.this, TimePickerPopup.TimeType.YEAR_MONTH_DAY, dateParts, proParts);
                                            timePicker.setTimeSelectListener(new TimePickerPopup.OnTimeSelectListener() {
                                                @Override
                                                public void onTimeSelect(Date date, String str) {
                                                    if (date != null) {
                                                        selectedDate = formatDate(date);
                                                        sendEmptyMessage(8001);
                                                    }
                                                }
                                            });
                                            timePicker.setCancelListener(new TimePickerPopup.OnCancelListener() {
                                                @Override
                                                public void onCancel() {
                                                    sendEmptyMessage(8010);
                                                }
                                            });
                                            sendEmptyMessage(8000);
                                        }

                                        break;

                                    default:
                                        break;

                                }
                            }else{
                                return true;
                            }
                        }catch (Exception e){
                            // 啥都不做
                            return true;
                        }
                    }else{
                        return true;
                    }
                } else {
                    view.loadUrl(url);
                }

                return true;
            }
        });
        webView.setWebChromeClient(chromeClient);
        // Returning true consumes long presses, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }
    /**
     * Sends the user info and status batch. When the base handler reports no error and the alert
     * title is empty, each reply is matched by its id: 8003 replaces UserSession.userStatus, and
     * 8004 replaces UserSession.userInfo and saves the raw JSON through AppPrefs. A non-empty
     * title shows a result dialog instead, and a JSONException posts message 5.
     */
    private void loadUserInfo() {
        // 获取用户信息
        runInBackground(new ListRequestTask(buildUserInfoRequest(),false){

            @Override
            protected void onEmptyResult() {
                super.onEmptyResult();
            }

            @Override
            protected void onDataLoaded(List<JSONObject> results) {
                try {

                    userResults = CommonUtil.parseResult(results);
                    // A true result means handleErrorCode has already dealt with the error, so
                    // nothing is stored.
                    if(!handleErrorCode(userResults[0])){
                        if(!StringUtils.isEmpty(userResults[1])){

                            String alertTitle = userResults[1];
                            showResultDialog(userResults[2],alertTitle);
                        }else{
                            for (JSONObject jo : results) {
                                // These ids must match those assigned in buildUserInfoRequest.
                                switch (jo.getInt("id")) {
                                    case 8003:{
                                        UserStatusModel userStatus = JsonUtils.fromJson(jo.optString("result"), UserStatusModel.class);
                                        if(userStatus != null) {
                                            UserSession.userStatus = userStatus;
                                        }
                                        break;
                                    }
                                    case 8004:{
                                        String result = jo.optString("result");
                                        UserInfoModel info = JsonUtils.fromJson(result, UserInfoModel.class);
                                        if(info != null) {
                                            UserSession.userInfo = info;
                                            AppPrefs.setUserInfo(ProductDetailWebActivity.this,result);
                                        }
                                        break;
                                    }

                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    sendEmptyMessage(5);
                }
            }
        });
    }

    /**
     * 构建获取用户信息请求串
     */
    private String buildUserInfoRequest() {
        ArrayList<String> idList = new ArrayList<String>(2);
        idList.add("8004");
        idList.add("8003");

        ArrayList<String> methodList = new ArrayList<String>(2);
        methodList.add("user.get_user_info");
        methodList.add("user.get_user_status");

        ArrayList<Map<String, String>> params = new ArrayList<Map<String, String>>(2);
        params.add(new HashMap<String, String>(1));
        params.add(new HashMap<String, String>(4));

        return JsonRpc.buildBatchRequest(idList, methodList, params);
    }
    /**
     * Posts user.risk_level with fixed score, level and empty option values. On success it ignores
     * the reply body and routes by diyRisk's second action: "8" opens card binding, "9" opens
     * trade-password setup, and any other value does nothing.
     */
    private void fetchRiskLevel(){
        HashMap<String,String> map = new HashMap<>(3);
        map.put("score","16");
        map.put("level","1");
        map.put("queOption","");
        String request = JsonRpc.buildRequest("1", "user.risk_level", map);


        runInBackground(new MapRequestTask(request,true) {
            @Override
            protected void onSuccess(Map<?, ?> result) {

                // diyRisk comes from the status-4 detail, since this runs only from that dialog's
                // confirm button.
                if("8".equals(diyRisk.getAction2())){
                    // 跳绑卡页面
                    Intent intent =new Intent(ProductDetailWebActivity.this,BindCardActivity.class);
                    intent.putExtra("pageStyleTag", 2);
                    intent.putExtra("need_refresh", false);
                    startActivity(intent);
                }else if("9".equals(diyRisk.getAction2())){
                    // 跳设置交易密码页面
                    Intent intent =new Intent(ProductDetailWebActivity.this,TradePasswordActivity.class);
                    intent.putExtra("pageStyleTag", 2);
                    intent.putExtra("need_refresh", false);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Closes the activity when the page closes its window, answers file inputs through the photo
     * picker, turns JavaScript alerts into native dialogs and copies page titles into the header.
     */
    class ProductChromeClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {
            finish();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Keeps the callback for onActivityResult; returning true tells the WebView the
            // chooser is handled and the callback will be answered later.
            ProductDetailWebActivity.this.filePathCallback = filePathCallback;
            showPhotoPicker();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // The alert is shown natively and result.cancel() releases the script at once, without
            // waiting for the user to close the dialog.
            showMessageDialog("提示",message);
            result.cancel();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Empty titles, and titles containing "http" such as a raw address shown before the
            // document title arrives, leave the header unchanged.
            if(!StringUtils.isEmpty(title)&&!title.contains("http")){
                updateTitle(title);
            }



        }
    }

    /**
     * compressPath stays empty until the permission grant in showPhotoPicker sets it.
     */
    String cameraPath, compressPath = "";
    /**
     * File Uri given to the camera as its output and later returned to the page on success.
     */
    Uri cameraUri;

    /**
     * Captures into a fixed camera.jpg under the temp upload folder with request code 2. A missing
     * file means its folder may be missing too, so the parents are created; an existing file is
     * deleted so an old photo cannot be returned as the new one.
     */
    private void openCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraPath = android.os.Environment.getExternalStorageDirectory()
                .getPath() + "/sampleapp/upload/temp" + File.separator + "camera.jpg";
        File temp = new File(cameraPath);
        if (!temp.exists()) {// 判断文件夹是否存在,如果不存在就创建一个文件夹
            File fileDir = temp.getParentFile();
            fileDir.mkdirs();// 根据文件的绝对路径创建目录
        }else if(temp.exists()){
            temp.delete();
        }
        cameraUri = Uri.fromFile(temp);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);// 设置相机拍照时照片的输出路径与文件名
        startActivityForResult(captureIntent, 2);
    }

    /**
     * Clears the whole upload folder, including earlier temp photos, then opens an image chooser
     * with request code 3.
     */
    private void openGallery() {
        FileUtil.deleteFiles(new File(android.os.Environment
                .getExternalStorageDirectory().getPath() + "/sampleapp/upload"));
        Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
        intent1.setType("image/*");
        startActivityForResult(Intent.createChooser(intent1, null), 3);
    }

    /**
     * Acts on the messages posted above: 8000 shows the picker, 8001, 8008 and 8010 reply to the
     * page, 8005 and 8007 handle unpaid orders, 8009 sets the title, 8011 and 8012 open links,
     * 8013 branches on the place-order status, and 1000 to 1002 handle sharing.
     */
    @Override
    protected void handleOtherMessage(Message msg) {
        if (msg.what == 8000){
            timePicker.showPicker(webView,80, 0,0,new Date(), false,dateParts);
        }else if (msg.what == 8001){
            // Reply shape: {"responseId":id,"responseData":"{\"date\":\"...\"}"}, so responseData
            // is a JSON string, not a nested object. With no callbackId the empty object {} is
            // still sent.
            JSONObject objc=new JSONObject();
            JSONObject responseDataObjc=new JSONObject();
            LogUtil.debug(logTag,"callBackId"+callbackId);
                    if(callbackId!=null){
                        try {
                            objc.put("responseId", callbackId);
                            responseDataObjc.put("date",selectedDate);
                            objc.put("responseData",responseDataObjc.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            LogUtil.debug(logTag,"objc=="+objc.toString());
                    sendResponseToJs(objc);

        }else if (msg.what == 8010){
            LogUtil.debug(logTag,"发送消息！！！！！！！！！！！！！");
            // Cancel reply: same shape as 8001, but with an empty date.
            JSONObject objc=new JSONObject();
            JSONObject responseDataObjc=new JSONObject();
            if(callbackId!=null){
                try {
                    objc.put("responseId", callbackId);
                    responseDataObjc.put("date","");
                    objc.put("responseData",responseDataObjc.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sendResponseToJs(objc);
        }else if(msg.what==8005){
            // 弹出确认对话框
            final UpdatePidModel pid=(UpdatePidModel)msg.obj;
            if("0".equals(pid.getActionState())){
                // 不操作
            }else if("1".equals(pid.getActionState())){
                // 查看，取消，按钮弹出框
                alertDialog=new CommonConfirmDialog(ProductDetailWebActivity.this,"提示",pid.getContent(),"直接取消","查看订单",
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendMessageWithObject(8006,pid);
                                if(alertDialog!=null){
                                    alertDialog.dismiss();
                                    alertDialog = null;
                                }
                            }
                        }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posting 8007 opens the trade detail screen for the order's
                        // transactionId.
                        sendMessageWithObject(8007,pid);
                        if(alertDialog!=null){
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                    }
                });
                alertDialog.show();
            }else if("2".equals(pid.getActionState())){
                // 有按钮的弹出框
                alertDialog=new CommonConfirmDialog(ProductDetailWebActivity.this,"提示",pid.getContent(),"暂不查看","查看订单",
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();

                            }
                        }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        sendMessageWithObject(8007,pid);
                    }
                });
                alertDialog.show();

            }else if("3".equals(pid.getActionState())){
                // 弹出提示框
                infoDialog=new CommonAlertDialog(ProductDetailWebActivity.this,"",pid.getContent());
                infoDialog.show();
            }
        }else if(msg.what == 8007){
            // 跳转到订单界面
            UpdatePidModel pid=(UpdatePidModel)msg.obj;
            Intent intent=new Intent(ProductDetailWebActivity.this, TradeDetailActivity.class);
            intent.putExtra("transactionId",pid.getTransactionId());
            startActivity(intent);
        }else if(msg.what==8008){
            // "No unpaid order" reply: responseData is an empty string.
            JSONObject objc=new JSONObject();
            LogUtil.debug(logTag,"callBackId123"+callbackId);
            if(callbackId!=null){
                try {
                    objc.put("responseId", callbackId);
                    objc.put("responseData","");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.debug(logTag,"objc123=="+objc.toString());
            sendResponseToJs(objc);

        }else if(msg.what == 8009){
            updateTitle(pageTitle);
        }else if (msg.what == 8011){
            LogUtil.debug(logTag,"mWebModel.getUrl()="+webModel.getUrl());
            Intent intent=new Intent(ProductDetailWebActivity.this,CommonWebActivity.class);
            intent.putExtra("url",webModel.getUrl());
            startActivity(intent);
        }else if(msg.what == 8012) {
            LogUtil.debug(logTag,"走到这里了");
            String name="";
            // The address must contain "&title=" after its first character; the part before it
            // becomes the document address, and with no match nothing opens. The name is the
            // bridge title minus its last five characters, so a 12-character title keeps 7 and a
            // title of five or fewer characters gives an empty name.
            int position=webModel.getUrl().indexOf("&title=");
            if(position>0){
                String url =webModel.getUrl().substring(0,position);//去除掉title
                if(jsMessage.getTitle()!=null&&jsMessage.getTitle().length()>5){
                    name=jsMessage.getTitle().substring(0,jsMessage.getTitle().length()-5);
                }
                DeepLinkParams params = new DeepLinkParams();
                params.parse(Uri.parse(webModel.getUrl()));
                Intent intentPdf=new Intent(ProductDetailWebActivity.this,AccessDataActivity.class);
                intentPdf.putExtra("data_url",url);
                intentPdf.putExtra("data_name",name);
                startActivity(intentPdf);
            }

        }else if(msg.what == 8013){

            // Status "0" means buying is allowed, and runs the same unpaid-order lookup as toBuy.
            if("0".equals(placeOrderCheck.getStatus())){
                //允许购买
                HashMap<String,String> map = new HashMap<>(1);
                map.put("productId",productId);
                String request = JsonRpc.buildRequest("1", "order.find_unpaid_transaction", map);
                showProgressMessage("正在验证购买条件...");
                runInBackground(new MapRequestTask(request,false){

                    @Override
                    protected void onSuccess(Map<?, ?> result) {
                        String jsonStr=result.get("result").toString();
                        orderInfo=JsonUtils.fromJson(jsonStr,UpdatePidModel.class);

                        // 弹出对话框
                        if(orderInfo.getNum().equals("")||Integer.parseInt(orderInfo.getNum())<=0){
                            // 没有订单
                            sendEmptyMessage(8008);
                        }else{
                            sendMessageWithObject(8005,orderInfo);
                        }

                        if(progressDialog!=null&& progressDialog.isShowing()){
                            hideProgressDialog();
                        }
                    }
                    @Override
                    protected void onFailure(Map<?, ?> result) {
                        if(progressDialog!=null&&progressDialog.isShowing()){
                            hideProgressDialog();
                        }
                        super.onFailure(result);
                    }
                });
            }else if("1".equals(placeOrderCheck.getStatus())){
                //风险告知
                riskAlert=JsonUtils.fromJson(placeOrderCheck.getDetail(),RiskRab.class);
                showRiskAlert(riskAlert);


            }else if("2".equals(placeOrderCheck.getStatus())){
                //需要补充资料
                statusTwo=JsonUtils.fromJson(placeOrderCheck.getDetail(),StatusTwoModel.class);
                if(statusTwo!=null){
                    if("1".equals(statusTwo.getAction())){
                        // 去绑卡
                        showDialogWithButtons("提示", statusTwo.getContent(), "取消", "去完善", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtils.dismissDialog();
                                Intent intent=new Intent(ProductDetailWebActivity.this,BindCardActivity.class);
                                intent.putExtra("pageStyleTag", 2);
                                startActivity(intent);
                            }
                        });

                    }else if("2".equals(statusTwo.getAction())){
                        showTextDialog("提示", statusTwo.getContent(), "我知道了");
                    }else if("3".equals(statusTwo.getAction())){
                        showDialogWithButtons("提示", statusTwo.getContent(), "取消", "立即设置", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtils.dismissDialog();
                                Intent intent=new Intent(ProductDetailWebActivity.this,SettingSecurityActivity.class);
                                intent.putExtra("new_regisier_agoactivity", true);
                                startActivity(intent);
                            }
                        });

                    }else if("4".equals(statusTwo.getAction())){
                        showDialogWithButtons("提示", statusTwo.getContent(), "取消", "去绑定", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtils.dismissDialog();
                                Intent intent = new Intent(ProductDetailWebActivity.this, SettingFinancialActivity.class);
                                intent.putExtra("new_regisier_agoactivity", true);
                                startActivity(intent);

                            }
                        });
                    }else if("5".equals(statusTwo.getAction())){
                        showTextDialog("提示", statusTwo.getContent(), "我知道了");
                    }else if("6".equals(statusTwo.getAction())){
                        // 设置交易密码
                        showDialogWithButtons("提示", statusTwo.getContent(), "取消", "去完善", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtils.dismissDialog();
                                Intent intent=new Intent(ProductDetailWebActivity.this,TradePasswordActivity.class);
                                intent.putExtra("pageStyleTag", 2);
                                startActivity(intent);
                            }
                        });

                    }
                }
            }else if("3".equals(placeOrderCheck.getStatus())){
                // 私募确认
                investorInfo=JsonUtils.fromJson(placeOrderCheck.getDetail(),InvestorModel.class);
                if(investorInfo!=null){
                    if("0".equals(investorInfo.getAccreditedInvestorSelf())){
                        Intent intent =new Intent(ProductDetailWebActivity.this, RegistProtocalActivity.class);
                        intent.putExtra("isNeedUpload", 1001);
                        startActivity(intent);
                    }else{
                        if("11".equals(investorInfo.getAccreditedInvestorApplyStatus())){
                            // 审核中
                            showDialogWithButtons("提示", investorInfo.getContent(), "取消", "查看", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 查看详情
                                    DialogUtils.dismissDialog();
                                    Intent intent =new Intent(ProductDetailWebActivity.this, PrivateReviewActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }else{
                            showDialogWithButtons("提示", investorInfo.getContent(), "取消", "查看", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 查看详情
                                    DialogUtils.dismissDialog();
                                    Intent intent =new Intent(ProductDetailWebActivity.this, PrivateIndexActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                }
            }else if("4".equals(placeOrderCheck.getStatus())){
                // 风险测试
                diyRisk=JsonUtils.fromJson(placeOrderCheck.getDetail(),DiyRiskModel.class);
                alertDialog =new CommonConfirmDialog(ProductDetailWebActivity.this, "提示", diyRisk.getContent(), "风险测试", "马上投保", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                        if("7".equals(diyRisk.getAction())){
                            //风险测试
                            Intent intent = new Intent(ProductDetailWebActivity.this, CommonWebActivity.class);
                            if("".equals(AppConfig.riskEvaluationUrl)){
                                intent.putExtra("url", "https://static.app.example/appview/riskevaluation/index.html");
                            }else{
                                intent.putExtra("url",AppConfig.riskEvaluationUrl);
                            }
                            intent.putExtra("title", "风险评测");
                            intent.putExtra("wherefrom","first");
                            startActivity(intent);
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                        fetchRiskLevel();
                    }
                });
                alertDialog.show();
            }else if("5".equals(placeOrderCheck.getStatus())){
                // 专业投资者 type
                typeInfo=JsonUtils.fromJson(placeOrderCheck.getDetail(),TypeModel.class);
                // Status "5": when the type detail failed to parse, the button only closes the
                // dialog.
                showDialogWithButtons("提示", "购买产品前，请先完成认定", "取消", "去认定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissDialog();
                        if (typeInfo!=null){
                            Intent intent =new Intent(ProductDetailWebActivity.this,ProfessionalCenterActivity.class);
                            intent.putExtra("pageType", typeInfo.getType());
                            startActivity(intent);
                        }
                    }
                });
            }
        }else if(msg.what==1002){
            // The third text argument is the content followed directly by the address; the small
            // user logo is preloaded in the bridge handler before this runs.
            String title=shareInfo.getProductName();
            String wbContent=shareInfo.content+shareInfo.getUrl();
            String description=shareInfo.content;
            String otherUrl=shareInfo.getUrl();
            ShareDialog dialog = new ShareDialog(ProductDetailWebActivity.this,
                    otherUrl, "", wbContent, title,description,
                    "分享产品", "", true, UserSession.userInfo.getLogoSmall());
            dialog.show();
        }else if(msg.what == 1001){
            // Reveals the header share button; onViewClicked opens the dialog when it is tapped.
            shareButton.setVisibility(View.VISIBLE);

        }else if(msg.what == 1000){
            ShareDialog dialog = new ShareDialog(ProductDetailWebActivity.this,
                    webShareInfo.getShare_url(), "", webShareInfo.getShare_title(), webShareInfo.getShare_title(),
                    webShareInfo.getShare_content(), "分享产品", "", true,false, webShareInfo.getShare_iconLogo());
            dialog.show();
        }
    }
    /**
     * Wraps objc in a call to ifaBridge._handleMessageFromObjC with the JSON as a single-quoted
     * JavaScript string. For {"a":"b"} the page receives '{\"a\":\"b\"}', which the page side can
     * parse back into the same object.
     */
    protected void sendResponseToJs(JSONObject objc){
        final String json = objc.toString();

        // Backslashes are escaped first, so the backslashes added by the later replacements are
        // not doubled; line separators U+2028 and U+2029 are escaped because they may not appear
        // raw inside a JavaScript string literal.
        final String postMessage = json.replace("\\", "\\\\")
                .replace("\"", "\\\"").replace("'", "\\'").replace("\n", "\\n")
                .replace("\r", "\\r").replace("\f", "\\f").replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        String _handleMessage = "ifaBridge._handleMessageFromObjC(\'"+postMessage+"\')";

        // 执行js代码
        webView.loadUrl("javascript:" + _handleMessage);
    }
    /**
     * The header back panel always finishes without the scheme check used by backListener and
     * onKeyDown; the share button works only after a getNativeShare call has filled
     * shareInfoExtra.
     */
    @Override
    public void onViewClicked(int id) {
        super.onViewClicked(id);
        switch (id) {
            case R.id.common_head_back_panel:
                finish();
                break;
            case R.id.common_head_share:
                // 跳转分享界面
                if(shareInfoExtra!=null){
                    PiwikTracking.trackPurchase("insurtag", "share",null, "", productUrl,null,null);

                    String title=shareInfoExtra.getProductName();
                    String wbContent=shareInfoExtra.content+shareInfoExtra.getUrl();
                    String description=shareInfoExtra.content;
                    ShareDialog dialog = new ShareDialog(ProductDetailWebActivity.this,
                            shareInfoExtra.getUrl(), "", wbContent, title,description,
                            "分享产品", "", true, UserSession.userInfo.getLogoSmall());
                    dialog.show();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Request code 9000 is handed to the permission helper. A camera result is used only on
     * RESULT_OK, while a gallery result is read for any result code. A missing image answers the
     * file input with an empty array, which the page treats as a cancelled selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 9000) {
            permissionHelper.onActivityResult(requestCode, resultCode, intent);

            return;
        }
        Uri imageUri = null;
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The captured photo is added to the gallery using the camera and compression paths
            // before its Uri is returned.
            PhotoPicker.addImageToGallery(this, cameraPath, compressPath);
            imageUri = cameraUri;

        } else if (requestCode == 3) {
            imageUri = PhotoPicker.getImageUriFromIntent(this, intent);
        }
        if (imageUri!=null) {
            try {
                // From Lollipop on the page expects an array of Uris; earlier versions use the
                // single-Uri callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri[] results = new Uri[]{imageUri};
                    filePathCallback.onReceiveValue(results);
                } else {
                    fileCallback.onReceiveValue(imageUri);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri[] results = new Uri[]{};
                filePathCallback.onReceiveValue(results);
            } else {
                fileCallback.onReceiveValue(Uri.parse(""));
            }
        }
    }

    /**
     * initWebView runs first because both syncCookies and loadUrl need the configured WebView, and
     * cookies are synced before the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("保障险产品详情");
        initWebView();
        permissionHelper = new PermissionRequester(this);

        Intent intent = getIntent();
        productUrl= intent.getStringExtra("productweburl");
        fromScheme=getIntent().getBooleanExtra("isscheme",false);
        LogUtil.debug("ProductDetailWebActivity>>>mUrl:",productUrl);
        syncCookies(this, productUrl);
        webView.loadUrl(productUrl);
        // Header back action: when opened from a scheme link it opens MainActivity with auto-login
        // and the product page flag, clears fromScheme and finishes; otherwise it just finishes.
        backListener=new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否是从scheme启动
                if(fromScheme){
                    Intent intent =new Intent();
                    intent.setClass(ProductDetailWebActivity.this, MainActivity.class);
                    intent.putExtra("loginWayFlag","autologin");
                    intent.putExtra("pageFlag","product");
                    startActivity(intent);
                    fromScheme =false;
                    finish();
                }else{
                    finish();
                }

            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Back first closes an open date picker and sends the page an empty date through 8010.
     * Otherwise, when opened from a scheme link, it opens MainActivity the same way as
     * backListener. Any other key, or back in neither case, goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res=true;
        if(keyCode== KeyEvent.KEYCODE_BACK){
            if(timePicker!=null&&timePicker.isShowing()){
                sendEmptyMessage(8010);
                timePicker.dismiss();
                return res;
            }else if(fromScheme){
                // 判断是否是从scheme启动
                Intent intent =new Intent();
                intent.setClass(ProductDetailWebActivity.this, MainActivity.class);
                intent.putExtra("loginWayFlag","autologin");
                intent.putExtra("pageFlag","product");
                startActivity(intent);
                fromScheme =false;
                finish();
                return res;
            }
        }
        res=super.onKeyDown(keyCode,event);
        return  res;
    }


    /**
     * Only the page address is read from the new intent; cookies are not synced again and
     * fromScheme keeps its value.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        productUrl= getIntent().getStringExtra("productweburl");
        webView.loadUrl(productUrl);


    }

    @Override
    protected void onPause() {
        // pauseTimers affects every WebView in the process, so it is undone in onResume.
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.resumeTimers();

        AnalyticsFacade.setChannel("产品详情");
        // User info is reloaded when the stored preference asks for it or the session's profile is
        // not marked complete with "1".
        if(AppPrefs.isNeedUserInfoAndStatus(this) || !"1".equals(UserSession.userInfo.getUserInfoIsComplete())){
            loadUserInfo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
