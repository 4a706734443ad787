/*
 * Shows a countdown in seconds as coloured HTML text. The view is its own Runnable: once posted,
 * run lowers the remaining seconds by one, renders them through dealTime and format, and reposts
 * itself every 1000 ms, so the count keeps ticking until its callbacks are removed.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class TimeTextView extends TextView implements Runnable{

	private long times[];

	public long[] getTimes() {
		return times;
	}

	/**
	 * Sets the remaining seconds. Each run decrements before it displays, so a value of 60 is
	 * first shown as 59.
	 */
	public void setTimes(long distanceTime) {
		this.distanceTime = distanceTime;
	}

	private boolean run = false;

	private long distanceTime;

	public boolean isRun() {
		return run;
	}

	public void setRun(boolean run) {
		this.run = run;
	}

	public TimeTextView(Context context) {
		super(context);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void run() {
		run = true;
		computeTime();
		// Clamps at zero, so the display holds at 0 while the task keeps reposting itself.
		if (distanceTime < 0) {
			distanceTime = 0;
		}
		setText(Html.fromHtml(dealTime(distanceTime)));
		postDelayed(this, 1000);
	}

	private void computeTime() {
		distanceTime --;
	}
	
	/**
	 * Splits a second count into parts; for example, 90061 becomes 1 day (86400), 1 hour (3600), 1
	 * minute (60) and 1 second.
	 */
	public static String dealTime(long splitSecond) {
		long split = splitSecond;

		long day = split / (60 * 60 * 24);
		long hour = (split % (60 * 60 * 24)) / (60 * 60);
		long min = (split % (60 * 60)) / 60;
		long second = split % 60;
		return format(timeStrFormat(String.valueOf(day)), timeStrFormat(String.valueOf(hour)),timeStrFormat(String.valueOf(min)),timeStrFormat(String.valueOf(second)));
    }
	
	/**
	 * Wraps each number in a blue font tag and follows it with a grey unit label for day, hour,
	 * minute and second.
	 */
	public static String format(String day,String hh,String ff,String ss) {
		return new StringBuffer().append("<font color='#1972f6'>").append(day).append("</font><font color='#999999'>天</font>").
				append("<font color='#1972f6'>").append(hh).append("</font><font color='#999999'>时</font>").
				append("<font color='#1972f6'>").append(ff).append("</font><font color='#999999'>分</font>").
				append("<font color='#1972f6'>").append(ss).append("</font><font color='#999999'>秒</font>")
				.toString();
    }

	private static String timeStrFormat(String timeStr){
		switch(timeStr.length()){
		case 1:
			timeStr="" + timeStr;
			break;
		}
		return timeStr;
	}

}
