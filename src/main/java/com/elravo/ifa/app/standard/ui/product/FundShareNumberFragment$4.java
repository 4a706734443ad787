/*
 * Turns the response to FundShareNumberFragment's paged request into a message code for that
 * fragment's onMessage. The rows are parsed from the "bonusList" string inside the "result" JSON,
 * and a page shorter than pageSize marks the end of the data. First loads and refreshes (2000,
 * 2001) post 3003 or 3004 to replace the list; load-more (2002) posts 3001 or 3000 to append. Each
 * failure sends 3002.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.model.FundShareNumberModel;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class FundShareNumberFragment$4 extends BaseFragment.MapRequestTask {

    final FundShareNumberFragment outer$0;
    final int val$requestType;

    FundShareNumberFragment$4(FundShareNumberFragment outer$0, String request, boolean flag, int requestType) {
        outer$0.super(request, flag);
        this.outer$0 = outer$0;
        this.val$requestType = requestType;
    }

    @Override
    protected void onResult(Map<?, ?> result) {
        String json;
        try {
            // A missing "result", malformed JSON or an absent "bonusList" all throw here, which
            // sends 3002 and skips parsing.
            json = result.get("result").toString();
            JSONObject object = new JSONObject(json);
            json = object.getString("bonusList");
        } catch (Exception e) {
            this.outer$0.sendEmptyMessage(3002);
            return;
        }
        List<FundShareNumberModel> dataList = (List<FundShareNumberModel>) JsonUtils.fromJsonList(json, FundShareNumberModel.class);
        if (dataList != null) {
            // a page shorter than pageSize means there is no more data
            if (dataList.size() < this.outer$0.pageSize) {
                // With pageSize 30, a refresh returning 7 rows posts 3003 and turns load-more off,
                // while 30 rows posts 3004 and keeps it.
                if (this.val$requestType == 2000 || this.val$requestType == 2001) {
                    if (dataList.size() > 0) {
                        this.outer$0.postMessage(3003,
                                dataList);
                    } else {
                        // An empty first page counts as a failure, so the fragment shows its error
                        // view rather than an empty list.
                        this.outer$0.sendEmptyMessage(3002);
                    }
                } else {
                    this.outer$0.postMessage(
                            3001,
                            dataList);
                }
            } else {
                if (this.val$requestType == 2000 || this.val$requestType == 2001) {
                    this.outer$0.postMessage(3004, dataList);
                } else {
                    this.outer$0.postMessage(
                            3000,
                            dataList);
                }
            }
        } else {
            this.outer$0.sendEmptyMessage(3002);
        }
    }

    @Override
    protected void onError(Map<?, ?> result) {
        this.outer$0.sendEmptyMessage(3002);
        super.onError(result);
    }
}
