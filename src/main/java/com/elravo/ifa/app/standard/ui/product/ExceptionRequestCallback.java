/*
 * Parses one page of products from the reply and chooses the message to post to the fragment from
 * the refresh rule and the page size.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.model.ProductListNewModel;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 私募股权（及保险理财）产品列表（product.new_product_list）的回调：首页/刷新发3004（还有下一页）或3003，
 * 下一页发3000或3001（最后一页），出错发3002
 */
class ExceptionRequestCallback extends BaseFragment.MapRequestTask {

    private final BaseFragment fragment;
    private final int refreshRule;

    ExceptionRequestCallback(BaseFragment fragment, String url, boolean showProgress, int refreshRule) {
        fragment.super(url, showProgress);
        this.fragment = fragment;
        this.refreshRule = refreshRule;
    }

    @Override
    protected void onResult(Map<?, ?> json) {
        List<ProductListNewModel> list;
        try {
            String result = json.get("result").toString();
            // result may be a bare JSON array or an object whose datas field holds the array; a
            // missing datas becomes an empty list.
            JSONArray datas = result.startsWith("[") ? new JSONArray(result)
                    : new JSONObject(result).optJSONArray("datas");
            list = JsonUtils.fromJsonList(datas == null ? "[]" : datas.toString(), ProductListNewModel.class);
        } catch (Exception e) {
            fragment.sendEmptyMessage(3002);
            return;
        }
        // A page shorter than 10 rows is taken as the last. For example, 7 rows with rule 2002
        // gives 3001, and 10 rows with 2001 gives 3004. A final page of exactly 10 rows is only
        // seen as last when the next load comes back shorter.
        boolean lastPage = list.size() < 10;
        // Any rule other than 2002 is handled as a first page or refresh.
        if (refreshRule == 2002) {
            fragment.postMessage(lastPage ? 3001 : 3000, list);
        } else {
            fragment.postMessage(lastPage ? 3003 : 3004, list);
        }
    }

    @Override
    protected void onError(Map<?, ?> json) {
        super.onError(json);
        fragment.sendEmptyMessage(3002);
    }
}
