/*
 * Hosts the three main tabs in a FragmentTabHost and coordinates navigation, badges and the
 * gesture lock around them. Launch extras are read in onCreate and again in onNewIntent; pageFlag
 * either redirects to a detail screen and finishes (onCreate) or selects a tab and is then cleared
 * (onStart, onNewIntent). onResume decides whether to show gesture verification from loginWayFlag,
 * fromGestureEdit and the lock timeout, acquiring the lock once and releasing it in onStop. The
 * activity listens for badge counts through InvestEventDispatcher, registers a package
 * install/remove receiver on every onStart, and handles a double back press to shut the app down.
 */
package com.elravo.ifa.app.standard.ui;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.elravo.ifa.app.standard.ui.policy.FileService;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.RotateModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.piwik.TrackVideoDurationService;
import com.elravo.ifa.app.standard.receiver.MyInstalledReceiver;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.Index.FirstFragment;
import com.elravo.ifa.app.standard.ui.gesture.GestureLockManager;
import com.elravo.ifa.app.standard.ui.gesture.GestureVerifyActivity;
import com.elravo.ifa.app.standard.ui.invest.CashPurseDetailsActivity;
import com.elravo.ifa.app.standard.ui.invest.InvestEventDispatcher;
import com.elravo.ifa.app.standard.ui.invest.InvestEventListener;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.invest_wm.MyInvestFragment;
import com.elravo.ifa.app.standard.ui.product.ProductFirstFragment;
import com.elravo.king.activity.AppManager;
import com.elravo.king.framework.config.AppConfig;
import com.elravo.king.framework.crash.CrashHandler;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.StartTimeRecorder;
import com.elravo.king.framework.util.WakeupReporter;
import com.taobao.sophix.SophixManager;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity implements InvestEventListener
{
	private FragmentTabHost tabHost;
	private String[] tabTitles = { "首页", "投资理财", "我的" };
	private int[] tabIconsNormal = { R.drawable.tab_icon_first_nomal, R.drawable.tab_icon_product_normal, R.drawable.tab_icon_invest_normal };
	private int[] tabIconsPressed = { R.drawable.tab_icon_first_press, R.drawable.tab_icon_product_selected, R.drawable.tab_icon_invest_selected };
	private Class[] tabFragmentClasses = { FirstFragment.class, ProductFirstFragment.class, MyInvestFragment.class };
	/**
	 * These three arrays are filled by getTabView during onCreate; changeTabView and onEvent index
	 * them and need that setup done first.
	 */
	private ImageView[] tabIconViews = new ImageView[tabTitles.length];
	private TextView[] tabTipViews = new TextView[tabTitles.length];
	private TextView[] tabTextViews = new TextView[tabTitles.length];
	private String loginWayFlag = "";
	public String pageFlag = "";
	private boolean fromGestureEdit = false;
	private boolean isVerifyGestureLocked = false;
	public String pageTag = "";
	public boolean fromJpush=false;

	/**
	 * Static, so the two-press window is shared by all instances; the timer thread resets it.
	 */
	private static Boolean isExit = false;
	private MyInstalledReceiver installReceiver;

	/**
	 * 切换Tab
	 * 
	 * @param index
	 */
	private void changeTabView(int index)
	{
		// Highlights only the chosen index and resets the others, so calling it repeatedly with
		// the same index is harmless.
		for (int i = 0; i < tabTitles.length; i++)
		{
			if (i == index)
			{
				tabIconViews[i].setImageResource(tabIconsPressed[i]);
				tabTextViews[i].setTextColor(this.getResources().getColor(R.color.com_main_A));
			}
			else
			{
				tabIconViews[i].setImageResource(tabIconsNormal[i]);
				tabTextViews[i].setTextColor(Color.parseColor("#7f8298"));
			}
		}
	}

	/**
	 * Tab的布局
	 * 
	 * @param index
	 * @return
	 */
	private View getTabView(int index)
	{
		View view = View.inflate(this, R.layout.tabcontent, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		TextView textView = (TextView) view.findViewById(R.id.tips_point);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(tabTitles[index]);
		tabIconViews[index] = imageView;
		tabTextViews[index] = text;
		tabTipViews[index] = textView;
		return view;
	}

	/** 两次按返回键退出程序 */
	private void exitClick()
	{
		// First press arms a 2000 ms window; a second press inside it stops both services, reports
		// the wake state as false and finishes all activities known to AppManager.
		if (isExit == false)
		{
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run()
				{
					isExit = false;
				}
			}, 2000);
		}
		else
		{
			// 停止计时服务
			stopService(new Intent(this, TrackVideoDurationService.class));

			stopService(new Intent(this, FileService.class));

			WakeupReporter.reportWakeState(false);

			AppManager.getInstance().finishAll();

		}
	}

	@Override
	public void onEvent(Object eventData)
	{
		// The cast throws if the event is not a RotateModel; the catch swallows that and leaves
		// the badge unchanged.
		try
		{
			if (tabTipViews != null)
			{
				RotateModel rotateModel = (RotateModel) eventData;
				// Index 2 is the "我的" tab; a null model or a count of "0" hides its badge, and any
				// other count string is shown as is.
				if (rotateModel == null || "0".equals(rotateModel.getCount()))
				{
					tabTipViews[2].setVisibility(View.INVISIBLE);
				}
				else
				{
					tabTipViews[2].setText(rotateModel.getCount());
					tabTipViews[2].setVisibility(View.VISIBLE);
				}
			}
			else
			{
				tabTipViews[2].setVisibility(View.INVISIBLE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 通过String来进行切换tab，变量值对应分别是:product,invest,mediaInfomation
	 * 
	 * @param target
	 * @param index
	 */
	public void switchTabByName(String target, String index)
	{
		// "invest" selects tab 2 and "product" tab 1; "mediaInfomation" and any other value leave
		// the current tab unchanged.
		switch (target)
		{
			case "invest":
				selectTab(2);
				break;
			case "product":
				selectTab(1);
				break;
			case "mediaInfomation":
			default:
				break;
		}
	}

	/**
	 * 投资理财页要打开的子Tab（pageTag），取一次后清空
	 */
	public String getProductTabIndex()
	{
		// Read-once: a second call returns "" until pageTag is set again by a new intent.
		String tab = pageTag;
		pageTag = "";
		return tab;
	}

	/**
	 * 切换Tab
	 * 
	 * @param index
	 */
	public void selectTab(int index)
	{
		// Indices outside 0 to 2 are ignored with no tracking and no tab change.
		if (index >= 0 && index <= 2)
		{
			if (fromJpush)
			{
				//如果为Jpush跳转
				LogUtil.logInfo("<<<Jpush","---");
				// Only when opened from a push is the home fragment's progress dialog dismissed,
				// found through its tab tag. From onStart the tab fragments are not attached yet.
				FirstFragment fragment_first= (FirstFragment) getSupportFragmentManager().findFragmentByTag(tabTitles[0]);
				if (fragment_first != null && fragment_first.getProgressDialog().isShowing())
				{
					fragment_first.getProgressDialog().dismiss();
				}
			}
			if (index == 0)
			{
				PiwikTracking.trackEvent("home", "hometab");
			}
			else if (index == 1)
			{
				PiwikTracking.trackEvent("home", "investab");
			}
			else if (index == 2)
			{
				PiwikTracking.trackEvent("home", "minetab");
			}
			// The icons and text are also set directly here rather than left only to the
			// tab-change listener.
			tabHost.setCurrentTab(index);
			changeTabView(index);
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		// Deregisters from AppManager so finishAll no longer reaches this activity.
		AppManager.getInstance().removeActivity(MainActivity.this);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mainactivity);

		AnalyticsFacade.setDebugMode(false);

		if (getIntent() != null)
		{
			loginWayFlag = getIntent().getStringExtra("loginWayFlag");
			pageFlag = getIntent().getStringExtra("pageFlag");
			fromGestureEdit = getIntent().getBooleanExtra("fromgestureeditactivity", false);
			pageTag = getIntent().getStringExtra("pageTag");
			fromJpush = getIntent().getBooleanExtra("fromJpush",false);
		}
		AppPrefs.setSd(getApplicationContext(), UserSession.sessionId);

		AppManager.getInstance().addActivity(MainActivity.this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.maincontent);
		// Tab tags are the titles, which is how selectTab later finds the home fragment by
		// tabTitles[0].
		for (int i = 0; i < tabTitles.length; i++)
		{
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(getTabView(i));
			tabHost.addTab(tabSpec, tabFragmentClasses[i], null);
		}
		// 去掉分割线
		tabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId)
			{
				changeTabView(tabHost.getCurrentTab());
			}
		});

		// 第一次进来，默认选择第一个
		changeTabView(0);


		if (AppConfig.crashHandlerEnabled)
		{
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));
		}

		// 根据pageFlag跳转到交易详情或产品详情
		if (!StringUtils.isEmpty(pageFlag))
		{
			// These two pageFlag values open a detail screen and finish this activity; other
			// non-empty values stay set so onStart can switch tabs.
			if ("transactionId".equals(pageFlag))
			{

				if (null != getIntent())
				{
					String transactionId = getIntent().getStringExtra("transactionId");
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, TradeDetailActivity.class);
					intent.putExtra("transactionId", transactionId);
					startActivity(intent);
					finish();
				}

			}
			else if ("productid".equals(pageFlag))
			{

				if (null != getIntent())
				{
					String productId = getIntent().getStringExtra("productid");
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, CashPurseDetailsActivity.class);
					intent.putExtra("productId", productId);
					startActivity(intent);
					finish();
				}
			}

		}

		// The service is bound with BIND_AUTO_CREATE and also started; exitClick is where it is
		// stopped.
		Intent intent = new Intent(getApplicationContext(), FileService.class);
		bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
			}
		}, Service.BIND_AUTO_CREATE);
		startService(intent);
		/** 注册角标红点更新监听者 */
		InvestEventDispatcher.getInstance().addListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Mirrors the registration at the end of onCreate so the dispatcher no longer calls
		// onEvent on a destroyed activity.
		InvestEventDispatcher.getInstance().removeListener(this);

		if (installReceiver != null)
		{
			unregisterReceiver(installReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;

		switch (keyCode)
		{
			// Back is always consumed here, so super never sees it; every other key falls through
			// to the default handling.
			case KeyEvent.KEYCODE_BACK:
				this.exitClick();
				return true;
		}

		if (!result)
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so the reads below and any later getIntent calls see the new
		// extras.
		setIntent(intent);
		if (getIntent() != null)
		{
			loginWayFlag = getIntent().getStringExtra("loginWayFlag");
			pageFlag = getIntent().getStringExtra("pageFlag");
			fromGestureEdit = getIntent().getBooleanExtra("fromgestureeditactivity", false);
			pageTag = getIntent().getStringExtra("pageTag");
			fromJpush = getIntent().getBooleanExtra("fromJpush",false);
		}
		// 表明一旦有值要进行tab切换
		if (!StringUtils.isEmpty(pageFlag))
		{
			if ("product".equals(pageFlag))
			{
				selectTab(1);
			}
			else if ("invest".equals(pageFlag))
			{
				selectTab(2);
			}
			else if ("setting".equals(pageFlag))
			{
				selectTab(0);
			}
			pageFlag = "";
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		AnalyticsFacade.onPause(this);

		StartTimeRecorder.recordStartTime();

		LogUtil.logInfo("AppLog", "onPause MainActivity");
	}

	@Override
	protected void onResume()
	{

		super.onResume();
		SophixManager.getInstance().queryAndLoadNewPatch();
		// Verification is considered only when a login phone and a gesture password for it are
		// both stored.
		if (AppPrefs.hasLoginPhone(getApplicationContext()) && AppPrefs.hasGpForPhone(getApplicationContext()))
		{
			// 直接从loginActivity过来
			if ("normallogin".equals(loginWayFlag))
			{
				// 清空这个参数，保证下次APP从后台切换前台时进行手势验证
				loginWayFlag = "";

			}
			else if (AppConfig.gestureLockEnabled && "autologin".equals(loginWayFlag) && !fromGestureEdit)
			{
				// 启动页过来的，必须进行手势验证
				loginWayFlag = "";
				Intent intent = new Intent(this, GestureVerifyActivity.class);
				startActivity(intent);
				GestureLockManager.unlock();

			}
			else if (AppConfig.gestureLockEnabled && !fromGestureEdit && GestureLockManager.isLocked() && GestureLockManager.isTimedOut())
			{
				// 超时验证
				loginWayFlag = "";
				Intent intent = new Intent(this, GestureVerifyActivity.class);
				startActivity(intent);
				GestureLockManager.unlock();
			}
		}
		// The lock is acquired once per visible period; onStop releases it and clears the flag, so
		// the next onResume acquires it again.
		if (!isVerifyGestureLocked)
		{
			GestureLockManager.acquire();
			isVerifyGestureLocked = true;
		}

		// 从手势编辑界面跳回 需要把该标志置为false
		if (fromGestureEdit)
		{
			fromGestureEdit = false;
		}

		AnalyticsFacade.onResume(this);

		LogUtil.logInfo("AppLog", "onResume MainActivity");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LogUtil.logInfo("AppLog", "onStart MainActivity");
		// 表明一旦有值要进行tab切换
		if (!StringUtils.isEmpty(pageFlag))
		{
			if ("product".equals(pageFlag))
			{
				selectTab(1);
			}
			else if ("invest".equals(pageFlag))
			{
				selectTab(2);
			}
			else if ("setting".equals(pageFlag))
			{
				selectTab(0);
			}
			pageFlag = "";
		}
		// 注销上一次注册的接收器，避免重复注册
		if (installReceiver != null)
		{
			// onStop does not unregister the receiver, so the previous one is dropped here before
			// a new one is registered.
			unregisterReceiver(installReceiver);
		}
		// app在启动后 注册
		installReceiver = new MyInstalledReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package added and removed broadcasts carry a package: data URI, so without this scheme
		// the filter would not match them.
		filter.addDataScheme("package");
		this.registerReceiver(installReceiver, filter);
	}

	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Pairs with the acquire in onResume; resetting the flag lets the next resume acquire
		// again.
		if (isVerifyGestureLocked)
		{
			GestureLockManager.release();
			isVerifyGestureLocked = false;
		}
	}
}
