/*
 * Shared base for holding-detail pages. A subclass calls requestAssetDetail with its key, and a
 * background task calls order.asset_detail with the session and parses the result into
 * InvestDetailModel. The task posts that model as MSG_DETAIL, so handleOtherMessage calls the
 * subclass's renderDetail through the message handler rather than inside the task. A parse failure
 * posts MSG_ERROR instead, and a toast is shown.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail;

import android.os.Message;

import com.elravo.ifa.app.standard.model.InvestDetailModel;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述： 持仓详情页的共同部分：取 order.asset_detail，解析后交给 renderDetail 显示
 */
public abstract class AssetDetailActivity extends BaseHeadActivity {

    /**
     * These two codes are the only ones handleOtherMessage acts on; any other message passes
     * through it untouched.
     */
    private static final int MSG_DETAIL = 3001;
    private static final int MSG_ERROR = 3002;

    /**
     * The background task writes this before sending MSG_ERROR, and it is read when that message
     * is handled.
     */
    private String errorMessage;

    /** key 为 assetId 或 orderId */
    protected void requestAssetDetail(String key, String id) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, id);
        String request = JsonRpc.buildRequestWithSession("1", "order.asset_detail", params);

        runInBackground(new MapRequestTask(request, true) {
            @Override
            protected void onSuccess(Map<?, ?> data) {
                super.onSuccess(data);
                try {
                    // A response with no "result" entry makes toString throw on null; the catch
                    // below reports that as a parse error like any other.
                    InvestDetailModel detail = JsonUtils.fromJson(data.get("result").toString(),
                            InvestDetailModel.class);
                    sendMessageWithObject(MSG_DETAIL, detail);
                } catch (Exception e) {
                    errorMessage = "数据解析异常";
                    sendEmptyMessage(MSG_ERROR);
                }
            }
        });
    }

    protected abstract void renderDetail(InvestDetailModel detail);

    @Override
    protected void handleOtherMessage(Message msg) {
        if (MSG_DETAIL == msg.what) {
            renderDetail((InvestDetailModel) msg.obj);
        } else if (MSG_ERROR == msg.what) {
            // An empty message produces no toast, so the page silently keeps its current content.
            if (!StringUtils.isEmpty(errorMessage)) {
                showShortToast(errorMessage);
            }
        }
    }
}
