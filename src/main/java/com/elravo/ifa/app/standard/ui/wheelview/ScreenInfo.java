/*
 * Reads the default display's pixel width and height, density and density dpi once, when
 * constructed from an Activity. The getters return those stored values, so a later rotation or
 * size change is not reflected unless a new instance is made.
 */
package com.elravo.ifa.app.standard.ui.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
	private int screenWidth;
	private int screenHeight;
	private float density;
	private int densityDpi;
	private Activity activity;
	
	public ScreenInfo(Activity activity) {
		this.activity = activity;
		readMetrics();
	}
	
	private void readMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
		this.density = dm.density;
		this.densityDpi = dm.densityDpi;
	}
	
	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}
}
