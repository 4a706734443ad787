/*
 * Static helpers over a product-detail response string. findResponse picks the business entry: a
 * lone object as it is, or the first array element whose id is not "99999". isSuccess,
 * ConverProductDetail and getRpcError each read that entry's result or error. None of them throws
 * to the caller: failures give false, null, an empty list or a default error.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.text.TextUtils;

import com.elravo.ifa.app.standard.model.InsuranceModel;
import com.elravo.ifa.app.standard.model.ProductDetailNewModel;
import com.elravo.king.framework.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析产品详情请求的应答（JSON-RPC 数组，跳过 id 为 99999 的会话项）
 */
class ApiConverter {

    private ApiConverter() {
    }

    /** 取出业务那一项，取不到返回null */
    private static JSONObject findResponse(String response) {
        // A null or empty response yields null without parsing.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            // Only a leading "{" selects the object path; a response that starts with whitespace
            // before "{" goes to the array parser, fails, and yields null.
            if (response.startsWith("{")) {
                return new JSONObject(response);
            }
            JSONArray arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                // optString returns "" for a missing id, so such an element counts as the business
                // entry. Example: [{"id":"99999"},{"id":"1","result":{}}] returns the second
                // element; an element that is not an object aborts the scan and yields null.
                if (!"99999".equals(json.optString("id"))) {
                    return json;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static boolean isSuccess(String response) {
        JSONObject json = findResponse(response);
        // True only when a result key exists and is not JSON null; an error-only entry gives
        // false.
        return json != null && json.has("result") && !json.isNull("result");
    }

    static List<ProductDetailNewModel> ConverProductDetail(String response) {
        JSONObject json = findResponse(response);
        // The list is never null; it stays empty when there is no entry or no result.
        List<ProductDetailNewModel> list = new ArrayList<ProductDetailNewModel>(1);
        if (json == null || json.isNull("result")) {
            return list;
        }
        Object result = json.opt("result");
        // An array result becomes one model per element; any other result is parsed as a single
        // model, giving a list of size 1.
        if (result instanceof JSONArray) {
            List<ProductDetailNewModel> models = JsonUtils.fromJsonList(result.toString(), ProductDetailNewModel.class);
            if (models != null) {
                list.addAll(models);
            }
        } else {
            ProductDetailNewModel model = JsonUtils.fromJson(result.toString(), ProductDetailNewModel.class);
            if (model != null) {
                list.add(model);
            }
        }
        return list;
    }

    static InsuranceModel ConverInsurance(String bjson) {
        // Empty input returns null; otherwise JsonUtils decides the outcome.
        if (TextUtils.isEmpty(bjson)) {
            return null;
        }
        return JsonUtils.fromJson(bjson, InsuranceModel.class);
    }

    static RpcError getRpcError(String response) {
        JSONObject json = findResponse(response);
        JSONObject error = json == null ? null : json.optJSONObject("error");
        if (error == null) {
            // When there is no entry or no error object, a generic network-error message is
            // returned with empty code and data.
            return new RpcError("", "网络异常，请稍后再试", "");
        }
        // optString turns each missing field into "", so the RpcError fields are never null here.
        return new RpcError(error.optString("code"), error.optString("message"), error.optString("data"));
    }
}
