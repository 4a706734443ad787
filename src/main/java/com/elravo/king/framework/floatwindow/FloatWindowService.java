/*
 * A background service that polls every 500 ms on a Timer thread and posts window changes to a
 * handler created with the service. On the home screen, or when this app's process is not in the
 * foreground, it hides both windows. When the app is in the foreground it shows the small window
 * and leaves the big one as it is. The timer starts on the first start command and is cancelled in
 * onDestroy.
 */
package com.elravo.king.framework.floatwindow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {
	private Handler handler = new Handler();
	private Timer timer;

	// 检测Home界面
	private boolean isHomeForeground() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Takes only the top task and compares its top activity's package with every package that
		// answers a HOME intent.
		List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
		return getHomePackages().contains(taskInfoList.get(0).topActivity.getPackageName());
	}

	private List<String> getHomePackages() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Collects the packages of all activities matching ACTION_MAIN with CATEGORY_HOME, so a
		// device with several launchers yields several names.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	// 检测应用是否在前台
	public boolean isAppInForeground() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// 枚举进程
		if (appProcesses == null) {
			return false;
		}

		// 获取包信息
		PackageInfo info = null;
		try {
			info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// Foreground means a process whose name equals this package and whose importance
				// is exactly IMPORTANCE_FOREGROUND. A process named with a ":suffix" does not
				// match.
				if (appProcess.processName.equals(info.packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		return false;
	}

	class ForegroundCheckTask extends TimerTask {
		@Override
		public void run() {
			final boolean homeForegroundFlag = isHomeForeground();
			if (homeForegroundFlag) { // 当前在Home界面
				// Window calls are posted to the handler because this task runs on the Timer's own
				// thread, not the thread that owns the views.
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatWindowManager.hideSmallWindow(getApplicationContext());
						FloatWindowManager.hideBigWindow(getApplicationContext());
					}
				});
				// Returning here skips the app-foreground check once home is detected.
				return;
			}
			
			if (isAppInForeground()) { // 在当前的应用
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatWindowManager.showSmallWindow(getApplicationContext());
					}
				});
			} else { // 在其他应用
				handler.post(new Runnable() {
					@Override
					public void run() {
						FloatWindowManager.hideSmallWindow(getApplicationContext());
						FloatWindowManager.hideBigWindow(getApplicationContext());
					}
				});
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops further polls. Runnables already posted to the handler may still run.
		timer.cancel();
		timer = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The null check keeps repeated start commands from stacking timers. The first check runs
		// immediately, with a delay of 0.
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new ForegroundCheckTask(), 0, 500);
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
