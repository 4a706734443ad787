/*
 * Builds JSON-RPC 2.0 request bodies as arrays whose first element is a fixed etc.get_session call
 * with id 99999, followed by the real call or calls. It also reads the error code or a result
 * field from a parsed response map. The builders differ in how they convert parameter values:
 * buildRequest puts them in as given, while the others keep Integer and Boolean and turn
 * everything else into strings. A JSONException is printed, and the array built so far, possibly
 * just "[]", is still returned.
 */
package com.elravo.king.framework.util;

import com.elravo.ifa.app.standard.IFAApplication;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRpc {

	public static String buildRequest(String id, String method, Map<String, ?> params) {
		JSONArray jsonArray = new JSONArray();
		try {
			// 添加事件统计
			AnalyticsFacade.onEventWithValue(IFAApplication.getContext(), "TECH_networkRequest", method);

			JSONObject obj = new JSONObject();
			obj.put("jsonrpc", "2.0");
			obj.put("id", id);
			obj.put("method", method);

			JSONObject paramsObj = new JSONObject();
			// Values go in unconverted, and JSONObject.put with a null value removes the key, so
			// null parameters are left out of params.
			for (String key : params.keySet()) {
				paramsObj.put(key, params.get(key));
			}
			obj.put("params", paramsObj);

			JSONObject session = new JSONObject();
			session.put("jsonrpc", "2.0");
			session.put("id", "99999");
			session.put("method", "etc.get_session");
			session.put("params", new JSONObject());

			jsonArray.put(session);
			jsonArray.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonArray.toString();
	}
	/**
	 *构建列表参数请求json
	 *
	 * @param id
	 * @param method
	 * @param params        普通入参的集合
	 * @param subFormName   二级参数列表的名称
	 * @param subFormList   二级参数列表的集合
	 * @return
	 */
	public static String buildRequestWithList(String id, String method, Map<String, Object> params,
	                                          String subFormName, List<Map<String, String>> subFormList){
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject obj = new JSONObject();
			obj.put("jsonrpc", "2.0");
			obj.put("id", id);
			obj.put("method", method);

			JSONObject paramsObj = new JSONObject();

			//普通入参的集合
			for(String key :params.keySet()) {
				Object object = params.get(key);
				// Integer and Boolean stay JSON numbers and booleans; every other type becomes a
				// string, so 3L is sent as "3" and null as an empty string.
				if (object instanceof Integer){
					paramsObj.put(key, ((Integer) object ).intValue());
				}else if(object instanceof Boolean){
					paramsObj.put(key, ((Boolean)object).booleanValue());
				}else{
					if(params.get(key) == null){
						paramsObj.put(key,"");
					}else{
						paramsObj.put(key, params.get(key).toString());
					}
				}
			}

			//二级参数列表的集合
			JSONArray subFormArray = new JSONArray();
			// With a null or empty list the subFormName key still appears, holding an empty array.
			if(subFormList != null && subFormList.size()>0){
				for (Map<String, String> map : subFormList){
					JSONObject  subFormObj = new JSONObject();
					for(String key :map.keySet()){
						subFormObj.put(key,map.get(key));
					}
					subFormArray.put(subFormObj);
				}
			}
			paramsObj.put(subFormName, subFormArray);

			obj.put("params", paramsObj);

			JSONObject session = new JSONObject();
			session.put("jsonrpc", "2.0");
			session.put("id", "99999");
			session.put("method", "etc.get_session");
			session.put("params", new JSONObject());

			jsonArray.put(session);
			jsonArray.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonArray.toString();

	}

	/**
	 *构建批量调用的json字符串
	 *
	 * @param ids
	 * @param methods
	 * @param params        普通入参的集合
	 * @return
	 */
	public static String buildBatchRequest(List<String> ids, List<String> methods, List<? extends Map<String, ?>> params){
		JSONArray jsonArray = new JSONArray();
		try {

			JSONObject session = new JSONObject();
			session.put("jsonrpc", "2.0");
			session.put("id", "99999");
			session.put("method", "etc.get_session");
			session.put("params", new JSONObject());
			jsonArray.put(session);

			// The three lists are read at the same index and the count comes from params, so ids
			// and methods need at least as many entries as params.
			for(int i=0;i<params.size();i++){
				String k = ids.get(i);
				String v = methods.get(i);
				Map<String, ?> map = params.get(i);

				JSONObject obj = new JSONObject();
				obj.put("jsonrpc", "2.0");
				obj.put("id", k);
				obj.put("method", v);

				JSONObject paramsObj = new JSONObject();

				//普通入参的集合
				for(String key : map.keySet()) {
					Object object = map.get(key);
					if (object instanceof Integer){
						paramsObj.put(key, ((Integer) object ).intValue());
					}else if(object instanceof Boolean){
						paramsObj.put(key, ((Boolean)object).booleanValue());
					}else{
						// Values other than Integer and Boolean are turned into strings with
						// toString, so every value in each map must be non-null.
						paramsObj.put(key, map.get(key).toString());
					}
				}
				obj.put("params", paramsObj);
				jsonArray.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonArray.toString();
	}

	/**
	 * Produces the same array shape as buildRequest, but with the Integer, Boolean and string
	 * conversion and no analytics event.
	 */
	public static String buildRequestWithSession(String id, String method, Map<String, ?> params) {
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject obj = new JSONObject();
			obj.put("jsonrpc", "2.0");
			obj.put("id", id);
			obj.put("method", method);

			JSONObject paramsObj = new JSONObject();
			for(String key :params.keySet()) {
				Object object = params.get(key);
				if (object instanceof Integer){
					paramsObj.put(key, ((Integer) object ).intValue());
				}else if(object instanceof Boolean){
					paramsObj.put(key, ((Boolean)object).booleanValue());
				}else{
					if(params.get(key) == null){
						paramsObj.put(key,"");
					}else{
						paramsObj.put(key, params.get(key).toString());
					}
				}
			}
			obj.put("params", paramsObj);

			JSONObject session = new JSONObject();
			session.put("jsonrpc", "2.0");
			session.put("id", "99999");
			session.put("method", "etc.get_session");
			session.put("params", new JSONObject());
			jsonArray.put(session);
			jsonArray.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray.toString();

	}

	/**
	 * 获取json数据【error】部分code编码
	 * @param map
	 * @return
	 */
	public static String getErrorCode(Map<?, ?> map){
		String errorCode = null;
		try{
			// The error entry is printed back to text and reparsed, so it must print as a JSON
			// object; errorCode stays null if that parse fails or there is no code.
			JSONObject errorObj = new JSONObject(map.get("error").toString());
			errorCode = errorObj.get("code").toString();

		}catch (JSONException e){
			e.printStackTrace();
		}
		return errorCode;
	}
	/**
	 * 获取json数据【result】部分fieldName部分字段数据
	 * @param map
	 * @return
	 */
	public static String getResultField(Map<?, ?> map,String fieldName){
		String result = null;
		try{
			JSONObject resultObj = new JSONObject(map.get("result").toString());
			// As in getErrorCode, an unparsable result or a missing field yields null; the field
			// is returned as text, so a number 5 becomes "5".
			result = resultObj.get(fieldName).toString();
		}catch (JSONException e){
			e.printStackTrace();
		}
		return result;
	}

}
