/*
 * Posts a request to the API base URL synchronously inside run, takes a new session id from the
 * reply if one is present, then switches to the main thread. There it hides progress and either
 * shows the error layout or passes the raw reply to processResult. Subclasses supply those three
 * UI callbacks, and run does the network call on whatever thread calls it.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.os.Handler;
import android.os.Looper;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.network.HttpClient2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在后台发出一个JSON-RPC请求，回到主线程后依次调用 hidenProgress、showErrorLayout、processResult
 */
abstract class InternetResultHandler implements Runnable {

    /**
     * Bound to the main looper, so the UI callbacks run on the main thread whichever thread calls
     * run.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String request;
    private final boolean showError;
    /** 服务器的原始应答，失败时为null */
    protected String result;

    InternetResultHandler(String request, boolean showError) {
        this.request = request;
        this.showError = showError;
    }

    public abstract void hidenProgress();

    public abstract void showErrorLayout(boolean show);

    public abstract void processResult(String result);

    /** 业务错误：显示错误信息 */
    public void onInternetError(RpcError error) {
        LogUtil.debug("InternetResultHandler", "rpc error " + error.getCode() + " " + error.getMessage());
        showErrorLayout(true);
    }

    @Override
    public void run() {
        String res = null;
        try {
            res = HttpClient2.post(AppConfig.apiBaseUrl, request, "");
            // Only reached when post returns without throwing; an exception skips it and leaves
            // res null.
            updateSession(res);
        } catch (Exception e) {
            LogUtil.printLine("Exception:" + e.getMessage());
        }
        // Stored in the field so the main-thread runnable and subclasses read the same value; null
        // here is the failure signal.
        result = res;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Progress is hidden on both paths, before choosing between the error layout and
                // processResult.
                hidenProgress();
                if (result == null) {
                    showErrorLayout(true);
                    return;
                }
                showErrorLayout(false);
                processResult(result);
            }
        });
    }

    /** id 为 99999 的一项带回新的会话id */
    private static void updateSession(String res) {
        // Only a batched reply, a JSON array, can carry the session entry; other replies are
        // ignored.
        if (res == null || !res.startsWith("[")) {
            return;
        }
        try {
            JSONArray arr = new JSONArray(res);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                // If several entries match, the last one wins; a null result leaves the current
                // session id.
                if ("99999".equals(json.optString("id")) && !json.isNull("result")) {
                    UserSession.sessionId = json.get("result").toString();
                }
            }
        } catch (Exception e) {
            // Parse errors are printed and ignored, so a malformed reply still reaches
            // processResult.
            e.printStackTrace();
        }
    }
}
