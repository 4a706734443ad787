/*
 * Base activity that runs all screen-level plumbing for its subclasses: layout loading, loading
 * and progress dialogs, toasts and message dialogs, update prompts, gesture-lock checks and HTTP
 * request tasks. Background work runs as Runnables on one static pool of ten threads. Those tasks
 * never touch views directly; they post integer-coded messages to uiHandler, which does the UI
 * work on the main thread and forwards unknown codes to handleOtherMessage. Lifecycle callbacks
 * keep the resumed and destroyed flags current, and tasks read them to decide whether to post
 * results. Subclasses plug in through empty hooks such as onReload, onViewClicked,
 * onDownloadSuccess and hasLocalData.
 */
package com.elravo.king.framework.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.elravo.ifa.app.standard.IFAApplication;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.UpdateModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.service.ApkDownLoadService;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.GuideActivity;
import com.elravo.ifa.app.standard.ui.SplashActivity;
import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;
import com.elravo.ifa.app.standard.ui.gesture.GestureLockManager;
import com.elravo.ifa.app.standard.ui.gesture.GestureVerifyActivity;
import com.elravo.ifa.app.standard.ui.update.StopForUpdateActivity;
import com.elravo.ifa.app.standard.ui.update.UpdateDialog;
import com.elravo.ifa.app.standard.ui.update.UpdateDialogWithListener;
import com.elravo.king.activity.AppManager;
import com.elravo.king.framework.config.AppConfig;
import com.elravo.king.framework.floatwindow.FloatWindowService;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.network.HttpClient2;
import com.elravo.king.framework.network.ResponseCallback;
import com.elravo.king.framework.callback.DownloadCallback;
import com.elravo.king.framework.util.AppInfo;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.SignatureUtils;
import com.elravo.king.framework.util.StartTimeRecorder;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.LoadingDialog;
import com.elravo.king.framework.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    /**
     * 资源Resources
     */
    protected static Resources appResources;
    /**
     * 布局加载
     */
    protected static LayoutInflater layoutInflater;
    /**
     * 客户端包名
     */
    protected static String appPackage;
    /**
     * 线程池
     */
    protected static ExecutorService threadPool = Executors.newFixedThreadPool(10);
    /**
     * 消息错误提示语
     */
    protected static String errorTag = "Error";
    /**
     * Static flag shared by all download tasks. The constructors and both download callbacks reset
     * it to false, and a failed download posts the network-error message 5 only while it is false.
     */
    public static volatile boolean downloading = false;
    /**
     * 类名
     */
    protected String className;
    /**
     * 布局XML ID
     */
    protected int layoutId;
    /**
     * 阻塞对话框
     */
    protected LoadingDialog loadingDialog;
    /**
     * 非阻塞对话框
     */
    public LoadingDialog progressDialog;
    /**
     * 公用点击监听事件
     */
    public ViewClickListener clickListener;
    protected UpdateDialog updateDialog;//版本更新对话框
    private UpdateDialogWithListener forceUpdateDialog;//接口错误码触发的版本更新对话框
    /**
     * 正在处理的请求数量
     */
    public volatile int pendingRequests = 0;
    /**
     * 当前Activity是否在显示中
     */
    public boolean resumed = true;
    /**
     * Stamped at the end of every onStart; isDoubleClick measures the time since this value.
     */
    protected long lastStartTime;
    /**
     * Activity已经注销
     */
    protected boolean destroyed = false;
    /**
     * Activity需要刷新数据
     */
    protected boolean needRefresh = false;
    /**
     * Activity是否第一次显示了
     */
    protected boolean firstStarted = false;
    /**
     * Not read or written anywhere in this class.
     */
    protected boolean notifiedFlag = false;
    /**
     * 是否下载完成
     */
    protected boolean downloadDone = false;

    /**
     * Subclasses set this to false to skip the gesture-verification launch in onStart.
     */
    protected boolean gestureEnabled = true;

    private boolean returnedFromGesture = false;
    /**
     * 页面名称
     */
    private String currentPage = "星河理财";
    /**
     * 执行handlerMessage
     */
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Guards against messages posted by pool threads after onDestroy has already cleared
            // the queue.
            if (!destroyed) {
                switch (msg.what) {
                    case 1:
                        // Code 1 is used by the request and download tasks. Message 2 removes a
                        // code 1 that is still queued, so a show posted just before a quick hide
                        // does not reopen the dialog afterwards.
                        loadingDialog.show();
                        break;
                    case 2:
                        // Clamps the request count to zero when it has gone negative, for example
                        // when the early-exit and normal-exit paths of a task both lower it.
                        if (pendingRequests <= 0) {
                            pendingRequests = 0;
                        }

                        uiHandler.removeMessages(1);
                        loadingDialog.hide();
                        break;
                    case 3:
                        onMessageReady();
                        break;
                    case 4:
                        onRetry();
                        break;
                    case 5:
                        // Shows the network-failure toast only when the subclass has no cached
                        // data and the message carries no text or the text "ok". MapRequestTask
                        // posts "no" when showError is false. That value becomes the message, so
                        // the toast is skipped and the dialogs stay as they are.
                        boolean hasLocalData = hasLocalData();
                        String message = "ok";
                        try {
                            // The cast sits inside the try, so a non-String obj ends in the catch
                            // and the message stays "ok".
                            if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj)) {
                                message = (String) msg.obj;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!hasLocalData && "ok".equals(message)) {
                            hideLoading();
                            hideProgressDialog();
                            ToastUtils.showToastText(getApplicationContext(),
                                    "网络连接失败，请稍后再试");
                        }
                        break;
                    case 6:
                        try {
                            // Payload is the MessageParams built by showMessageDialog.
                            MessageParams params = (MessageParams) msg.obj;
                            DialogUtils.showMessage(BaseActivity.this, params.title, params.message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 7:
                        // Payload is the DialogParams built by showConfirmDialog, with the button
                        // texts in their natural order.
                        DialogParams dialogParams = (DialogParams) msg.obj;
                        DialogUtils.showConfirm(BaseActivity.this, dialogParams.title, dialogParams.message,
                                dialogParams.positiveText, dialogParams.negativeText, dialogParams.listener);
                        break;
                    case 8:
                        loadingDialog.show();
                        break;
                    case 9:
                        // Same pairing as codes 1 and 2: dropping a queued code 8 keeps a show
                        // that has not run yet from undoing this hide.
                        uiHandler.removeMessages(8);
                        loadingDialog.hide();
                        break;
                    case 10:
                        // A null obj gives a null message. showProgressDialog sends "", which
                        // shows the dialog with empty text.
                        Object msgObj = msg.obj;
                        String msgStr = null;
                        if (msgObj != null) {
                            msgStr = msgObj.toString();
                        }

                        progressDialog.setMessage(msgStr);
                        progressDialog.show();
                        break;
                    case 11:
                        uiHandler.removeMessages(10);
                        progressDialog.hide();
                        break;
                    case 12:
                        TextDialogParams textDialogParams = (TextDialogParams) msg.obj;
                        DialogUtils.showMessageWithTitle(BaseActivity.this, textDialogParams.title,
                                textDialogParams.message, textDialogParams.buttonText);
                        break;
                    case 13:
                        // Codes 13 and 14 carry the target File from FileDownloadTask to the
                        // subclass hooks on the main thread.
                        onDownloadSuccess((File) msg.obj);
                        break;
                    case 14:
                        onDownloadFailed((File) msg.obj);
                        break;
                    case 15:
                        try {
                            // obtainMessage boxes the progress int as an Integer, so it is read
                            // back through toString and parseInt. A failure here is only logged.
                            onDownloadProgress(Integer.parseInt(msg.obj.toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 16:
                        // Posted by checkUpdate. It stores versionCode first. A quiet update
                        // starts the download service, a forced one shows the forced dialog, and
                        // any other update is checked against the stored unforced version before
                        // its dialog is shown.
                        UpdateModel result = (UpdateModel) msg.obj;
                        AppPrefs.setUpdateVersion(BaseActivity.this, result.versionCode);
                        if ("1".equals(result.getIsQuiet())) {
                            //静默下载
                            if (!CommonUtil.isServiceRunning(BaseActivity.this, "com.elravo.ifa.app.standard.service.ApkDownLoadService")) {
                                ApkDownLoadService.start(BaseActivity.this, result);
                            }
                        } else if ("1".equals(result.isForced)) {
                            updateDialog = new UpdateDialog(BaseActivity.this, "有版本更新(" + result.version + ")", result.message,
                                    result.url, true);
                            updateDialog.show();
                        } else {
                            // Non-forced prompt. The dialog appears when no unforced version is
                            // stored, when either value is not a number, or when the new code is
                            // larger. Example: stored "120" and new "121" shows the dialog; new
                            // "120" does not.
                            String updateVersion = AppPrefs.getUnforceUpdateVersion(getApplicationContext());
                            if (!TextUtils.isEmpty(updateVersion)) {
                                try {
                                    int unforceVersionInt = Integer.parseInt(updateVersion);
                                    int versionCode = Integer.parseInt(result.versionCode);

                                    if (versionCode > unforceVersionInt) {
                                        updateDialog = new UpdateDialog(BaseActivity.this, "有版本更新(" + result.version + ")", result.message,
                                                result.url, false, result.versionCode, false);
                                        updateDialog.show();
                                    }
                                } catch (NumberFormatException e) {
                                    updateDialog = new UpdateDialog(BaseActivity.this, "有版本更新(" + result.version + ")", result.message,
                                            result.url, false, result.versionCode, false);
                                    updateDialog.show();
                                }
                            } else {
                                updateDialog = new UpdateDialog(BaseActivity.this, "有版本更新(" + result.version + ")", result.message,
                                        result.url, false, result.versionCode, false);
                                updateDialog.show();
                            }
                        }
                        break;
                    case 17:
                        // Posted by MapRequestTask.onFailure for error code 23306. The forced
                        // variant's button exits the whole app through AppManager; the other
                        // variant's button only finishes this activity.
                        UpdateModel result2 = (UpdateModel) msg.obj;
                        boolean isMust = "1".equals(result2.isForced);
                        AppPrefs.setUpdateVersion(BaseActivity.this, result2.versionCode);

                        if (isMust) {
                            // The click listener reads the forceUpdateDialog field. That field
                            // already holds this dialog, because it is assigned before show is
                            // called.
                            forceUpdateDialog = new UpdateDialogWithListener(BaseActivity.this, "有版本更新(" + result2.version + ")",
                                    result2.message, result2.url, true, new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    forceUpdateDialog.dismiss();
                                    com.elravo.king.activity.AppManager.getInstance().exitApp(BaseActivity.this);
                                }
                            });
                        } else {
                            forceUpdateDialog = new UpdateDialogWithListener(BaseActivity.this, "有版本更新(" + result2.version + ")",
                                    result2.message, result2.url, false, new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    forceUpdateDialog.dismiss();
                                    finish();
                                }
                            });
                        }
                        forceUpdateDialog.show();
                        break;
                    case 18:
                        DialogParams dialogParams2 = (DialogParams) msg.obj;
                        // Example: showDialogWithButtons(t, m, "OK", "Cancel", l) stores
                        // positiveText "Cancel" and negativeText "OK", so this call passes "OK"
                        // and then "Cancel" to showConfirmSwapped.
                        DialogUtils.showConfirmSwapped(BaseActivity.this, dialogParams2.title, dialogParams2.message,
                                dialogParams2.negativeText, dialogParams2.positiveText, dialogParams2.listener);
                        break;
                    case 99990:
                        // Reached from both request tasks when the server code is 99990; the
                        // server message is passed on as the "message" extra.
                        Intent stopForUpdate = new Intent(BaseActivity.this,
                                StopForUpdateActivity.class);
                        stopForUpdate.putExtra("message", (String) msg.obj);
                        BaseActivity.this.startActivity(stopForUpdate);
                        break;
                    default:
                        // Any code not listed above, including subclass-defined ones, reaches the
                        // subclass hook on the main thread.
                        handleOtherMessage(msg);
                        break;
                }
            }
        }
    };

    /**
     * 检测app更新
     *
     */
    private void checkUpdate() {
        // Skipped when an update dialog is already up and on the splash and guide screens. The
        // request sends the version code, "ANDROID", a source of "1" or "2" chosen by release type
        // (left out for other types) and type "2".
        if (AppConfig.checkUpdateEnabled) {
            if (updateDialog != null && updateDialog.isShowing()) {
                return;
            }
            if (this instanceof SplashActivity || this instanceof GuideActivity)
                return;
            HashMap<String, String> params = new HashMap<>(3);
            params.put("version", AppInfo.getVersionCode(this));
            params.put("from", "ANDROID");
            if (com.elravo.ifa.app.standard.AppConfig.releaseType == 1) {
                params.put("source", "1");
            } else if (com.elravo.ifa.app.standard.AppConfig.releaseType == 2) {
                params.put("source", "2");
            }
            params.put("type","2");
            String url = JsonRpc.buildRequest("1", "etc.update_interface", params);
            // The flags turn off the loading dialog and the network-error toast. Server-side
            // errors still pass through the default onFailure because it is not overridden here.
            MapRequestTask mapRequestTask = new MapRequestTask(url, false,false) {
                @Override
                protected void onSuccess(Map<?, ?> map) {
                    // Only a parsed result whose isUpdate is non-empty and not "0" goes on to
                    // message 16, so the dialog decision runs on the main thread.
                    UpdateModel result = JsonUtils.fromJson(map.get("result"),
                            UpdateModel.class);

                    if (result != null && StringUtils.isNotEmpty(result.isUpdate)
                            && !"0".equals(result.isUpdate)) {
                        BaseActivity.this.sendMessageWithObject(16, result);
                    }
                }
            };
            runInBackground(mapRequestTask);
        }
    }

    /**
     * 调用或停止浮标服务
     */
    private void toggleFloatWindow() {
        // Debug builds start the floating window service; other builds stop it, in case an earlier
        // run left it going.
        if (AppConfig.debugMode) {
            startService(new Intent(this, FloatWindowService.class));
        } else {
            stopService(new Intent(this, FloatWindowService.class));
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Clears each session field in memory together with its stored preference. It then
        // finishes the activities tracked by AppManager before starting the login screen.
        UserSession.isLoggedIn = false;
        AppPrefs.setLoginPhone(this, "");
        UserSession.sessionId = "";
        AppPrefs.setSd(this, "");
        UserSession.userInfo = new UserInfoModel();
        AppPrefs.setUserInfo(this, "");
        UserSession.loginTime = 0L;
        Intent intent = new Intent(this, LoginIndexActivity.class);
        AppManager.getInstance().finishAll();
        startActivity(intent);
    }

    /**
     * 显示progressDialog
     */
    public void showProgressDialog() {
        // Sends empty text; use showProgressMessage to show the dialog with a message.
        sendMessageWithObject(10, "");
    }

    /**
     * 隐藏ProgressDialog
     */
    public void hideProgressDialog() {
        sendEmptyMessage(11);
    }

    /**
     * Codes 8 and 9 drive the same loadingDialog as codes 1 and 2; they differ only in which
     * queued show each hide cancels.
     */
    protected void showLoading() {
        sendEmptyMessage(8);
    }

    public void hideLoading() {
        sendEmptyMessage(9);
    }

    /**
     * 重试
     */
    protected void onRetry() {
    }

    /**
     * 创建MapRequestTask
     *
     * @param url           URL
     * @param callback      ResponseCallback
     */
    public MapRequestTask createRequest(String url, final ResponseCallback callback) {
        // The task is built with the loading dialog off and error display on. Its default failure
        // handling (toast, dialog, relogin) runs first and then the callback's. The task is
        // returned unstarted; pass it to runInBackground.
        final MapRequestTask mapRequestTask = new MapRequestTask(url, false) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                callback.onSuccess(map);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                super.onFailure(map);
                callback.onFailure(map);
            }
        };
        return mapRequestTask;
    }

    /**
     * 创建MapRequestTask
     *
     * @param url           url
     * @param showLoading   是否显示Loading对话框
     * @param showError     是否显示错误信息
     * @param callback      ResponseCallback
     */
    public MapRequestTask createRequestWithFlags(String url, boolean showLoading,
                                                 final boolean showError, final ResponseCallback callback) {
        // The default failure handling runs only when callback.onFailure returns true and
        // showError is set, so a callback that returns false silences it. showError is not passed
        // to the constructor, so network-level failures still follow the constructor default.
        final MapRequestTask mapRequestTask = new MapRequestTask(url, showLoading) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                callback.onSuccess(map);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                if (callback.onFailure(map) && showError) {
                    super.onFailure(map);
                }
            }
        };
        return mapRequestTask;
    }

    /**
     * 发送信息到Handler
     *
     * @param what      消息类型
     * @param delay     延迟时长
     */
    public final void sendDelayedMessage(int what, long delay) {
        // The message carries no obj, so it only suits codes that need no payload.
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(what), delay);
    }

    public final void sendMessageWithObject(int what, Object obj) {
        // Safe to call from any thread; the work runs later on the handler's thread.
        uiHandler.sendMessage(uiHandler.obtainMessage(what, obj));
    }

    /**
     * Receives codes that uiHandler does not handle itself, on the main thread, and only while the
     * activity is not destroyed.
     */
    protected void handleOtherMessage(Message msg) {

    }

    protected void onDownloadSuccess(File newFile) {

    }

    /**
     * 后台运行线程
     *
     * @param runnable  Runnable
     */
    public void runInBackground(Runnable runnable) {
        // Tasks run on the shared static pool and can outlive this activity, which is why they
        // check resumed before posting.
        threadPool.execute(runnable);
    }

    protected void showToast(String message, int duration) {
        ToastUtils.showToastTextWithDuration(getApplicationContext(), message, duration);
    }

    /**
     * 文本类型对话框
     *
     * @param title         标题
     * @param message       信息
     * @param buttonText    按钮文字
     */
    public void showTextDialog(String title, String message, String buttonText) {
        // Going through the handler lets pool threads ask for dialogs without touching views.
        sendMessageWithObject(12, new TextDialogParams(title, message, buttonText));
    }

    /**
     * 带确认与取消按钮的对话框
     *
     * @param title             标题
     * @param message           信息
     * @param positiveText      确定按钮文字
     * @param negativeText      取消按钮文字
     * @param listener          按钮点击监听
     */
    public void showConfirmDialog(String title, String message, String positiveText, String negativeText,
                                  View.OnClickListener listener) {
        // Code 7 keeps the button texts in the order given.
        sendMessageWithObject(7,
                new DialogParams(title, message, positiveText, negativeText, listener));
    }

    protected void onDownloadFailed(File file) {
    }

    /**
     * 信息类型对话框
     *
     * @param title     标题
     * @param message   信息
     */
    public void showMessageDialog(String title, String message) {
        // Code 6; DialogUtils.showMessage does the display on the main thread.
        sendMessageWithObject(6, new MessageParams(title, message));
    }

    /**
     * 带按钮的对话框
     *
     * @param title             标题
     * @param message           信息
     * @param positiveText      确定按钮文字
     * @param negativeText      取消按钮文字
     * @param listener          按钮点击监听
     */
    public void showDialogWithButtons(String title, String message, String positiveText, String negativeText,
                                      View.OnClickListener listener) {
        // 两个按钮文字在参数对象中互换存放，处理消息时再换回
        sendMessageWithObject(18,
                new DialogParams(title, message, negativeText, positiveText, listener));
    }

    /**
     * 点击事件 具体在UI中实现
     * @param id
     */
    public void onViewClicked(int id) {

    }

    /**
     * 设置当前页面名称
     *
     * @param name
     */
    protected void setPageName(String name) {
        // Also replaces the name sent to AnalyticsFacade at the next onResume and onPause, so
        // calling it before onResume makes the first page start use it.
        currentPage = name;
        PiwikTracking.trackScreen(this, name);
    }

    /**
     * 信息类型对话框 弹出类型
     *
     * @param tag
     * @param message
     */
    public void showResultDialog(String tag, String message) {
        // "$$" in the message becomes a line break. Tag "0" or "1" shows a toast, "2" a dialog,
        // and any other tag shows nothing. Example: tag "2" with "a$$b" opens a two-line dialog.
        if (!TextUtils.isEmpty(message) && message.contains("$$")) {
            message = message.replace("$$", "\n");
        }
        if ("0".equals(tag) || "1".equals(tag)) {
            showShortToast(message);
        } else if ("2".equals(tag)) {
            showMessageDialog("提示", message);
        }
    }

    /**
     * 下载文件回调
     *
     * @param progress  进度
     */
    public void onDownloadProgress(int progress) {

    }

    protected void showProgressMessage(String message) {
        // Same code 10 as showProgressDialog, but it carries the text to show.
        sendMessageWithObject(10, message);
    }

    protected void initLayout() {
        LogUtil.logInfo("BasePublic", "Class Name " + getClass().getSimpleName());
        className = getClass().getSimpleName();
        // The layout name is the lower-cased simple class name, e.g. LoginIndexActivity uses
        // layout "loginindexactivity". When no such layout exists, getIdentifier returns 0 and the
        // setContentView failure that follows is caught and logged.
        this.layoutId = appResources.getIdentifier(className.toLowerCase(Locale.ENGLISH), "layout", appPackage);
        try {
            this.setContentView(this.layoutId);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logInfo("BasePublic", "No Layout Resource!");
        }
    }

    /**
     * 短吐司
     *
     * @param content   内容
     */
    public void showShortToast(String content) {
        // Uses the application context, so the toast does not hold on to this activity.
        ToastUtils.showToastText(getApplicationContext(), content);
    }

    /**
     * 重新加载
     */
    protected void onReload() {
    }

    public final void sendEmptyMessage(int what) {
        // Like sendDelayedMessage with no delay; the message has no obj.
        uiHandler.sendMessage(uiHandler.obtainMessage(what));
    }

    /**
     * 处理错误
     *
     * @param code  错误代码
     * @return 是否为需要重新登录的错误代码
     */
    public boolean handleErrorCode(String code) {
        // Codes 11135 and 11100 mean the session is no longer valid: they toast, log out and
        // return true. MapRequestTask.onFailure checks this first and skips its own message
        // handling when it returns true.
        if ("11135".equals(code) || "11100".equals(code)) {
            showShortToast("请重新登录");
            logout();
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Balances the addActivity in onCreate so AppManager stops tracking this activity.
        AppManager.getInstance().removeActivity(this);
    }

    public final void removeMessages(int what) {
        uiHandler.removeMessages(what);
    }

    /**
     * 消息准备好时调用
     */
    protected void onMessageReady() {

    }

    @Override
    public Resources getResources() {

        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * 绑定监听事件到指定的View
     *
     * @param viewId
     */
    public void bindClickListener(int viewId) {
        // The listener is created lazily. A view id missing from the layout makes findViewById
        // return null, and the resulting exception is caught, so that view simply gets no
        // listener.
        if (this.clickListener == null)
            this.clickListener = new ViewClickListener();
        try {
            this.findViewById(viewId).setOnClickListener(this.clickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 is the request code used in onStart for GestureVerifyActivity. The flag is cleared
        // again in onResume, so it never carries over to a later start.
        if (requestCode == 999) {
            //手势校验返回
            returnedFromGesture = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: static resources are set before initLayout needs them, the dialogs
        // are built after the content view, and the debugger and signature checks run before the
        // float window toggle.
        super.onCreate(savedInstanceState);

        LogUtil.debug("Trace--", "onCreate:" + this.getClass().getName());
        LogUtil.logInfo("BasePublic31", "baseonCreate ");
        this.clickListener = new ViewClickListener();
        if (appResources == null) {
            appResources = this.getResources();
            layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appPackage = this.getPackageName();
        }
        // Registers this activity so AppManager can finish or exit all screens; finish removes it
        // again.
        AppManager.getInstance().addActivity(this);
        this.initLayout();
        this.loadingDialog = DialogUtils.createNewProgressDialog((Context) this);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        this.loadingDialog.setCancelable(false);
        this.progressDialog = DialogUtils.createProgressDialog(this, "", true, null);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // Both dialogs are created up front and hidden at once. They appear only when code 1, 8 or
        // 10 arrives.
        loadingDialog.hide();
        progressDialog.hide();
        // With anti-debug on in a non-debug build, an attached debugger finishes the activity and
        // skips the rest of onCreate's checks.
        if (AppConfig.antiDebugEnabled && !AppConfig.debugMode && Debug.isDebuggerConnected()) {
            this.finish();
        } else {
            if (AppConfig.checkSignatureEnabled && !AppConfig.debugMode) {
                String hash = SignatureUtils.getAppSignatureHash(this);
                // The app's signing hash is compared with a fixed value. A null hash passes,
                // because the mismatch needs a non-null value.
                if ((hash != null && !"ee64aa75ad2ff7d567351e684ba4454d".equals(hash))) {
                    this.finish();
                    return;
                }
            }
            // Settings.canDrawOverlays exists only from API 23, so older versions toggle the float
            // window without checking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Check if we already have permission to draw over other apps
                if (Settings.canDrawOverlays(this)) {
                    toggleFloatWindow();
                }
            } else {
                toggleFloatWindow();
            }
        }

    }

    @Override
    protected void onDestroy() {
        LogUtil.logInfo("BasePublic", "onDestroy " + className);
        // Marking destroyed first makes the handler ignore anything still arriving. The dialogs
        // are dismissed before being nulled so their windows close with the activity.
        destroyed = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        resumed = false;
        // Removes all queued messages and runnables; messages posted afterwards by pool threads
        // are caught by the destroyed guard.
        uiHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press within 500 ms of the last onStart is consumed. Example: onStart at t
            // and back at t+300 ms is ignored; back at t+600 ms goes to the normal handling.
            if (isDoubleClick()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFacade.onPause(this);
        AnalyticsFacade.onPageEnd(currentPage);
        // Stores a time on pause; StartTimeRecorder is not read in this class.
        StartTimeRecorder.recordStartTime();//记录时间
        resumed = false;
        LogUtil.logInfo("BasePublic", "onPause " + className);
    }



    @Override
    protected void onRestart() {
        LogUtil.logInfo("BasePublic31", "baseonRestart ");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Clears the per-visit flags, then checks for updates unless this is
        // StopForUpdateActivity, which would otherwise prompt again on the blocking screen.
        super.onResume();
        AnalyticsFacade.onResume(this);
        AnalyticsFacade.onPageStart(currentPage);
        resumed = true;
        returnedFromGesture = false;
        downloadDone = false;
        LogUtil.logInfo("BasePublic", "onResume " + className);
        LogUtil.logInfo("BasePublic31", "baseonResume ");
        if (!this.getClass().getSimpleName().equals("StopForUpdateActivity")) {
            checkUpdate();
        }
    }

    @Override
    protected void onStart() {
        LogUtil.logInfo("BasePublic31", "baseonCtart ");
        //核对手势
        super.onStart();
        // Verification is considered only when both a login phone and the matching gesture
        // preference are stored. It launches only if all six gesture conditions also hold, and the
        // lock manager is unlocked right after the launch.
        if (AppPrefs.hasLoginPhone(getApplicationContext())
                && AppPrefs.hasGpForPhone(getApplicationContext())) {
            //手势控制
            if (gestureEnabled
                    && !this.getClass().getSimpleName().equals("StopForUpdateActivity")
                    && AppConfig.gestureLockEnabled
                    && GestureLockManager.isLocked()
                    && !returnedFromGesture
                    && GestureLockManager.isTimedOut()) {
                Intent verify = new Intent(this, GestureVerifyActivity.class);
                verify.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(verify, 999);
                GestureLockManager.unlock();
            }
        }
        // Paired with release in onStop, so each visible activity holds the lock manager between
        // its start and stop.
        GestureLockManager.acquire();

        if (returnedFromGesture) {
            // 如果是从手势页面返回
            returnedFromGesture = false;
        }
        resumed = true;
        LogUtil.logInfo("BasePublic", "onStart " + className);
        // The first onStart always calls onReload. Later ones call it only when needRefresh is
        // true, e.g. returning from another screen reloads only if a subclass set the flag.
        if (!firstStarted) {
            onReload();
            firstStarted = true;
        } else if (needRefresh) {
            onReload();
        }
        // Recorded after onReload so the back-key debounce counts from the end of start work.
        lastStartTime = System.currentTimeMillis();
        downloadDone = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        // Counterpart of acquire in onStart.
        GestureLockManager.release();
        LogUtil.logInfo("BasePublic", "onStop " + className);
    }

    /**
     * 判断本地是否有数据缓存
     */
    protected boolean hasLocalData() {
        // Defaults to false, so the code 5 toast shows unless a subclass reports cached data.
        return false;
    }

    /**
     * 点击事件 具体在UI中实现
     * @param v
     */
    public void treatClickEvent(View v) {

    }

    public Handler getUiHandler() {
        return this.uiHandler;
    }

    /**
     * 判断距上次onStart是否不足500ms
     */
    protected boolean isDoubleClick() {
        // Despite the name, it measures time since the last onStart, not between two clicks.
        return System.currentTimeMillis() - lastStartTime < 500L;
    }

    /**
     * Shared by all views bound through bindClickListener. It passes the id and then the view to
     * the two subclass hooks, in that order.
     */
    private class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            onViewClicked(id);
            treatClickEvent(v);
        }

    }

    /**
     * Carries confirm-dialog arguments through Message.obj for codes 7 and 18.
     */
    public class DialogParams {

        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public View.OnClickListener listener;

        public DialogParams(String title, String message, String positiveText, String negativeText,
                            View.OnClickListener listener) {
            this.title = title;
            this.message = message;
            this.positiveText = positiveText;
            this.negativeText = negativeText;
            this.listener = listener;
        }

    }

    /**
     * Carries title, message and button text for code 12.
     */
    public class TextDialogParams {

        public String title;
        public String message;
        public String buttonText;

        public TextDialogParams(String title, String message, String buttonText) {
            this.title = title;
            this.message = message;
            this.buttonText = buttonText;
        }
    }

    /**
     * Carries title and message for code 6.
     */
    public class MessageParams {

        public String title;
        public String message;

        public MessageParams(String title, String message) {
            this.title = title;
            this.message = message;
        }

    }

    /**
     * 文件下载线程
     */
    public class FileDownloadTask implements Runnable {

        /**
         * Both flags default to true when the two-argument constructor is used.
         */
        private boolean showLoading = true;
        private boolean showErrorToast = true;
        private File targetFile;
        private String url;

        public FileDownloadTask(File file, String url) {
            super();
            this.targetFile = file;
            this.url = url;
            // Each new task resets the shared downloading flag, whatever other download tasks are
            // doing.
            downloading = false;
        }

        public FileDownloadTask(File file, String url, boolean showLoading, boolean showErrorToast) {
            super();
            this.targetFile = file;
            this.url = url;
            this.showLoading = showLoading;
            this.showErrorToast = showErrorToast;
            downloading = false;
        }

        @Override
        public void run() {
            // If the activity is not resumed when the task starts, nothing is downloaded and no
            // message is posted.
            if (resumed) {
                if (showLoading) {
                    sendEmptyMessage(1);
                }
                // 30 * 1000 gives 30000; it and 3 are passed straight to HttpClient2.download.
                HttpClient2.download(targetFile, url, 30 * 1000, 3, new DownloadCallback() {

                    @Override
                    public void onSuccess(int statusCode) {
                        // The File reaches onDownloadSuccess only if the activity is still
                        // resumed. The flag reset and loading hide happen either way.
                        if (resumed) {
                            downloadDone = true;
                            sendMessageWithObject(13, targetFile);
                        }
                        downloading = false;
                        if (showLoading) {
                            sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void onFailure(int state, int httpCode, String errorMsg) {
                        if (resumed) {
                            // The failure hook and optional toast are skipped when the activity
                            // went to the background during the download.
                            sendMessageWithObject(14, targetFile);
                            if (showErrorToast) {
                                if (!downloading) {
                                    sendEmptyMessage(5);
                                }
                            }
                        }
                        downloading = false;
                        if (showLoading) {
                            sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void onProgress(int state, long currentData, long totalData, int progress) {
                        // Progress is posted on every callback whatever the resumed state; after
                        // destroy the handler drops it.
                        if (uiHandler != null) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(15, progress));
                        }
                    }

                });
            }
        }

    }

    /**
     * Posts requestUrl to the captured base URL and expects a JSON array. The element with id
     * 99999 updates the session, the others go to onDataLoaded. That hook runs on the pool thread,
     * so overrides must post to uiHandler for UI work.
     */
    public class ListRequestTask implements Runnable {

        private String requestUrl = null;
        private boolean showLoading = true;
        private boolean showError = true;
        private String apiBaseUrl;

        public ListRequestTask(String url, boolean showLoading) {
            this(url, showLoading, true);
        }

        public ListRequestTask(String url, boolean showLoading, boolean showError) {
            super();
            this.showLoading = showLoading;
            this.showError = showError;
            this.requestUrl = url;
            // The base URL is read once here, so later changes to AppConfig.apiBaseUrl do not
            // affect a task that already exists.
            this.apiBaseUrl = com.elravo.ifa.app.standard.AppConfig.apiBaseUrl;
        }

        /**
         * Called only when the filtered list is empty and the activity is resumed; it toasts if
         * allowed and hides the loading dialog.
         */
        protected void onEmptyResult() {
            if (showError) {
                sendEmptyMessage(5);
            }
            sendEmptyMessage(2);
        }

        protected void onDataLoaded(List<JSONObject> result) {

        }

        @Override
        public void run() {
            if (showLoading) {
                sendEmptyMessage(1);
            }
            pendingRequests++;
            String res = "";
            try {
                // The third argument is always empty; all request data travels in requestUrl.
                res = HttpClient2.post(apiBaseUrl, requestUrl, "");
            } catch (Exception e) {
                LogUtil.printLine("Exception:" + e.getMessage());
                // The exception path lowers the count itself and returns early, skipping the
                // shared cleanup at the end.
                pendingRequests--;
                if (resumed) {
                    if (showError) {
                        sendEmptyMessage(5);
                    }
                }
                sendEmptyMessage(2);
                return;
            }

            if (res == null) {
                if (resumed && showError) {
                    sendEmptyMessage(5);
                }
                sendEmptyMessage(2);
                pendingRequests--;
            } else {
                if (res.startsWith("[") && res.endsWith("]")) {
                    try {
                        // Example: [{"id":"1"},{"id":"99999","result":"abc"}] gives a one-item
                        // list and session id "abc". If several elements have id 99999, the last
                        // one wins.
                        JSONArray array = new JSONArray(res);
                        // 保留最后一个id为99999的元素，其余元素加入结果列表
                        JSONObject sessionEntry = null;
                        List<JSONObject> list = new ArrayList<JSONObject>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = (JSONObject) array.get(i);
                            // An element with no "id" makes get throw JSONException, which ends in
                            // the catch below as a general failure.
                            if (!"99999".equalsIgnoreCase(item.get("id").toString())) {
                                list.add(item);
                            } else {
                                sessionEntry = item;
                            }
                        }
                        // A three-value result whose first entry is "99990" stops processing:
                        // dialogs are hidden and values[1] is passed to the stop-for-update
                        // screen.
                        String[] values = CommonUtil.parseResult(list);
                        if (values != null && values.length == 3 && StringUtils.isNotEmpty(values[0])
                                && values[0].equals("99990")) {
                            sendEmptyMessage(2);
                            sendEmptyMessage(11);
                            sendMessageWithObject(99990, values[1]);
                            pendingRequests--;
                            return;
                        }
                        if (sessionEntry != null) {
                            Object obj = JsonUtils.toMap(sessionEntry.toString()).get("result");
                            if (obj != null) {
                                // The stored session id is written only when it changes, but the
                                // in-memory copy is set every time.
                                if (!obj.toString().equals(UserSession.sessionId)) {
                                    AppPrefs.setSd(getApplicationContext(), obj.toString());
                                }
                                UserSession.sessionId = obj.toString();
                            }
                        }
                        if (list.size() == 0) {
                            if (resumed) {
                                onEmptyResult();
                            }
                        } else {
                            // Runs on the pool thread, after the session id has been updated.
                            onDataLoaded(list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (resumed) {
                            if (showError) {
                                sendEmptyMessage(5);
                            }
                        }
                        sendEmptyMessage(2);
                    }

                } else {
                    if (resumed && showError) {
                        sendEmptyMessage(5);
                    }
                    sendEmptyMessage(2);
                }

                // Second hide for the loading dialog after the branch-specific one.
                if (showLoading) {
                    sendEmptyMessage(2);
                }
                pendingRequests--;
            }
        }

    }

    /**
     * 以map 的模式获取 请求结果，主要处理请求方式
     */
    public class MapRequestTask implements Runnable {

        private String requestUrl = null;
        private boolean showLoading = true;
        private boolean showError = true;
        private String apiBaseUrl;

        public MapRequestTask(String url) {
            // The one-argument form shows both the loading dialog and network errors.
            this(url, true, true);
        }

        public MapRequestTask(String url, boolean showLoading) {
            this(url, showLoading, true);
        }

        public MapRequestTask(String url, boolean showLoading, boolean showError) {
            super();
            this.showLoading = showLoading;
            this.showError = showError;
            this.requestUrl = url;
            this.apiBaseUrl = com.elravo.ifa.app.standard.AppConfig.apiBaseUrl;
        }

        /**
         * 请求结果正确则返回
         *
         * @param response Map<?, ?>
         */
        protected void onSuccess(Map<?, ?> response) {

        }

        /**
         * 请求结果错误则返回
         *
         * @param response Map<?, ?>
         */
        protected void onFailure(Map<?, ?> response) {
            // The "error" entry is parsed as a JSON string. Parsing stops at the first missing
            // key, so the later fields keep their defaults. Example: {"message":"x","code":"1"}
            // with no data gives message "x", code "1" and type "", which ends in a toast of "x".
            hideProgressDialog();

            String messageCode = (String) response.get("error");
            String code = "";
            String message = "服务器数据异常";
            String type = "";
            String detail = "";
            try {
                // A missing error entry is parsed as "{}", so getString throws at once and the
                // default message is toasted with an empty code.
                JSONObject json = new JSONObject(messageCode != null ? messageCode : "{}");
                message = json.getString("message");
                code = json.getString("code");
                String data = json.getString("data");
                JSONObject dataJson = new JSONObject(data);
                type = dataJson.getString("type");
                detail = dataJson.getString("detail");

                // The analytics event is sent only when every field parsed.
                AnalyticsFacade.onEventWithValue(IFAApplication.getAppContext(),
                        "TECH_networkResponse", "onFailure:" + code);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            sendEmptyMessage(2);
            // Relogin codes come first; when one matches, no other message is shown.
            if (!handleErrorCode(code)) {
                if ("99990".equals(code)) {
                    sendEmptyMessage(2);
                    sendEmptyMessage(11);
                    sendMessageWithObject(99990, message);
                } else {
                    // Code 23306 with type "4" and a non-empty detail is read as an update
                    // description and routed to message 17. It is skipped when a force-update
                    // dialog is already showing.
                    if ("23306".equals(code) && "4".equals(type) && !"".equals(detail)) {
                        if (forceUpdateDialog != null && forceUpdateDialog.isShowing()) {
                            return;
                        }
                        UpdateModel result = JsonUtils.fromJson(detail,
                                UpdateModel.class);

                        if (result != null
                                && !"0".equals(result.getIsUpdate())) {
                            LogUtil.debug("update", "isUpdate" + result.isUpdate);
                            sendMessageWithObject(17, result);
                            return;
                        }
                    }
                    if (!TextUtils.isEmpty(message) && message.contains("$$")) {
                        message = message.replace("$$", "\n");
                    }
                    // Only type "2" opens a dialog; every other type, including an empty one,
                    // shows a toast.
                    if ("0".equals(type) || "1".equals(type)) {
                        showShortToast(message);
                    } else if ("2".equals(type)) {
                        showMessageDialog("提示",message);
                    } else {
                        showShortToast(message);
                    }
                }
            }

        }

        @Override
        public void run() {
            if (showLoading) {
                sendEmptyMessage(1);
            }
            pendingRequests++;
            String res = "";
            try {
                res = HttpClient2.post(apiBaseUrl, requestUrl, "");
            } catch (Exception e) {
                LogUtil.printLine("IOException:" + e.getMessage());
                pendingRequests--;
                // With showError off it still posts code 5, but with "no", which the handler
                // treats as "show nothing".
                if (resumed && showError) {
                    sendEmptyMessage(5);
                } else if (resumed) {
                    sendMessageWithObject(5, "no");
                }
                sendEmptyMessage(2);
                return;
            }

            if (res == null) {
                if (resumed && showError) {
                    sendEmptyMessage(5);
                }
                sendEmptyMessage(2);
                pendingRequests--;
            } else {
                if (res.startsWith("{") && res.endsWith("}")) {
                    // Object responses go straight to the hooks. Exceptions thrown by subclass
                    // hooks here are not caught by this method.
                    Map<?, ?> map = JsonUtils.toMap(res);
                    if (map.get("result") != null) {
                        AnalyticsFacade.onEventWithValue(IFAApplication.getAppContext(),
                                "TECH_networkResponse", "onSuccess{");
                        onSuccess(map);
                    } else {
                        onFailure(map);
                    }
                } else if (res.startsWith("[") && res.endsWith("]")) {
                    try {
                        JSONArray array = new JSONArray(res);
                        // Only two-element arrays are accepted; any other length throws and is
                        // handled by the catch as a network error.
                        if (array.length() == 2) {
                            JSONObject sessionEntry = (JSONObject) array.get(0);
                            JSONObject resultEntry = (JSONObject) array.get(1);
                            // If the first element is not id 99999, the pair is swapped without
                            // checking the second, so sessionEntry is treated as the session element.
                            if (!"99999".equalsIgnoreCase(sessionEntry.get("id").toString())) {
                                JSONObject temp = sessionEntry;
                                sessionEntry = resultEntry;
                                resultEntry = temp;
                            }
                            // The session id is updated before the result is handed to onSuccess
                            // or onFailure.
                            Object obj = JsonUtils.toMap(sessionEntry.toString()).get("result");
                            if (obj != null) {
                                if (!obj.toString().equals(UserSession.sessionId)) {
                                    AppPrefs.setSd(getApplicationContext(), obj.toString());
                                }
                                UserSession.sessionId = obj.toString();
                            }
                            Map<?, ?> map = JsonUtils.toMap(resultEntry.toString());
                            if (map.get("result") != null) {
                                AnalyticsFacade.onEventWithValue(IFAApplication.getAppContext(),
                                        "TECH_networkResponse", "onSuccess[");
                                onSuccess(map);
                            } else {
                                onFailure(map);
                            }
                        } else {
                            throw new IllegalStateException("json array data is wrong.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (resumed) {
                            if (showError) {
                                sendEmptyMessage(5);
                            }
                        }
                    }
                } else {
                    // A response that is neither an object nor an array counts as a network error.
                    if (resumed && showError) {
                        sendEmptyMessage(5);
                    }
                }

                if (showLoading) {
                    sendEmptyMessage(2);
                }
                // The count is lowered once for every path that reaches here; the exception path
                // above does its own decrement.
                pendingRequests--;
            }
        }

    }

}
