/*
 * Runs a single background thread with its own Looper and forwards events to an MPosServiceHandler
 * built on that thread. getInstance starts the thread and waits on the isRun flag until run has
 * created the handler. depatchEvent waits on the same flag before forwarding, so callers reach
 * eventHandler only after it has been set.
 */
package com.pax.mpos.service;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

public class MPosService extends Thread
{
	
	private static String TAG = "MPosService";
	private MPosHandler appHandler = null;
	private MPosServiceHandler eventHandler;
	private boolean isRun = false;
	private static MPosService instance = null;
	private Context context = null;

	private MPosService()
	{

	}
	
	/**
	 * init MPosService
	 * @param context
	 * @param appHandler
	 * */
	private MPosService(Context context, MPosHandler appHandler)
	{
		this.context = context;
		this.appHandler = appHandler;
	}

	/**
	 * Only the first call's context and handler reach the constructor; every call, including the
	 * first, then passes its own pair to the event handler's init.
	 */
	public synchronized static MPosService getInstance(Context context, MPosHandler appHandler)
	{
		if (instance == null)
		{
			instance = new MPosService(context, appHandler);
			instance.start();
			try
			{
				instance.waitReady();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// re-init the processor with the current context and handler
		if (instance.eventHandler != null)
			instance.eventHandler.init(context, appHandler);
		
		return instance;
	}

	private synchronized void setReady()
	{
		isRun = true;
		notify();
	}

	/**
	 * Shares this object's monitor with setReady; the 30-second wait only rechecks the flag, so
	 * the method returns once setReady has run or throws if interrupted.
	 */
	private synchronized boolean waitReady() throws InterruptedException
	{
		while (isRun == false)
			wait(30000);

		return isRun;
	}

	/**
	 * push event to MPosService
	 * @param iMessageType which type of msg
	 * @param mPosMessage what msg need to process
	 * */
	public boolean depatchEvent(int iMessageType,
			MPosMessage mPosMessage)
	{
		try
		{
			waitReady();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
			return false;
		}

		return eventHandler.depatchEvent(iMessageType, mPosMessage);
	}

	public void run()
	{
		// prepare must precede myLooper, which would otherwise have no Looper to return; setReady
		// comes after the handler is built, so waiters see a non-null eventHandler, and loop then
		// keeps this thread processing messages.
		Looper.prepare();
		eventHandler = MPosServiceHandler.getInstance(this.context, Looper.myLooper(), appHandler);
		setReady();
		Log.d(TAG, "Send Ready message");
		Looper.loop();
	}

}
