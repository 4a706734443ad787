/*
 * Turns service replies into Cordova callbacks on the thread of the given looper. One shared
 * instance exists: each getInstance call replaces the stored callback context, depatchEvent
 * bundles the current context with the reply into a Message, and handleMessage unpacks both and
 * calls error or success on that context.
 */
package com.pax.mpos.plugin;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pax.mpos.service.MPosHandler;
import com.pax.mpos.service.MPosMessage;

import org.apache.cordova.api.CallbackContext;

public class MPosPluginHandler extends MPosHandler {

	private static final String TAG = "MPosPluginHandler";
	private static MPosPluginHandler instance = null;
	private CallbackContext cordovaContext = null;

	private MPosPluginHandler(Looper lp){
		super(lp);
	}


	/**
	 * The looper is used only on the first call; later calls reuse the existing handler and just
	 * swap in the new callback context.
	 */
	public static synchronized MPosPluginHandler getInstance(Looper lp,CallbackContext callbackContext){
		if (instance == null){
			instance = new MPosPluginHandler(lp);
		}

		instance.setCordovaContext(callbackContext);

		return instance;
	}


	private void setCordovaContext(CallbackContext callbackContext) {
		this.cordovaContext = callbackContext;
	}


	@Override
	public synchronized boolean depatchEvent(int errno, MPosMessage msg) {

		// the reply carries the caller it was sent for, so a request made meanwhile cannot take it
		return sendMessage(obtainMessage(errno, new Object[] { msg, cordovaContext }));
	}

	@Override
	public synchronized void handleMessage(Message msg) {
		Log.d(TAG, "message type = " + msg.what);
		// Relies on the two-element array built in depatchEvent, with the reply first and its
		// callback context second.
		Object[] reply = (Object[]) msg.obj;
		MPosMessage mPosMessage = (MPosMessage) reply[0];
		CallbackContext callbackContext = (CallbackContext) reply[1];
		// only JSON messages (type 1) are forwarded to the web side
		if (mPosMessage == null || mPosMessage.getiMessageType() != MPosMessage.MSG_TYPE_JSON){
			Log.d(TAG,"begin fail callback");
			callbackContext.error("error data formate");
			return;
		}

		// Every message code goes to the default branch.
		switch(msg.what){
		default:

			// message 8 reports a system error
			if (msg.what == MPosMessage.MSG_FUNCTION_RESULT_FAIL){
				Log.d(TAG,"begin fail callback");
				callbackContext.error(mPosMessage.getJson());
			} else {
				Log.d(TAG,"begin success callback");
				callbackContext.success(mPosMessage.getJson());
			}

		}
	}

}
