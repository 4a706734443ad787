/*
 * Carries an error as a JSON object with keys FN, retCode and desc instead of an exception
 * message, since the constructor passes nothing to the superclass. The object is built only when
 * MPosErrorCodeMapper has a description for code 0x9001, which also serves as desc when none is
 * given. Any failure while building is logged and leaves the object null.
 */
package com.pax.mpos.exception;

import android.util.Log;

import com.pax.mpos.data.MPosErrorCodeMapper;
import com.pax.mpos.util.Utils;

import org.json.JSONObject;

public class MPosException extends RuntimeException {
	private static final long serialVersionUID = 2378849338515736329L;
	public static final String TAG = "MPosError";
	
	
	private JSONObject myEexception = null;
	
	public MPosException(short retCode, String functionName, String desc){
		myEexception = null;
		try {
			String defaultDesc = MPosErrorCodeMapper.getErrDescByErrCode((short)0x9001);
			if(defaultDesc != null){
				JSONObject json = new JSONObject();
				if(functionName != null){
					json.put("FN", functionName);
				} else {
					json.put("FN","SystemError");
				}
				byte[] tmp = new byte[2];
				Utils.short2ByteArray(retCode,tmp,0);
				json.put("retCode",  Utils.bcd2Str(tmp));
				if(desc != null){
					json.put("desc", desc);
				}else {
					json.put("desc", defaultDesc);
				}
				myEexception = json;
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}
	

	public JSONObject getMyEexception() {
		return myEexception;
	}

	public void setMyEexception(JSONObject myEexception) {
		this.myEexception = myEexception;
	}

	

}
