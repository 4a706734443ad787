/*
 * Runs a hot-fix check each time the service is started. onStartCommand reads the app's version
 * code, builds a JSON-RPC request for the hot-fix API method with no parameters, and queues a
 * HotFixTask carrying both onto a background thread. It then returns the default start mode.
 */
package com.elravo.ifa.app.standard.hotfix;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.elravo.king.framework.config.ApiMethod;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppInfo;
import com.elravo.king.framework.util.JsonRpc;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HotFIxService extends Service {

    /**
     * Static with a single thread, so tasks from every start of the service share one worker and
     * run one at a time, in the order they were submitted.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);

    Handler handler = new HotFixHandler(this);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String clientVersion = String.valueOf(AppInfo.getVersionCode(this));
        HashMap<String, String> queryMap = new HashMap<String, String>();
        // The enum value serves as both the request id and the method name, and the parameter map
        // is left empty.
        String postData = JsonRpc.buildRequest(ApiMethod.热修复.getValue(), ApiMethod.热修复.getValue(), queryMap);

        LogUtil.debug("HotFixService", "postData = " + postData);
        executor.execute(new HotFixTask(this, postData, clientVersion));
        return super.onStartCommand(intent, flags, startId);
    }
}
