/*
 * Runs a background thread that wakes every five seconds and asks ActivityManager for the running
 * process list, stopping the service once no process name contains the app's package string.
 * onStartCommand starts that polling thread, and onDestroy clears the shared volatile flag the
 * loop checks. onUnbind also calls stopSelf.
 */
package com.elravo.ifa.app.standard.ui.policy;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elravo.king.framework.log.LogUtil;

/**
 * 后台线程每5秒检查一次本应用进程是否仍在运行，不在运行时停止服务
 */
public class FileService extends Service{

	/**
	 * Written by onDestroy on the main thread and read by the polling thread, so volatile makes
	 * the change visible there; the loop only notices it after its current five-second sleep ends.
	 */
	private volatile boolean keepRunning = true;
	
	/**
	 * 是否有本应用的进程在运行
	 */
	private boolean isAppProcessRunning(){
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		
		for(RunningAppProcessInfo process : am.getRunningAppProcesses()){
			LogUtil.debug("FileService", "process.processName = " + process.processName);
			// A substring match means sub-process names that extend the package string also count
			// as running.
			if(process.processName.contains("com.elravo.ifa.app.standard")){
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.debug("FileService", "onBind");
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.debug("FileService", "onCreate");
	}

	@Override
	public void onDestroy() {
		LogUtil.debug("FileService", "onDestroy");
		keepRunning = false;
		super.onDestroy();
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtil.debug("FileService", "onStart");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.debug("FileService", "onStartCommand");
		new Thread(){
			@Override
			public void run() {
				super.run();
				while(keepRunning){
					try {
						Thread.sleep(1000*5);
						LogUtil.logInfo("FileService", "threadFlag");
						if(!isAppProcessRunning()){
							LogUtil.logError("FileService", "not running");
							// Breaking right after stopSelf ends this thread without waiting for
							// onDestroy to clear the flag.
							stopSelf();
							break;
						}
					} catch (Exception e) {
						// An interruption or any other exception ends the polling without stopping
						// the service.
						break;
					}
				}
			}
		}.start();
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.debug("FileService", "onUnbind");
		stopSelf();
		return super.onUnbind(intent);
	}
	
}
