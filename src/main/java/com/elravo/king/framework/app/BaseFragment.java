/*
 * Runs a fragment's background work on a shared pool of ten threads and sends every UI effect back
 * through one Handler, keyed by integer message codes. For example, 1 and 2 show and hide the
 * progress dialog, 5 gives the network-failure toast, 13 and 18 open update dialogs, and 99990
 * opens StopForUpdateActivity; any other code goes to onMessage. JsonRequestTask and
 * MapRequestTask post a JSON-RPC string to AppConfig.apiBaseUrl. From array replies they take the
 * id "99999" entry to refresh UserSession.sessionId, then pass the rest to the onResult or onError
 * hooks. The lifecycle callbacks keep the visible flag that gates error messages and downloads.
 * The dialogs the handler uses are only created in onActivityCreated, and onDestroy drops all
 * queued messages. onResume checks for a festival image once per day for each login phone.
 */
package com.elravo.king.framework.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.UpdateModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.WealthFestvialModel;
import com.elravo.ifa.app.standard.service.ApkDownLoadService;
import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;
import com.elravo.ifa.app.standard.ui.update.StopForUpdateActivity;
import com.elravo.ifa.app.standard.ui.update.UpdateDialog;
import com.elravo.ifa.app.standard.ui.update.UpdateDialogWithListener;
import com.elravo.king.activity.AppManager;
import com.elravo.king.framework.callback.DownloadCallback;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.network.HttpClient2;
import com.elravo.king.framework.util.AppInfo;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.FestivalDialog;
import com.elravo.king.framework.widget.LoadingDialog;
import com.elravo.king.framework.widget.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment{
	/**
	 * Static, so every BaseFragment shares it; execute() submits here, at most ten tasks run at
	 * once and later ones wait in the queue.
	 */
	protected static ExecutorService threadPool = Executors.newFixedThreadPool(10);
	/**
	 * Both FileDownloadTask constructors and both download callbacks set this back to false;
	 * nothing in this class sets it to true.
	 */
	public static volatile boolean isDownloading = false;

	/**
	 * checkUpdate returns early while this dialog is showing, so repeated checks don't stack
	 * update dialogs.
	 */
	protected UpdateDialog versionDialog;
	/**
	 * Built by message 18; onError won't post another 18 while this one is showing.
	 */
	private UpdateDialogWithListener versionDialogWithListener;
    protected FestivalDialog festivalDialog;
    protected LoadingDialog messageDialog;
    protected LoadingDialog progressDialog;

    protected boolean destroyed = false;

	/**
	 * Raised at the start of each request task run and lowered on each of its exit paths; handler
	 * code 2 resets it to zero if it has reached zero or below.
	 */
	protected volatile int pendingRequests = 0;

	/**
	 * True from onStart/onResume until onPause/onStop; the tasks check it before showing error
	 * toasts or handing over downloaded files.
	 */
	protected boolean visible = true;

	protected boolean hasLoaded = false;
	/**
	 * Set to true by a successful download while visible; nothing here sets it back to false.
	 */
	protected boolean imageReady = false;
    
	/**
	 * The festival fields are filled by the checkWealthFestival result. Message 17 reads imageUri
	 * from here rather than from the message, so they must be set before 17 is posted.
	 */
	File imageFile;

	WealthFestvialModel festivalModel;
	String imageFileName, imageUri;

    /**
     * When false, onResume skips the daily festival check; it is changed only through
     * setCanCheckWealth.
     */
    private Boolean canCheckWealth = true;

    /**
     * Built with no Looper argument, so the Handler binds to the looper of the thread that creates
     * the fragment. Worker threads post codes here instead of touching views themselves.
     */
    protected Handler mHandler = new Handler(){
		
    	@Override
		public void handleMessage(Message msg) {
			// After onDestroy() sets destroyed and nulls the dialogs, late messages are dropped here
			// instead of hitting a null dialog.
			if (destroyed)
				return;
    		
			// Codes 1 and 8 both show the progress dialog; each hide code (2, 9, 11) first removes
			// its matching show code from the queue.
			switch (msg.what) {

			case 1:
				progressDialog.show();
				break;
				
			case 2:
				//防止出现pendingRequests<0的情况，出现了就重置为0
				if(pendingRequests<=0)
				{
					pendingRequests = 0;
				}
				// Drops any show-progress message still waiting, including a delayed one from
				// sendDelayedMessage. A show queued before this hide therefore can't reopen the
				// dialog.
				mHandler.removeMessages(1);
				progressDialog.hide();
				break;
			case 3:
                onRefresh2();
                break;
			case 4:
				onReload();
				break;
			case 5:
				// In this class isNetworkConnected returns false, so code 5 always hides both
				// dialogs and shows the toast; a subclass that returns true makes code 5 do
				// nothing.
				if (!isNetworkConnected()) {
					hideProgressDialog();
					hideMessageDialog();
					ToastUtils.showToastText(getActivity().getApplicationContext(), "网络连接失败，请稍后再试");
				}
				break;

			case 6:
		    	try {
					// A wrong object type for code 6 is caught and printed here; code 7 below
					// casts without such a guard.
					AlertParams params = (AlertParams) msg.obj;
		    		DialogUtils.showMessage(getActivity(), params.title, params.message);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	break;
	    	case 7:
		    	DialogParams dp = (DialogParams)msg.obj;
		    	DialogUtils.showConfirm(getActivity(), dp.title, dp.message, dp.firstButton, dp.secondButton, dp.listener);
		    	break;
			case 8:
				progressDialog.show();
				break;
			case 9:
                mHandler.removeMessages(8);
                progressDialog.hide();
				break;
			case 10:
				String drawableId = null;
				// With a null obj the message dialog is given a null message; showLoading passes
				// its string.
				if(msg.obj!=null)
				{
					drawableId = msg.obj.toString();
				}
				messageDialog.setMessage(drawableId);
				messageDialog.show();
				break;
			case 11:
				mHandler.removeMessages(10);
				messageDialog.hide();
				break;
			case 12:
				TitledMessage message = (TitledMessage) msg.obj;
				DialogUtils.showMessageWithTitle(getActivity(), message.title, message.message,message.extra);
				break;
			case 20:
				DialogParams dp1 = (DialogParams) msg.obj;
				// showOptionDialog has already swapped the two buttons, and this call swaps them
				// back. Trace: showOptionDialog(t, m, "A", "B") stores first="B", second="A", and
				// this call passes "A", "B".
				DialogUtils.showConfirmSwapped(getActivity(), dp1.title, dp1.message, dp1.secondButton,dp1.firstButton, dp1.listener);
				break;
			case 13:
				UpdateModel model = (UpdateModel) msg.obj;
				// The server's versionCode is stored before any of the three paths below is
				// chosen.
				AppPrefs.setUpdateVersion(getActivity(),model.versionCode);
				// Quiet mode shows no dialog; it starts the download service only if that service
				// isn't already running.
				if ("1".equals(model.getIsQuiet())) {//静默模式
					if (!CommonUtil.isServiceRunning(getActivity(), "com.elravo.ifa.app.standard.service.ApkDownLoadService")) {
						ApkDownLoadService.start(getActivity(), model);
					}
				} else if ("1".equals(model.isForced)) {// 强制更新
					versionDialog = new UpdateDialog(getActivity(),
							"有版本更新(" + model.version + ")", model.message, model.url, true);
					versionDialog.show();
				} else {//非强制更新
					// A non-forced update is skipped only when the stored version parses as a
					// number and the server's code is not larger. Stored "105" with server "106"
					// shows the dialog, server "105" does not. An empty or non-numeric value shows
					// it too.
					String unforceVersion = AppPrefs.getUnforceUpdateVersion(getActivity());
					if (!TextUtils.isEmpty(unforceVersion)) {
						int unforceVersionInt = 0;
						try {
							unforceVersionInt = Integer.parseInt(unforceVersion);
							int versionCode = Integer.parseInt(model.versionCode);
							if (versionCode > unforceVersionInt) {
								versionDialog = new UpdateDialog(getActivity(),
										"有版本更新(" + model.version + ")", model.message,
										model.url, false, model.versionCode, false);
								versionDialog.show();
							}
						} catch (NumberFormatException e) {
							versionDialog = new UpdateDialog(getActivity(),
									"有版本更新(" + model.version + ")", model.message,
									model.url, false, model.versionCode, false);
							versionDialog.show();
						}
					} else {
						versionDialog = new UpdateDialog(getActivity(),
								"有版本更新(" + model.version + ")", model.message,
								model.url, false, model.versionCode, false);
						versionDialog.show();
					}
				}
				break;
			case 14:
				File file = (File) msg.obj;
				onDownloadFailed(file);
				break;
			case 15:
				onDownloadError("下载文件错误");
				break;
			case 19:
				try
				{
					// onProgress sends the percent as an Integer; parsing its string form keeps
					// the handler tolerant of other types, and failures are only printed.
					int progress = Integer.parseInt(msg.obj.toString());
					onDownloadProgress(progress);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case 18:
				UpdateModel model1 = (UpdateModel)msg.obj;
				// A forced dialog's button dismisses it and exits the app through AppManager; the
				// non-forced one only dismisses.
				boolean isForce = "1".equals(model1.isForced);
				AppPrefs.setUpdateVersion(getActivity(),model1.versionCode);
				if(isForce) { // 强制更新
					versionDialogWithListener = new UpdateDialogWithListener(getActivity(),
							"有版本更新(" + model1.version + ")", model1.message, model1.url, true,new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							versionDialogWithListener.dismiss();
							AppManager.getInstance().exitApp((Context) getActivity());
						}
					});
					versionDialogWithListener.show();
				} else {//非强制更新
                    versionDialogWithListener = new UpdateDialogWithListener(getActivity(),
                            "有版本更新(" + model1.version + ")", model1.message,
                            model1.url, false,new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							versionDialogWithListener.dismiss();
						}
					});
                    versionDialogWithListener.show();
				}
				break;
			case 17:
				WealthFestvialModel imageUrl = (WealthFestvialModel)msg.obj;
				// The image comes from the imageUri field set by checkWealthFestival; only the
				// jump URL is read from the posted model.
				festivalDialog = new FestivalDialog(getActivity(), imageUri, imageUrl.getJumpUrl(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						festivalDialog.dismiss();
					}
				});
				festivalDialog.show();
				break;

				case 8001:
					onTokenInvalid();
					break;

			case 99990:
				// 停服更新页面
				Intent intent = new Intent(getActivity(), StopForUpdateActivity.class);
				// The server's message text is passed to the stop-for-update screen under the
				// "message" extra.
				intent.putExtra("message", (String) msg.obj);
				BaseFragment.this.startActivity(intent);
				break;

			default:
				// Codes not listed above fall through to onMessage, so subclasses can add their
				// own codes on the same handler.
				BaseFragment.this.onMessage(msg);
				break;
			}

		};
    };

    protected void onTokenInvalid() {
	}

	protected void onRefresh2() {
	}
	
    /**
     * Base answer for handler code 5; subclasses override it to report real connectivity.
     */
    protected boolean isNetworkConnected() {
        return false;
    }
    
    /**
     * Callable from any thread; the work itself then runs on the handler's looper.
     */
    public final void postMessage(int what, Object obj) {
    	mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    /**
     * 延迟发送消息到Handler
     *
     * @param what      消息类型
     * @param delay     延迟时长
     */
    public final void sendDelayedMessage(int what, long delay) {
    	// For example, sendDelayedMessage(1, 500) shows progress after half a second unless a code
    	// 2 arrives first, because code 2 removes pending 1s.
    	mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delay);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		// Both dialogs are made non-cancelable and hidden at once; handler codes 1, 2, 8, 9, 10
		// and 11 only show and hide these instances.
		progressDialog = DialogUtils.createNewProgressDialog((Context) getActivity());
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		messageDialog = DialogUtils.createProgressDialog(getActivity(), "", false, null);
		messageDialog.setCanceledOnTouchOutside(false);
		messageDialog.setCancelable(false);
		progressDialog.hide();
		messageDialog.hide();
    }
    

    protected void onMessage(Message msg) {
	}

	protected void onDownloadFailed(File file){};
    
    /**
     * Downloads url into targetFile through HttpClient2.download. It reports the file by message
     * 14, progress by 19, and shows or hides progress by 1 and 2.
     */
    public class FileDownloadTask implements Runnable
	{
		private File targetFile;
		private String url;
		private boolean showProgress = true;
		private boolean showError = true;

        public FileDownloadTask(File file, String url )
		{
			super();
			this.targetFile = file;
			this.url = url;
			isDownloading = false;
		}
		
		public FileDownloadTask(File file, String url, boolean showProgress, boolean showError)
		{
			this.targetFile = file;
			this.url = url;
			this.showProgress = showProgress;
			this.showError = showError;
			isDownloading = false;
		}
		
		@Override
		public void run()
		{
			// If the fragment isn't visible when the task runs, no download starts and no message
			// is sent.
			if (visible)
			{
				if (showProgress)
					sendEmptyMessage(1);
				
				HttpClient2.download(targetFile, url, 30000, 3, new DownloadCallback(){
                    @Override
                    public void onSuccess(int handle) {
                        if (visible) {
                            imageReady = true;
                            // Message 13 is the update dialog; the file goes by 14 to
                            // onDownloadFailed(file), where subclasses read it.
                            postMessage(14, targetFile);
                        }
                        isDownloading = false;
                        if (showProgress)
                            sendEmptyMessage(2);
                    }

                    @Override
                    public void onFailure(int handle, int errorNo,
                                          String errorMessage) {
                        if (visible) {
                            postMessage(14, targetFile);
                            // The network toast is also held back while BaseActivity.downloading
                            // is set.
                            if (showError && !BaseActivity.downloading)
                                sendEmptyMessage(5);
                        }
                        isDownloading = false;
                        if (showProgress)
                            sendEmptyMessage(2);
                    }

                    @Override
                    public void onProgress(int handle, long max,
                                           long progress, int percent) {
                        // Progress is forwarded whether or not the fragment is visible.
                        if (mHandler != null) {
                            mHandler.sendMessage(mHandler.obtainMessage(19, percent));
                        }
                    }
                });
			}
		}
	}
	
	/**
	 * Handles a reply that is a JSON array of RPC results, such as a batch call. It strips out the
	 * session entry and passes the remaining entries to onResult.
	 */
	public class JsonRequestTask implements Runnable
    {
		private String url = null;
		private String baseUrl; 
		private boolean showProgress = true;
		private boolean showError = true;
		
		public JsonRequestTask(String url, boolean showProgress)
		{
			this(url, showProgress, true);
		}
		
		public JsonRequestTask(String url, boolean showProgress, boolean showError)
		{
			this.showProgress = showProgress;			
			this.showError= showError;			
			this.url = url;
			this.baseUrl = AppConfig.apiBaseUrl;
		}

		/**
		 * Runs on the pool thread, not the handler, so an override must post messages for any UI
		 * work.
		 */
		protected void onResult(List<JSONObject> rpcs)
		{
			
		}

        /**
         * Reached when the array held only the session entry; it sends code 2 even when
         * showProgress is false.
         */
        protected void onFailure() {
			if(showError) {
				sendEmptyMessage(5);
			}
			sendEmptyMessage(2);
		}
		
		@Override
        public void run()
        {
            if (showProgress)
                sendEmptyMessage(1);

            pendingRequests++;

            String html = null;
            try			{
				html = HttpClient2.post(baseUrl, url, "");
			} catch (Exception e)
            {
				LogUtil.printLine( ("Exception:" + e.getMessage()));
                pendingRequests--;
                if (visible && showError)
                    sendEmptyMessage(5);
                sendEmptyMessage(2);
                return;
            }

            // A null reply counts as a network failure: error toast if visible, then hide
            // progress.
            if (html == null)
			{
				if (visible && showError)
					sendEmptyMessage(5);
				sendEmptyMessage(2);
				pendingRequests--;
				return;
			}

			// Only an array reply is accepted here; any other shape just gives the network toast.
			if (html.startsWith("[") && html.endsWith("]"))
			{
				List<JSONObject> rpcs = null;

				try
				{
					JSONArray arr = new JSONArray(html);
					JSONObject sessionEntry = null;
					rpcs = new ArrayList<JSONObject>();
					for (int i = 0; i < arr.length(); i++)
					{
						JSONObject json = (JSONObject) arr.get(i);
						// Entries with id "99999" are kept apart; if several appear, the last one
						// wins. A missing "id" key throws and ends in the catch below.
						if (!"99999".equalsIgnoreCase(json.get("id").toString()))
							rpcs.add(json);
						else
							sessionEntry = json;
					}

                    // 错误码99990：停服更新
                    String[] jsArr = CommonUtil.parseResult(rpcs);
                    // The stop-for-update branch hides both dialogs and returns before the session
                    // id is updated or onResult runs.
                    if(jsArr != null && jsArr.length == 3 && StringUtils.isNotEmpty(jsArr[0]) && jsArr[0].equals("99990")) {
                        sendEmptyMessage(2);
                        sendEmptyMessage(11);
                        postMessage(99990, jsArr[1]);
                        pendingRequests--;
                        return;
                    }
					if (sessionEntry != null)
					{
						// The "result" of the id "99999" entry replaces UserSession.sessionId.
						Object sd = JsonUtils.toMap(sessionEntry.toString()).get("result");
						if (sd != null)
						{
							// Preferences are written only when the id changes, but the in-memory
							// UserSession value is always replaced.
							if (!sd.toString().equals(UserSession.sessionId))
								AppPrefs.setSd(getActivity().getApplicationContext(), sd.toString());

							UserSession.sessionId = sd.toString();
						}
					}
					// If only the session entry came back, onFailure runs only while visible;
					// otherwise nothing else is shown.
					if (rpcs.size() == 0)
					{
						if (visible)
							onFailure();
					} else
					{
						onResult(rpcs);
					}
				} catch (Exception e)
				{
					// Exceptions thrown inside an onResult override also land here and show as the
					// network toast.
					e.printStackTrace();
					if (visible && showError)
		                sendEmptyMessage(5);	
				}
			} else
			{
				if (visible && showError)
	                sendEmptyMessage(5);	
			}
			if (showProgress)
			sendEmptyMessage(2);

            // Decremented on the normal path as well, so every exit above has its own matching
            // decrement.
            pendingRequests--;
        }

    }
    
    /**
     * Handles a single RPC reply, given either as one object or as a two-entry array with the
     * session entry. A non-null "result" goes to onResult, otherwise to onError.
     */
    public class MapRequestTask implements Runnable
    {
		private String url = null;
		private String baseUrl; 
		private boolean showProgress = true;
		private boolean showError = true;
    	
		public MapRequestTask(String url)
		{
			this(url, true, true);
		}
    	
		public MapRequestTask(String url, boolean showProgress)
		{
			this(url, showProgress, true);
		}
		
		public MapRequestTask(String url, boolean showProgress, boolean showError)
		{
			this.showProgress = showProgress;			
			this.showError= showError;			
			this.url = url;
			this.baseUrl = AppConfig.apiBaseUrl;
		}

		protected void onResult(Map<?,?> json)
		{
			
		}
		
		protected void onError(Map<?,?> json)
		{
			// Parsing stops at the first missing key, and the fields after it keep their defaults.
			// If "data" is absent, for example, uitype stays "" and neither toast nor alert is
			// shown.
			String error = (String) json.get("error");
			String message = "服务器返回了错误信息"; 
			String code = "";
			String uitype = "";
			String logdata = "";
			try {
				JSONObject jsonError = new JSONObject(error);
				message = jsonError.getString("message");
				code = jsonError.getString("code");
				// 取数据data，弹窗数据
				String data = jsonError.getString("data");
				JSONObject jsonData = new JSONObject(data);
				uitype = jsonData.getString("type");
				logdata = jsonData.getString("detail");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Progress is hidden before any branch, even when showProgress is false.
			sendEmptyMessage(2);

			if(handleLoginExpired(code)){
				return;
			}

			if("99990".equals(code)) {
				sendEmptyMessage(2);
				sendEmptyMessage(11);
				postMessage(99990, message);
				return;
			}

			// Code 23306 with type "4" and a detail payload carries an UpdateModel. It becomes
			// message 18 unless that dialog is already showing or isUpdate is "0", in which case
			// it falls through to the generic display below.
			if("23306".equals(code) && "4".equals(uitype) && !"".equals(logdata)) {
				if (versionDialogWithListener != null && versionDialogWithListener.isShowing()) {
					return;
				}
				UpdateModel model = JsonUtils.fromJson(logdata, UpdateModel.class);
				if (model != null && !"0".equals(model.isUpdate)) {
					postMessage(18, model);
					return;
				}
			}

			if (!TextUtils.isEmpty(message)&&message.contains("$$")) {
				// "$$" marks a line break, so "a$$b" becomes "a" and "b" on two lines.
				message = message.replace("$$", "\n");
			}
			// Type "0" or "1" shows a toast, "2" an alert; other types show nothing.
			if("0".equals(uitype)||"1".equals(uitype)) {
				showToast(message);
			}
			else if("2".equals(uitype)) {
				showAlert("提示", message);
			}
		}
		
		@Override
        public void run()
        {
            if (showProgress)
                sendEmptyMessage(1);

            pendingRequests++;

            String html = null;
            try
			{
				html = HttpClient2.post(baseUrl, url, "");
			} catch (Exception e)
            {
				LogUtil.printLine( ("IOException:" + e.getMessage()));
                pendingRequests--;

				if (visible && showError)
                    sendEmptyMessage(5);	
                
                sendEmptyMessage(2);
                return;
            }

			if (html == null)
			{
				if (visible && showError)
					sendEmptyMessage(5);
				sendEmptyMessage(2);
				pendingRequests--;
				return;
			}

			// An object reply is handled directly: a non-null "result" goes to onResult, otherwise
			// to onError.
			if (html.startsWith("{") && html.endsWith("}"))
			{
				Map<?,?> map = JsonUtils.toMap(html);
				if (map.get("result") != null)
				{
					onResult(map);
				} else
				{
					onError(map);
				}
			} else if (html.startsWith("[") && html.endsWith("]"))
			{
				JSONObject sessionEntry, resultEntry;
				try
				{
					JSONArray json = new JSONArray(html);
					// Any length other than two throws, and the catch below turns that into the
					// network toast.
					if (json.length() == 2)
					{
						sessionEntry = (JSONObject) json.get(0);
						resultEntry = (JSONObject) json.get(1);
					} else {
	                    throw new IllegalStateException("json array data is wrong.");
                    }

					// Swaps so that sessionEntry is the id "99999" entry whatever order the server used.
					if (!"99999".equalsIgnoreCase(sessionEntry.get("id").toString()))
					{
						JSONObject temp = sessionEntry;
						sessionEntry = resultEntry;
						resultEntry = temp;
					}

					// Same session update as JsonRequestTask: prefs change only on a new id,
					// memory always does.
					Object sd = JsonUtils.toMap(sessionEntry.toString()).get("result");
					if (sd != null)
					{
						if (!sd.toString().equals(UserSession.sessionId))
							AppPrefs.setSd(getActivity().getApplicationContext(), sd.toString());

						UserSession.sessionId = sd.toString();
					}

					Map<?, ?> map = JsonUtils.toMap(resultEntry.toString());
					if (map.get("result") != null)
					{
						onResult(map);
					} else
					{
						onError(map);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					if (visible && showError)
						sendEmptyMessage(5);
				}
			} else
			{
				if (visible && showError)
					sendEmptyMessage(5);	
			}
            // Extra code 2 messages are harmless; the handler just hides an already hidden dialog.
            if (showProgress)
			    sendEmptyMessage(2);

            pendingRequests--;
        }

    }

	public void hideMessageDialog() {
		sendEmptyMessage(11);
	}
	
	protected void showProgressDialog() {
		// Code 8 does the same as 1, but is cleared by 9 rather than 2, so it doesn't interfere
		// with request-driven progress.
		postMessage(8, "");
	}

	public void hideProgressDialog() {
		sendEmptyMessage(9);
	}

    protected void onReload() {
	}

	public LoadingDialog getProgressDialog() {
		return progressDialog;
	}
	
	protected void onDownloadError(String message){
		
	}

	protected void execute(Runnable task) {
		threadPool.execute(task);
	}
	
	protected void showTitledMessage(String title, String message, String extra) {
		postMessage(12,
				new TitledMessage(title, message, extra));
	}

	protected void showAlert(String title, String message) {
		postMessage(6, new AlertParams(title, message));
	}

	protected void showDialog(String title, String message, String firstButton, String secondButton, View.OnClickListener listener) {
		postMessage(7, new DialogParams(title, message, firstButton, secondButton, listener));
	}

	public void showOptionDialog(String title, String message, String firstButton, String secondButton, View.OnClickListener listener) {
		// The buttons are stored swapped here and swapped back by handler code 20.
		postMessage(20, new DialogParams(title, message, secondButton, firstButton, listener));
	}
	
	protected void showLoading(String message) {
		postMessage(10, message);
	}
	
	protected void showToast(String message) {
                ToastUtils.showToastText(getActivity().getApplicationContext(), message);
	}

	/**
	 * Does nothing unless the framework config flag is set. It sends the installed version code
	 * and source "1" or "2" from AppConfig.releaseType; any other releaseType sends no source. The
	 * request shows no progress and no errors.
	 */
	public void checkUpdate() {
        if (com.elravo.king.framework.config.AppConfig.checkUpdateEnabled) {
			if(versionDialog != null && versionDialog.isShowing()) {
				return;
			}
            Map<String, String> params = new HashMap<String, String>(3);
            params.put("version", AppInfo.getVersionCode(getActivity()));
            params.put("from", "ANDROID");
            if(AppConfig.releaseType==1){
            	params.put("source", "1");
            }else if(AppConfig.releaseType==2){
            	params.put("source", "2");
            }
            String url = JsonRpc.buildRequest("1",
                    "etc.update_interface",
                    params);
            execute(new MapRequestTask(url, false, false) {
                @Override
                protected void onResult(Map<?, ?> json) {
                    UpdateModel model = JsonUtils.fromJson(json.get("result"), UpdateModel.class);
                    // Only a non-empty isUpdate other than "0" posts code 13; otherwise the check
                    // ends silently.
                    if (model != null && StringUtils.isNotEmpty(model.isUpdate) && !"0".equals(model.isUpdate))
                        postMessage(13, model);
                }
            });
		}
	}

    public void onDownloadProgress(int progress)
    {
    }

	protected void setCanCheckWealth(boolean canCheckWealth) {
		this.canCheckWealth = canCheckWealth;
	}

	/**
	 * Carries the title and message for handler code 6.
	 */
	public class AlertParams
	{
		public String title, message;
		
		public AlertParams(String title, String message) {
			this.title = title;
			this.message = message;
		}
	}
	
	public class TitledMessage
	{
		public String title, message, extra;

		public TitledMessage(String title, String message, String extra) {
			this.title = title;
			this.message = message;
			this.extra = extra;
		}
	}
	
	/**
	 * Carries the texts and click listener for handler codes 7 and 20.
	 */
	public class DialogParams
	{
		public String title, message, firstButton, secondButton;
		public View.OnClickListener listener;

		public DialogParams(String title, String message, String firstButton, String secondButton, View.OnClickListener listener) {
			this.title = title;
			this.message = message;
			this.firstButton = firstButton;
			this.secondButton = secondButton;
			this.listener = listener;
		}
	}

	public boolean handleLoginExpired(String code){
		// Only the two listed codes count, and only while the fragment is added.
		if (("11100".equals(code) || "11135".equals(code))&& isAdded()) {
			showToast("请重新登录");
			logout();
			// Returning true tells onError to stop, so no generic toast or alert follows the
			// re-login toast.
			return true;
		}
		return false;
	}

	/**
	 * Session fields and their stored copies are cleared before the login screen opens. finishAll
	 * runs before startActivity(intent) starts it.
	 */
	private void logout() {
		UserSession.isLoggedIn = false;
		AppPrefs.setLoginPhone(getActivity(), "");
		UserSession.sessionId = "";
		AppPrefs.setSd(getActivity(), "");
		UserSession.userInfo = new UserInfoModel();
		AppPrefs.setUserInfo(getActivity(), "");
		UserSession.loginTime = 0L;
		// 跳转重新登陆
		Intent intent = new Intent(getActivity(), LoginIndexActivity.class);
		AppManager.getInstance().finishAll();
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		visible = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared on both onPause and onStop, so tasks that finish in the background skip error
		// toasts and image dialogs.
		visible = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		visible = true;
		// The key includes the login phone, so each account keeps its own last-check date in
		// yyyy-MM-dd form.
		String festival_time = AppPrefs.getString2(getActivity(), "wealth_festvial_time" + AppPrefs.getLoginPhone(getActivity()), "");
         String today = getTodayString();
		LogUtil.debug("basefragment",festival_time);
		LogUtil.debug("basefragment",today);
		LogUtil.debug("basefragment", today+AppPrefs.getString2(getActivity(), "wealth_festvial_time" + AppPrefs.getLoginPhone(getActivity()), ""));
		LogUtil.debug("dev test", "canCheckWealth = " + canCheckWealth);
		if(canCheckWealth) {
			// The check runs when nothing is stored or the stored date differs from today. Today's
			// date is saved before the request, so a failed request isn't retried that day.
			if (festival_time.equals("") || (!today.equals("") && !festival_time.equals(today))) {
				AppPrefs.setString(getActivity(), "wealth_festvial_time" + AppPrefs.getLoginPhone(getActivity()), today);
				checkWealthFestival();
			}
		}
	}

	private void checkWealthFestival() {
		// The festival request is skipped while the festival dialog is still showing.
		if(festivalDialog == null || !festivalDialog.isShowing()) {
			Map<String, String> params = new HashMap<String, String>(0);
			String url = JsonRpc.buildRequest("1",
					"active.wealth_festival",
					params);
			execute(new MapRequestTask(url, false, false) {
				@Override
				protected void onResult(Map<?, ?> json) {
					festivalModel = JsonUtils.fromJson(json.get("result"), WealthFestvialModel.class);
					if(festivalModel != null && !"".equals(festivalModel.getImgUrl()) && !"".equals(festivalModel.getJumpUrl())) {
						imageFileName = FileUtil.getFileName(festivalModel.getImgUrl());
						imageFile = FileUtil.getFile(getActivity(), "download",
								imageFileName);
						imageUri = "file:///" + FileUtil.getFile(getActivity(), "download",
								imageFileName).getPath();
						// An image already in the download folder is shown at once; otherwise it
						// is downloaded first, and code 17 is posted on success.
						if (imageFile.exists()) {
							postMessage(17,festivalModel);
						} else {
							downloadImage(imageFile, festivalModel.getImgUrl());
						}
					}
				}
			});
		}
	}

	/**
	 * On success the dialog is shown only while visible, and failures are ignored. This method is
	 * called from the pool thread inside onResult.
	 */
	public void downloadImage(File targetFile, String url) {
		HttpClient2.download(targetFile, url, 30000, 3, new DownloadCallback(){
			@Override
			public void onSuccess(int handle) {
				if (visible) {
					imageReady = true;
					postMessage(17,festivalModel);
				}
			}

			@Override
			public void onFailure(int handle, int errorNo,
								  String errorMessage) {
			}

			@Override
			public void onProgress(int handle, long max,
								   long progress, int percent) {
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		visible = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before the dialogs are nulled, so a message that gets past the removal below returns
		// early in handleMessage.
		destroyed = true;
		if(messageDialog!=null)
		{
			messageDialog.dismiss();
			messageDialog=null;
		}
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
			progressDialog=null;
		}
		
	    // A null token removes every queued message and callback, including delayed ones.
	    mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Formats the current date with the default time zone; onResume compares it with the stored
	 * festival date.
	 */
	public static String getTodayString() {
		Date today=new Date();
		SimpleDateFormat f= new SimpleDateFormat("yyyy-MM-dd");
		String time= f.format(today);
		return time;
	}

	public final void sendEmptyMessage(int msgType) {
		mHandler.sendMessage(mHandler.obtainMessage(msgType));
	}

	/**
	 * Uses the same display rules as the end of onError, with errorCode in the role of the type:
	 * "0"/"1" toast, "2" alert, others nothing.
	 */
	public void showMessageByCode(String errorCode, String errorMsg)
	{
		String message = errorMsg;

		if (!TextUtils.isEmpty(message)&&message.contains("$$"))
			message = message.replace("$$", "\n");

		if("0".equals(errorCode)||"1".equals(errorCode)) {
			showToast(message);
		}
		else if("2".equals(errorCode))
			showAlert("提示", message);
	}
}
