/*
 * Polls the server every ten seconds for a pending-transaction count and hands the parsed result
 * to InvestEventDispatcher listeners. onStartCommand starts a single Timer whose task requests
 * data only while this app's process is foreground and no launcher is on top. The request runs on
 * the timer thread, stores the parsed RotateModel in a field, and sends an empty message so the
 * Handler reads that field and notifies listeners on the main thread. onDestroy cancels the timer.
 */
package com.elravo.ifa.app.standard.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.model.RotateModel;
import com.elravo.ifa.app.standard.ui.invest.InvestEventDispatcher;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.network.HttpClient2;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class RotateService extends Service {

    /**
     * In milliseconds: 10 * 1000 = 10000 ms between task runs.
     */
    private final int interval = 10 * 1000; // 间隔时间设成 10秒
    private Handler handler;
    private Timer timer;
    /**
     * Written on the timer thread and read on the main thread; the message carries no data, so
     * listeners receive whichever model was stored last.
     */
    private RotateModel rotateModel;

    public RotateService() {
        // The service is constructed on the main thread, so this Handler uses the main looper and
        // listeners are notified there; the message code 1 is not checked.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (rotateModel != null) {
                    InvestEventDispatcher.getInstance().notifyListeners(rotateModel);
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel stops later runs of RotateTask, but a run already in progress still finishes.
        this.timer.cancel();
        this.timer = null;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check keeps repeated startService calls from adding a second timer. The first
        // run is immediate (delay 0), then runs repeat every 10000 ms at a fixed rate.
        if (timer == null) {
            this.timer = new Timer();
            this.timer.scheduleAtFixedRate(new RotateTask(), 0, interval);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    class RotateTask extends TimerTask {

        @Override
        public void run() {
            // isHomeForeground is evaluated first; pressing Home makes it true and skips both the
            // foreground check and the request.
            if (!isHomeForeground() && isAppForeground()) {
                requestRotateData();
            }

        }
    }

    /**
     * Sends a JSON-RPC call with id "1" and empty params, then accepts either a single response
     * object or a two-element array. In both cases the "result" member becomes the new rotateModel
     * and the handler is signalled. Any other shape, a missing result or an exception leaves
     * rotateModel unchanged and sends nothing.
     */
    private void requestRotateData() {
        try {
            String method = "order.count_pending_transaction";
            Map<String, String> params = new HashMap<String, String>(0);
            String body = JsonRpc.buildRequestWithSession("1", method, params);

            String responseStr = HttpClient2.post(AppConfig.apiBaseUrl, body, "");

            if (responseStr != null) {
                LogUtil.debug("response", responseStr);

                // The first and last characters decide whether the body is parsed as one object or
                // as an array of responses.
                if (responseStr.startsWith("{") && responseStr.endsWith("}")) { // 返回json对象
                    Map<String, Object> response = JsonUtils.toMap(responseStr);
                    Object resultData = response.get("result");
                    if (resultData != null) {
                        rotateModel = JsonUtils.fromJson(resultData, RotateModel.class);
                        handler.sendEmptyMessage(1);
                    }
                } else if (responseStr.startsWith("[") && responseStr.endsWith("]")) { // 返回json数组
                    JSONArray array = new JSONArray(responseStr);
                    // Only arrays of exactly two entries are used. The first entry is taken unless
                    // its "id" is "99999", in which case the second is taken; for example, ids
                    // "99999" and "1" pick the second entry.
                    if (array.length() == 2) {

                        JSONObject object1 = (JSONObject) array.get(0);
                        JSONObject object2 = (JSONObject) array.get(1);

                        JSONObject item = null;

                        if (!"99999".equalsIgnoreCase(object1.get("id").toString())) {
                            item = object1;
                        } else {
                            item = object2;
                        }

                        Map<String, Object> response = JsonUtils.toMap(item.toString());
                        Object resultData = response.get("result");
                        if (resultData != null) {
                            rotateModel = JsonUtils.fromJson(resultData, RotateModel.class);
                            handler.sendEmptyMessage(1);
                        }

                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the package of the top activity in the most recent task with every package that
     * handles the HOME intent. An empty task list counts as not home.
     */
    private boolean isHomeForeground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        List<String> phoneHomes = this.getHomePackages();
        return phoneHomes.contains(tasks.get(0).topActivity.getPackageName());
    }

    /**
     * Queried again on every timer tick that reaches it. With several launchers installed, any of
     * them on top counts as home.
     */
    private List<String> getHomePackages() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * True only when a process named exactly like this package has IMPORTANCE_FOREGROUND. A
     * process named with a ":suffix" does not match, and a null list or a failed package lookup
     * gives false.
     */
    public boolean isAppForeground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : list) {
                if (runningAppProcessInfo.processName.equals(packageInfo.packageName)) {
                    if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }
}
