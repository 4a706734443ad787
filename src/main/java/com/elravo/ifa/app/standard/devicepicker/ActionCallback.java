/*
 * Callbacks for an action's start, its result or error, and stop.
 */
package com.elravo.ifa.app.standard.devicepicker;

/**
 * 动作回调
 * 
 */
public interface ActionCallback {

	void onStart();
	
	void onResult(String s, String error);
	
	void onStop();
	
}
