/*
 * Thin wrappers around a new Gson instance per call. fromJson2 parses a string into the given
 * class, and on any error it logs and returns null. The other two methods serialise an object or a
 * list to JSON.
 */
package com.elravo.king.framework.util;

import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

/**
 * 通过gson解析
 */
public class GsonUtil {
	
	public static <T> T fromJson2(String jsonStr, Class<T> clazz){
		Gson gson =  new Gson();
		T t = null;
		try{
			t = gson.fromJson(jsonStr, clazz);
		}catch(Exception e){
			Log.e("GSON_TOOLS", e.toString());
		}
		return t;
	}
	
	public static <T> String toJson2(T t){
		Gson gson =  new Gson();
		String jsonStr = gson.toJson(t);
		return jsonStr;
	}
	
	public static <T> String toJsonList(List<T> list){
		Gson gson =  new Gson();
		String jsonStr = gson.toJson(list);
		return jsonStr;
	}
}
