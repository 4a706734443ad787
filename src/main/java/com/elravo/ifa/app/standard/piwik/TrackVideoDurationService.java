/*
 * A background service that reports how long a video is watched, through JSON-RPC hit-point
 * requests. onStartCommand starts a 30-second timer. On each tick where the video view reports
 * status 3, the task sends a duration hit for the current record id. If there is no record id yet,
 * it sends a start hit and cancels itself; when that start hit succeeds, it stores the returned
 * record id and schedules a new task. State is shared through static PhotoSelectionState fields:
 * selectedPath is sent as the resource id, selectedName holds the record id, and videoView
 * supplies the playback status.
 */
package com.elravo.ifa.app.standard.piwik;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.king.framework.network.HttpClient2;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackVideoDurationService extends Service {

    /**
     * A single static worker thread shared by all instances of the service, so hits are sent one
     * at a time in the order they were submitted.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);

    public TrackVideoDurationService() {

    }

    // timer用于计时
    private Timer scheduleDurationTimer = new Timer();

    private void sendStartHit() {
        HashMap<String, String> argsPair = new HashMap<String, String>();
        argsPair.put("type", "wnaVideo");
        argsPair.put("resourceId", PhotoSelectionState.selectedPath);
        String requestStr = JsonRpc.buildRequest("1", "wna.start_hit_point", argsPair);
        // The callbacks run on the executor thread after the POST returns.
        executor.execute(new HitPointTask(requestStr) {

            @Override
            protected void onSuccess(Map<?, ?> jo) {

                try {

                    org.json.JSONObject result = new JSONObject(jo.get("result").toString());
                    String recordId = result.getString("recordId");
                    // Only a non-empty record id starts duration reporting. A response without
                    // recordId throws here, is printed, and leaves nothing scheduled.
                    if (StringUtils.isNotEmpty(recordId)) {
                        PhotoSelectionState.selectedName = recordId;
                        startDurationTimer();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            protected void onFallback(Map<?, ?> jo) {
                super.onFallback(jo);
            }
        });
    }

    /**
     * Schedules a run every 30 s, the first 30 s from now. It does nothing unless a video view
     * exists and selectedPath is non-empty.
     */
    final void startDurationTimer() {
        if (PhotoSelectionState.videoView == null) {
            return;
        }

        if (!StringUtils.isNotEmpty(PhotoSelectionState.selectedPath)) {
            return;
        }

        scheduleDurationTimer.schedule(new TimerTask() {
            // Kept per task instance; it counts consecutive ticks where the status is not 3.
            private boolean needFinishTimer = false;

            @Override
            public void run() {
                if (PhotoSelectionState.videoView == null) {
                    return;
                }
                // A status-3 tick resets the idle mark. The first tick with another status sets
                // the mark, and a second one in a row clears the record id and cancels the whole
                // Timer, stopping every task on it. For example, status 3 at 30 s and another
                // status at 60 s and 90 s ends reporting at 90 s.
                if (PhotoSelectionState.videoView.getCurrentStatue() == 3) {
                    needFinishTimer = false;
                    if (StringUtils.isNotEmpty(PhotoSelectionState.selectedName)) {
                        sendDurationHit();
                    } else {
                        sendStartHit();
                        // Cancels only this task; reporting resumes only if the start hit succeeds
                        // and schedules a new one.
                        cancel();
                    }
                } else {

                    if (needFinishTimer) {
                        PhotoSelectionState.selectedName = "";
                        scheduleDurationTimer.cancel();
                    } else {
                        needFinishTimer = true;
                    }

                }
            }
        }, 30000, 30000);
    }

    private void sendDurationHit() {
        HashMap<String, String> argsPair = new HashMap<String, String>();
        // The record id comes from the start hit's response.
        argsPair.put("recordId", PhotoSelectionState.selectedName);
        String requestStr = JsonRpc.buildRequest("1", "common.hit_point_duration", argsPair);
        executor.execute(new HitPointTask(requestStr) {

            @Override
            protected void onSuccess(Map<?, ?> jo) {

            }

            @Override
            protected void onFallback(Map<?, ?> jo) {
                super.onFallback(jo);
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops the timer when the service is destroyed.
        scheduleDurationTimer.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startDurationTimer();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 上报任务
     */
    public class HitPointTask implements Runnable {

        /**
         * Each task posts to the apiBaseUrl read when the task is created.
         */
        private String baseUrl = AppConfig.apiBaseUrl;
        private String requestBody = null;

        public HitPointTask(String requestBody) {
            this.requestBody = requestBody;
        }

        @Override
        public void run() {
            String responseContent;
            try {
                responseContent = HttpClient2.post(baseUrl, requestBody, "");
            } catch (Exception ex) {
                onFailure();
                return;
            }
            // A null response or one that is neither a JSON object nor an array goes to onFailure.
            // For an object, onSuccess is called when it has a result field, and onFallback
            // otherwise.
            if (responseContent == null) {
                onFailure();
            } else if (responseContent.startsWith("{") && responseContent.endsWith("}")) {
                // single response object
                Map<?, ?> jo = JsonUtils.toMap(responseContent);
                Object result = jo.get("result");
                if (result != null) {
                    onSuccess(jo);
                } else {
                    onFallback(jo);
                }
            } else if (responseContent.startsWith("[") && responseContent.endsWith("]")) {
                // response pair: session entry (id 99999) and the actual result
                try {
                    JSONArray ja = new JSONArray(responseContent);
                    // The array must hold exactly two elements. Other sizes, non-object elements
                    // and parse errors are caught and go to onFailure.
                    if (ja.length() != 2) {
                        // 数据格式错误
                        throw new IllegalStateException("json array data is wrong.");
                    }
                    JSONObject jo1 = (JSONObject) ja.get(0);
                    JSONObject jo2 = (JSONObject) ja.get(1);
                    // 恢复session
                    JSONObject sessionJo;
                    JSONObject jo;
                    // For [{"id":"99999","result":"abc"},{"id":"1","result":{}}], "abc" becomes
                    // the session, and it is also saved to AppPrefs if it differs from
                    // UserSession.sessionId. The second element is then dispatched like a single
                    // response.
                    if ("99999".equalsIgnoreCase(jo1.get("id").toString())) {
                        sessionJo = jo1;
                        jo = jo2;
                    } else {
                        sessionJo = jo2;
                        jo = jo1;
                    }
                    Map<?, ?> sessionMap = JsonUtils.toMap(sessionJo.toString());
                    Object session = sessionMap.get("result");
                    if (session != null) {
                        // 有session时更新session
                        if (!session.toString().equals(UserSession.sessionId)) {
                            // session与旧有session不同时, 保存session
                            AppPrefs.setSd(getApplicationContext(),
                                    session.toString());
                        }
                        UserSession.sessionId = session.toString();
                    }
                    Map<?, ?> map = JsonUtils.toMap(jo.toString());
                    if (map.get("result") != null) {
                        onSuccess(map);
                    } else {
                        onFallback(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure();
                }
            } else {
                onFailure();
            }
        }

        /**
         * All three callbacks are empty by default, so subclasses override only the ones they
         * need. They run on whichever thread executes run.
         */
        protected void onSuccess(Map<?, ?> jsonObject) {

        }

        /**
         * 失败回调
         * 注意: HttpClient 抛出异常时会调用此函数
         */
        protected void onFailure() {

        }

        /**
         * 失败回调
         *
         * @param jsonObject json对象
         */
        protected void onFallback(Map<?, ?> jsonObject) {

        }

    }
}
