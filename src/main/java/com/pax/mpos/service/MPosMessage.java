/*
 * Wraps either a JSON object or a plain string as one message and records which of the two it
 * holds; the int constants are the type codes passed alongside a message when it is dispatched.
 */
package com.pax.mpos.service;

import org.json.JSONObject;

public class MPosMessage
{
	public static final int MSG_TYPE_JSON = 1;
	public static final int MSG_TYPE_STRING = 2;
	public static final int MSG_APPCALLBACK = 3;
	public static final int MSG_APPCALLBACK_RESULT_SUCCESS = 4;
	public static final int MSG_APPCALLBACK_RESULT_FAIL = 5;
	
	public static final int MSG_FUNCTION = 6;
	public static final int MSG_FUNCTION_RESULT_SUCCESS = 7;
	public static final int MSG_FUNCTION_RESULT_FAIL = 8;

	/**
	 * Only the constructors set this, to MSG_TYPE_STRING or MSG_TYPE_JSON; there is no setter, so
	 * the other codes are never stored here.
	 */
	private int iMessageType = 0;
	private JSONObject json = null;
	private String msg = null;

	public MPosMessage(String msg)
	{
		this.msg = msg;
		this.iMessageType = MSG_TYPE_STRING;
	}

	public MPosMessage(JSONObject json)
	{
		this.json = json;
		this.iMessageType = MSG_TYPE_JSON;
	}

	public JSONObject getJson() {
		return json;
	}

	public String getMsg() {
		return msg;
	}

	public int getiMessageType() {
		return iMessageType;
	}

}
