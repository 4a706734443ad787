/*
 * Converts its argument to text with toString and forwards it to a JsonUtil parser, choosing the
 * variant for one object or for a List, ArrayList or LinkedList of the class. toMap passes its
 * string straight to parseRpcResponse.
 */
package com.elravo.king.framework.util;

import com.elravo.king.framework.json.JsonUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JsonUtils {
    public static <T> T fromJson(Object obj, Class<T> clazz){
		return JsonUtil.parseObject(obj.toString(), clazz);
	}

	public static Map toMap(String obj){
		return JsonUtil.parseRpcResponse(obj);
	}
	
	public static <T> List<T> fromJsonList(Object obj, Class<T> clazz){
		return JsonUtil.parseList(obj.toString(),clazz);
	}
	
	public static <T> ArrayList<T> fromJsonArrayList(Object obj, Class<T> clazz){
		return JsonUtil.parseArray(obj.toString(),clazz);
	}

	public static <T> LinkedList<T> fromJsonLinkedList(Object obj, Class<T> clazz){
		return JsonUtil.parseGsonList(obj.toString(),clazz);
	}
}
