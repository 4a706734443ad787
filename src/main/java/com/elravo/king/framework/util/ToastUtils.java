/*
 * Shows toasts from any thread. Each call starts a thread whose only job is to post the toast work
 * to the main looper, where it runs under one shared lock. The text and resource variants share
 * one Toast and the success variant keeps its own, so a newer message replaces the text of the one
 * on screen instead of queueing. The account variant builds a new toast each time.
 */
package com.elravo.king.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravo.ifa.app.standard.R;

/**
 * Unified Toast utility.
 * - Single-message: singleton Toast with setText()
 * - Success: singleton Toast with custom view + checkmark icon
 * - Account: new Toast per call with custom view layout
 */
public class ToastUtils {

	/**
	 * Bound to the main looper, so toasts are created and shown on the UI thread whichever thread
	 * calls.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Toast toast = null;
	private static Toast successToast = null;
	private static Toast accountToast = null;
	/**
	 * One lock guards all three Toast fields, so only one posted block changes them at a time.
	 */
	private static Object lock = new Object();

	/**
	 * Show toast with a string resource ID.
	 */
	public static void showToastRes(final Context context, final int resId) {
		showToastResWithDuration(context, resId, Toast.LENGTH_SHORT);
	}

	/**
	 * Show toast with a string resource ID and duration.
	 */
	public static void showToastResWithDuration(final Context context, final int resId, final int duration) {
		// Each call posts from its own new thread, so two quick calls can reach the main thread in
		// either order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (toast != null) {
								toast.setText(resId);
								toast.setDuration(duration);
							} else {
								// Created only once, using the context of the first call; later
								// calls reuse it and ignore their own context.
								toast = Toast.makeText(context, resId, duration);
							}
							toast.show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Show toast with a text string.
	 */
	public static void showToastText(final Context context, final String text) {
		showToastTextWithDuration(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * Show toast with a text string and duration.
	 */
	public static void showToastTextWithDuration(final Context context, final String text, final int duration) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (toast != null) {
								toast.setText(text);
								toast.setDuration(duration);
							} else {
								toast = Toast.makeText(context, text, duration);
							}
							toast.show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Show success toast with a checkmark icon.
	 */
	public static void showSuccessToast(final Context context, final String text, final int duration) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (successToast != null) {
								successToast.setText(text);
								successToast.setDuration(duration);
							} else {
								// Gravity, background and the checkmark icon are set up only when
								// the toast is first built, so later calls change only text and
								// duration and the icon is not added twice.
								successToast = Toast.makeText(context, text, duration);
								successToast.setGravity(Gravity.CENTER, 0, 0);
								LinearLayout toastView = (LinearLayout) successToast.getView();
								toastView.setBackgroundResource(R.drawable.progress_custom_bg);

								// Add checkmark icon
								ImageView imageView = new ImageView(context);
								imageView.setImageResource(R.drawable.success);
								// Index 0 places the icon before the existing text view.
								toastView.addView(imageView, 0);
							}
							successToast.show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Show account-specific toast with a custom view layout.
	 */
	public static void showAccountToast(final Context context, final String text, final int duration) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							// A new Toast is built on every call and the previous one is not
							// cancelled, so several account toasts can show one after another.
							accountToast = Toast.makeText(context, text, duration);
							accountToast.setGravity(Gravity.CENTER, 0, 0);
							LayoutInflater inflater = LayoutInflater.from(context);
							View customToastView = inflater.inflate(R.layout.account_toast, null);
							TextView msgTextView = (TextView) customToastView.findViewById(R.id.msgtext);
							msgTextView.setText(text);
							accountToast.setView(customToastView);
							accountToast.show();
						}
					}
				});
			}
		}).start();
	}
}
