package com.pax.mpos.service;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pax.mpos.process.MPosProcessor;

/**
 * Single handler on the service looper. It feeds JSON messages to one MPosProcessor, one message
 * at a time.
 */
public class MPosServiceHandler extends MPosHandler
{
	
	private static String TAG = "MPosServiceHandler";
	private MPosProcessor mposProcessor;
	private boolean isInHandler = false;
	private static MPosServiceHandler instance = null;

	private MPosServiceHandler(Looper looper) {
		super(looper);
	}
	
	/**
	 * don't use constructor
	 * use getInstance instead
	 * */
	@SuppressWarnings("unused")
	private MPosServiceHandler(Context context, Looper looper, MPosHandler appHandler) {
		super(looper);
		
		mposProcessor = new MPosProcessor(appHandler, context);
	}

	/**
	 * Only the first call's context, looper and handler are used. Later calls return the same
	 * instance.
	 */
	public synchronized static MPosServiceHandler getInstance(Context context, Looper looper, MPosHandler appHandler)
	{
		if (instance == null)
			instance = new MPosServiceHandler(context, looper, appHandler);
		
		return instance;
	}
	
	private synchronized void setBusy()
	{
		isInHandler = true;
	}

	private synchronized void setReady()
	{
		isInHandler = false;
		notify();
	}

	/**
	 * A time of 0 waits until no message is being processed. Any other time waits at most once.
	 * Returns true if still busy.
	 */
	private synchronized boolean waitReady(long time)
			throws InterruptedException
	{
		if (time == 0)
		{
			while (isInHandler == true)
				wait(30000);
		}else
		{
			if (isInHandler == true)
				wait(time);
		}

		Log.d(TAG, "Service isReady :" + isInHandler);

		return isInHandler;
	}

	@Override
	/**
	 * receive msg from MPosService and process.
	 * wait a while if called by app
	 * not wait if aynchronous callback result
	 * */
	public boolean depatchEvent(int iMessageType, MPosMessage mPosMessage)
	{
		Log.d(TAG, "msg type == " + mPosMessage.getiMessageType());
		if (mPosMessage.getiMessageType() == MPosMessage.MSG_TYPE_JSON)
		{
			try
			{
				
				//for aynchronous callback result
				if ((iMessageType == MPosMessage.MSG_APPCALLBACK_RESULT_FAIL) ||
						(iMessageType == MPosMessage.MSG_APPCALLBACK_RESULT_SUCCESS))
				{
					
					// A callback result is accepted only while handleMessage is processing.
					// Otherwise it is dropped and false is returned.
					if (isInHandler == false)
					{
						Log.d(TAG, "isInHandler" + isInHandler);
						return false;
					}
					
					Log.d(TAG, "callback result:" + mPosMessage.getJson().toString());
					mposProcessor.setCallbackResult(mPosMessage);
					return true;
				}
				
				//set callback is fail if now is in callback
				if (mposProcessor.isInCallback())
				{
					mposProcessor.setCallbackResult(null);
					Log.d(TAG, "is in callback");
					return true;
				}
				
				//wait a whild if other msg need to be process
				waitReady(0);
					

				// add to message queen
				Log.d(TAG, "call function :"	+ mPosMessage.getJson().toString());
				return sendMessage(obtainMessage(iMessageType, mPosMessage));
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		Log.d(TAG, "message type error :" + mPosMessage.getiMessageType());

		return false;
	}

	
	@Override
	public synchronized void handleMessage(Message msg)
	{
		// isInHandler brackets processing, so callback results can be routed and new calls wait
		// for it to clear.
		setBusy();
		
		MPosMessage mPosMessage = (MPosMessage) msg.obj;
		mposProcessor.processMessage(mPosMessage);
		
		setReady();
		
		Log.d(TAG, "end process");
	}

	/**
	 * re-init the processor with a new handler and context
	 * */
	public  void init(Context context, MPosHandler appHandler)
	{
		 // Acts on the static instance, not necessarily this object.
		 if (instance != null)
			 instance.mposProcessor.init(appHandler, context);
	}

}
