/*
 * Builds session cookies from the parameters returned by RequestSigner.buildSignedParams("").
 * buildCookieHeader joins them into one header-style string. setCookies hands a sid cookie and a
 * device_agent cookie to a WebView CookieManager one call at a time. Both take the cookie domain
 * from the given url and use an empty domain when the url is malformed.
 */
package com.elravo.king.framework.util;

import android.content.Context;
import android.webkit.CookieManager;

import com.elravo.ifa.app.standard.AppConfig;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

public class CookieUtil {
	public static String buildCookieHeader(String url){
		HashMap<String, String> params = RequestSigner.buildSignedParams("");

		StringBuffer mCookies = new StringBuffer();
		mCookies.append("kgw_sid=");
		mCookies.append(params.get("sid"));
		mCookies.append(";");
		mCookies.append("kgw_sign=");
		mCookies.append(";");
		mCookies.append("kgw_agent=");
		mCookies.append(params.get("agent"));
		mCookies.append(";");
		mCookies.append("kgw_t=");
		mCookies.append(params.get("t"));
		mCookies.append(";");
		// Max-Age is counted in seconds, so 3600 makes the cookie last one hour.
		mCookies.append("Max-Age=");
		mCookies.append("3600");
		mCookies.append(";");
		mCookies.append("path=/;");
		mCookies.append("domain=");
		String domain = "";
		try {
			domain = CommonUtil.getDomain(url);
		}catch (MalformedURLException e){

		}
		mCookies.append(domain);
		mCookies.append(";");
		// secure and httponly depend on AppConfig.apiBaseUrl, not on url.
		if (AppConfig.apiBaseUrl.toLowerCase().startsWith("https")) {
			mCookies.append("secure;");
			mCookies.append("httponly");
		}

		return mCookies.toString();
	}

	public static void setCookies(String url, CookieManager cookieManager, Context context) {
		HashMap<String, String> params = RequestSigner.buildSignedParams("");
		ArrayList<String> cookies = new ArrayList<String>();
		String domain = "";
		try {
			// On a malformed url the assignment never runs, so domain stays empty rather than
			// becoming a lone dot.
			domain = "." + CommonUtil.getDomain(url);
		}catch (MalformedURLException e){

		}

		String sidCookie = "kgw_sid=" + params.get("sid") + ";" + "path=/;" + "domain=" + domain;
		if (AppConfig.apiBaseUrl.toLowerCase().startsWith("https")) {
			sidCookie += ";secure";
		}
		// Unlike buildCookieHeader, httponly is added whether or not the base URL is https.
		sidCookie += ";httponly";
		cookies.add(sidCookie);
		cookies.add("device_agent=IFA/1.0(com.elravo.ifa.app.standard,android," + DeviceIdUtil.getAndroidId(context) + ",)");

		// Each entry goes to setCookie as its own call.
		for (int i = 0; i < cookies.size(); i++) {
			cookieManager.setCookie(url, cookies.get(i));
		}
	}
}
