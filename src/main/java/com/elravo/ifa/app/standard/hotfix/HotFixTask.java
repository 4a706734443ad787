/*
 * Runs off the main thread to post a prepared request body to the API address. It scans the JSON
 * array reply for a result whose isHotFix is "1" and sends 1 or 0 to the service's handler. Any
 * failure along the way leaves the verdict at 0.
 */
package com.elravo.ifa.app.standard.hotfix;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.model.HotFixModel;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.network.HttpClient2;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elravo.king.framework.util.JsonUtils;

/**
 * 查询是否有热修复补丁，结果交给 HotFixHandler：1 有补丁，0 没有
 */
class HotFixTask implements Runnable {

    private final HotFIxService service;
    private final String postData;
    private final String clientVersion;

    HotFixTask(HotFIxService service, String postData, String clientVersion) {
        this.service = service;
        this.postData = postData;
        this.clientVersion = clientVersion;
    }

    @Override
    public void run() {
        // Starts at 0, so a missing, malformed or failing reply reports no patch.
        int what = 0;
        try {
            // Relies on AppConfig.init having already set apiBaseUrl.
            String response = HttpClient2.post(AppConfig.apiBaseUrl, postData, "");
            LogUtil.debug("HotFixTask", "clientVersion = " + clientVersion + ", response = " + response);
            // Only a reply that starts with "[" is parsed; any other text leaves the verdict at 0.
            if (response != null && response.startsWith("[")) {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Entries whose id is "99999", or that lack a result key, are skipped; every
                    // other result is mapped to HotFixModel.
                    if (!"99999".equals(item.optString("id")) && item.has("result")) {
                        HotFixModel model = JsonUtils.fromJson(item.get("result").toString(), HotFixModel.class);
                        // Once set, 1 is never reset by later entries; results of "0" then "1"
                        // give 1, and so do "1" then "0".
                        if (model != null && "1".equals(model.getIsHotFix())) {
                            what = 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged, not rethrown, so the message below is still sent.
            LogUtil.logError("HotFixTask", e.toString());
        }
        // The handler is messaged in every case, including after an exception, so the service
        // always gets a verdict to act on.
        service.handler.sendEmptyMessage(what);
    }
}
