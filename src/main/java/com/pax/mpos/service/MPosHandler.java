/*
 * Declares a Looper-bound Android Handler whose subclasses must both handle queued messages and
 * accept typed MPosMessage events through depatchEvent.
 */
package com.pax.mpos.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class MPosHandler extends Handler
{
	public abstract void handleMessage(Message msg);
	
	public abstract boolean depatchEvent(int iMessageType, MPosMessage mPosMessage);

	public MPosHandler(Looper looper) {
		super(looper);
	}

}
