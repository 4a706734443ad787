/*
 * Cordova entry point that accepts only the sendRecv action and forwards its first JSON argument
 * to MPosService as an event. Replies arrive later through MPosPluginHandler, so the boolean
 * returned here reports only whether dispatch succeeded.
 */
package com.pax.mpos.plugin;

import android.os.Looper;
import android.util.Log;

import com.pax.mpos.service.MPosMessage;
import com.pax.mpos.service.MPosService;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MposPlugin extends CordovaPlugin {
	private static final String TAG = "MposPlugin";
	private static final String ACTION_SENDRECV = "sendRecv";
	public MPosPluginHandler eventHandler = null;	
	public MPosService posService = null;



	@Override
	public boolean execute(String action, JSONArray rawArgs, CallbackContext callbackContext) throws JSONException {

		// Runs before dispatch so the handler holds this call's callback context when the reply is
		// bundled.
		eventHandler = MPosPluginHandler.getInstance(Looper.getMainLooper(),callbackContext);
		posService = MPosService.getInstance(this.cordova.getActivity(), eventHandler);
		
		boolean isValidAction = false;
		boolean result = false;
		if (action.equals(ACTION_SENDRECV)) {
			isValidAction = true;			
			// With no arguments the error callback fires and result stays false.
			if (rawArgs.length() < 1){
				callbackContext.error("MUST have at least 1 argument!");
			} else {
				// A missing object or FN key throws JSONException out of execute.
				String FN = rawArgs.getJSONObject(0).getString("FN");
				Log.d(TAG,"FN == " + FN);
				if (FN.equals("refreshWebUi")){
					// event 4: refresh the web UI
					result = posService.depatchEvent(MPosMessage.MSG_APPCALLBACK_RESULT_SUCCESS, new MPosMessage(rawArgs.getJSONObject(0)));
					Log.d(TAG, "depatchEvent " + result);
					if (!result){
						callbackContext.error("depatch Event error");
						return false;
					}
				} else {
					// event 6: transaction request
					result = posService.depatchEvent(MPosMessage.MSG_FUNCTION, new MPosMessage(rawArgs.getJSONObject(0)));
					Log.d(TAG, "depatchEvent " + result);
					if (!result){
						callbackContext.error("depatch Event error");
						return false;
					}
				}
				result = true;
			}

		}

		// Any action other than sendRecv gets the error callback and a false return.
		if (!isValidAction) {
			Log.e(TAG, "Invalid Action");
			callbackContext.error("Invalid Action");
		}

		return result;
	}

}
