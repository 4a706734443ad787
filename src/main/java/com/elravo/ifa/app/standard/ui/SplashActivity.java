/*
 * Picks the first screen at launch and hands off to it. It restores a saved session id into
 * UserSession, then copies any deep-link URI parameters into an outgoing Intent. It sends the user
 * to the guide, login or main page, based on the guide and version check and on whether a login
 * phone is stored, then starts that page and finishes itself. needGuide both reads and writes the
 * stored version, so its answer depends on when it is called: right after an upgrade a first call
 * returns true and a second returns false.
 */
package com.elravo.ifa.app.standard.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;
import com.elravo.ifa.app.standard.ui.product.DeepLinkParams;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.AppInfo;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.JsonUtils;

/**
 * 启动页：首次安装或升级进引导页，未登录进登录页，已登录进主页（需手势验证）
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 启动页不做手势验证，进主页后再验证
		gestureEnabled = false;
		// The flag is assigned ahead of super.onCreate so it already holds false while the base
		// class sets itself up.
		super.onCreate(savedInstanceState);
		setPageName("启动页");

		// 恢复本地保存的会话
		if (AppPrefs.hasSd(getApplicationContext())) {
			UserSession.sessionId = AppPrefs.getSd(getApplicationContext());
		}

		Intent intent = new Intent();
		// Deep-link extras go in before the target is chosen, so they travel with whichever page
		// is started below. A missing launch intent or a URI-less launch adds nothing.
		putDeepLinkExtras(intent, getIntent() == null ? null : getIntent().getData());

		if (needGuide()) {
			intent.setClass(this, GuideActivity.class);
		} else if (!AppPrefs.hasLoginPhone(getApplicationContext())) {
			intent.setClass(this, LoginIndexActivity.class);
		} else {
			intent.setClass(this, MainActivity.class);
			// Only the main-page route carries loginWayFlag; the guide and login routes receive
			// the deep-link extras alone.
			intent.putExtra("loginWayFlag", "autologin");
		}
		startActivity(intent);
		// Finishing here keeps the splash out of the back stack, so Back on the next page does not
		// return to it.
		finish();
	}

	/**
	 * 是否显示引导页：全新安装（引导页尚未显示过）或版本升级
	 */
	private boolean needGuide() {
		// If the version string fails to parse, versionCode stays 0, so the upgrade comparison
		// below can never be true on that launch.
		int versionCode = 0;
		try {
			versionCode = Integer.parseInt(AppInfo.getVersionCode(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		int existVersion = AppPrefs.getExistVersion(getApplicationContext());
		// getBoolean2 defaults to true, so a device that has never stored guide_activity shows the
		// guide. Once the flag is false, the current version is recorded. Example: existVersion 0,
		// flag false, versionCode 25 stores 25 and returns false; the next launch with 26 finds 25
		// < 26, stores 26 and returns true.
		if (existVersion == 0) {
			// 全新安装：existversion 保持为0，引导页据此显示新装页面；引导页看过后再记下版本
			if (AppPrefs.getBoolean2(getApplicationContext(), "guide_activity", true)) {
				return true;
			}
			AppPrefs.setExistVersion(getApplicationContext(), versionCode);
			return false;
		}
		// The new version is stored before returning true, so the guide appears once per upgrade;
		// an equal or lower version returns false.
		if (existVersion < versionCode) {
			// 升级：显示升级引导页
			AppPrefs.setExistVersion(getApplicationContext(), versionCode);
			return true;
		}
		return false;
	}

	/**
	 * ifastd:// 链接参数转成引导页和主页读取的 extras
	 */
	private void putDeepLinkExtras(Intent intent, Uri uri) {
		if (uri == null) {
			return;
		}
		DeepLinkParams params = new DeepLinkParams();
		params.parse(uri);
		String value = params.getValue();
		// An empty or null value is turned into "", so every extra written from value is a string,
		// never null.
		if (TextUtils.isEmpty(value)) {
			value = "";
		}
		// Each host maps to its own extra keys; an unknown host adds nothing here and only the
		// assetid block below can still apply.
		if ("home".equals(params.host)) {
			intent.putExtra("pageFlag", value);
			intent.putExtra("pageTag", params.getTitle());
		} else if ("orderdetail".equals(params.host) || "transdetail".equals(params.host)) {
			intent.putExtra("orderFlag", value);
			intent.putExtra("pageFlag", "transactionId");
			intent.putExtra("transactionId", value);
		} else if ("prddetail".equals(params.host)) {
			intent.putExtra("productId", value);
		} else if ("secdetail".equals(params.host)) {
			intent.putExtra("securl", value);
		} else if ("cashtreasure".equals(params.host)) {
			intent.putExtra("pageFlag", "productid");
			intent.putExtra("productid", value);
		}
		// assetid is copied for any host, including unknown ones, and assettype goes with it even
		// when assettype is absent.
		if (!TextUtils.isEmpty(uri.getQueryParameter("assetid"))) {
			intent.putExtra("assetid", uri.getQueryParameter("assetid"));
			intent.putExtra("assettype", uri.getQueryParameter("assettype"));
		}
	}
}
