/*
 * Converts JSON text into objects and maps with org.json, plus one Gson-based variant. parseObject
 * makes an instance through the no-arg constructor and passes each top-level key's value, as text,
 * to ReflectUtil.invokeSetter. The array methods run each element through parseObject and drop the
 * nulls. Parse failures are logged through LogUtil and return null, except in parseGsonList, which
 * lets Gson's exceptions propagate.
 */
package com.elravo.king.framework.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.elravo.king.framework.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * json字符串转换为对象
	 */
	public static <T> T parseObject(String jsonStr, Class<T> cls) {

		JSONObject json;
		Object o;

		try {

			json = new JSONObject(jsonStr);

			try {
				// Needs an accessible no-arg constructor; without one, the exception is logged and
				// null is returned.
				o = cls.newInstance();

				Iterator<?> propertys = json.keys();
				String property = null;

				while (propertys.hasNext()) {
					property = propertys.next().toString();
					// Nested objects and arrays are passed as their JSON text. Keys with no
					// matching field or setter are skipped silently, so unknown keys never fail
					// the parse. For {"id":5,"name":"a"}, an int field id gets setId(5) and name
					// gets setName("a").
					ReflectUtil.invokeSetter(o, property, json.get(property).toString());
				}

				return (T) o;

			} catch (IllegalAccessException e) {
				LogUtil.printErrorLine(e.getMessage());
			} catch (InstantiationException e) {
				LogUtil.printErrorLine(e.getMessage());
			}

		} catch (JSONException e) {
			LogUtil.printErrorLine(e.getMessage());
		}

		return null;
	}

	/**
	 * 解析JSON-RPC响应字符串。
	 */
	public static Map parseRpcResponse(String jsonStr) {
		JSONObject json;

		try {
			json = new JSONObject(jsonStr);

			Map map = new HashMap();

			// Each field has its own try, so one missing field only leaves that key out of the map
			// instead of stopping the others.
			try {
				map.put("jsonrpc", json.getString("jsonrpc"));
			} catch (JSONException e) {
				LogUtil.printErrorLine(e.getMessage());
			}

			try {	
				// A JSON null result is stored as an empty string. A missing result throws, is
				// logged, and leaves the key absent.
				if (json.get("result") == JSONObject.NULL) {
					map.put("result", "");
				} else {
					map.put("result", json.getString("result"));
				}
			} catch (JSONException e) {
				LogUtil.printErrorLine(e.getMessage());
			}

			try {	
				map.put("error", json.getString("error"));
			} catch (JSONException e) {
				LogUtil.printErrorLine(e.getMessage());
			}

			try {
				map.put("id", json.getString("id"));
			} catch (JSONException e) {
				LogUtil.printErrorLine(e.getMessage());
			}


			return map;

		} catch (JSONException e) {
			LogUtil.printErrorLine(e.getMessage());
			return null;
		}
	}

	public static <T> ArrayList<T> parseArray(String string, Class<T> cls) {

		JSONArray jsonArray;
		ArrayList<T> objArray;
		Object o;

		try {
			jsonArray = new JSONArray(string);

			objArray = new ArrayList<T>();

			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element is turned back into text and parsed again. Elements that fail
				// become null and are left out, so the list can be shorter than the array. Input
				// that is not an array returns null.
				o = parseObject(jsonArray.get(i).toString(), cls);
				if (o != null) {
					objArray.add((T) o);
				}
			}

			return objArray;
		} catch (JSONException e) {
			LogUtil.printErrorLine(e.getMessage());
			return null;
		}
	}

	public static <T> List<T> parseList(String string, Class<T> cls) {
		JSONArray jsonArray;
		ArrayList<T> objList;
		Object o;

		try {

			jsonArray = new JSONArray(string);

			objList = new ArrayList<T>();

			for (int i = 0; i < jsonArray.length(); i++) {
				// Same steps as parseArray; only the declared return type differs.
				o = parseObject(jsonArray.get(i).toString(), cls);
				if (o != null) {
					objList.add((T) o);
				}

			}

			return objList;

		} catch (JSONException e) {
			LogUtil.printErrorLine(e.getMessage());

			return null;
		}
	}

	public static <T> LinkedList<T> parseGsonList(String strJson, Class<T> cls) {
		JsonParser parser = new JsonParser();
		// Gson binds values by field name. Malformed input, or a top level that is not an array,
		// throws rather than returning null.
		JsonArray arr = parser.parse(strJson).getAsJsonArray();
		LinkedList<T> list = new LinkedList<T>();
		Gson gson = new Gson();
		for (JsonElement json : arr) {
			list.add(gson.fromJson(json, cls));
		}
		return list;
	}
	
}
