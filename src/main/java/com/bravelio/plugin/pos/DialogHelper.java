/*
 * Shows payment prompt dialogs and plays prompt sounds, keeping all state in static fields that
 * every caller shares. Each of the three dialog classes has one slot: while that slot's dialog is
 * showing, a new message only replaces its title and text, and otherwise a new dialog is opened.
 * Every "|" in message text becomes a line break.
 */
package com.bravelio.plugin.pos;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import com.elravo.ifa.base.ui.dialog.SecondaryTipDialog;
import com.elravo.ifa.base.ui.dialog.TertiaryTipDialog;
import com.elravo.ifa.base.ui.dialog.TipDialog;
import com.bravelio.plugin.util.StringUtils;

/**
 * 对话框提示工具
 *
 */
public class DialogHelper {

	/**
	 * Each slot keeps its reference after dismissal, and isShowingTip decides whether the dialog
	 * is reused or replaced.
	 */
	private static TipDialog mainDialog;
	private static SecondaryTipDialog secondDialog;
	private static TertiaryTipDialog thirdDialog;
	
	/**
	 * Only one sound exists at a time, because playSound releases the old player before creating
	 * the next.
	 */
	private static MediaPlayer player ;

	public static void playSound(Activity context,int resid){
		if(player!=null){
			player.release();
			player = null;
		}
		
		// A resid of 0, which PaymentLauncher keeps for a sound it could not resolve, only stops
		// the previous sound.
		if(resid>0){
			player = MediaPlayer.create(context, resid);
	        player.start();
		}
	}
	
	/**
	 * 显示对话框
	 * @param cls
	 * @param title
	 * @param message
	 */
	public static void showDialogFor(Context context, Class<?> cls, String title, String message) {
		String str = StringUtils.valueOrDefault(message, "").replace("|", "\n");
		// A cls other than the three dialog classes does nothing.
		if (cls == TipDialog.class) {
			// When no TipDialog is showing, showDialog opens a non-cancelable one with fromCmd
			// false.
			if (mainDialog != null && mainDialog.isShowingTip()) {
				mainDialog.setTitleText(title); mainDialog.setContentText(str);
			} else showDialog(context, false, title, str, false);

		} else if (cls == SecondaryTipDialog.class) {
			// Same rule as the TipDialog slot: update the open one, otherwise open a new one.
			if (secondDialog != null && secondDialog.isShowingTip()) {
				secondDialog.setTitleText(title); secondDialog.setContentText(str);
			} else {
				secondDialog = new SecondaryTipDialog(context, false, title, str);
				secondDialog.setCancelable(false); secondDialog.show();
			}

		} else if (cls == TertiaryTipDialog.class) {
			if (thirdDialog != null && thirdDialog.isShowingTip()) {
				thirdDialog.setTitleText(title); thirdDialog.setContentText(str);
			} else {
				thirdDialog = new TertiaryTipDialog(context, false, title, str);
				thirdDialog.setCancelable(false); thirdDialog.show();
			}
		}
	}
	
	/**
	 * 显示增加按钮的对话框
	 * @param context
	 * @param hasPrev
	 * @param title
	 * @param content
	 * @param btnText
	 * @param autoDismiss
	 */
	public static void showDialogWithOptions(Context context, boolean hasPrev, String title, String content, String btnText, boolean autoDismiss) {
		String str = StringUtils.valueOrDefault(content, "").replace("|", "\n");
		// hasPrev, btnText and autoDismiss only take effect when a new dialog is created; an open
		// dialog just gets the new text.
		if (mainDialog != null && mainDialog.isShowingTip()) {
			mainDialog.setTitleText(title); mainDialog.setContentText(str);
		} else {
			mainDialog = new TipDialog(context, hasPrev, title, str, btnText);
			mainDialog.setCancelable(autoDismiss); mainDialog.show();
		}
	}

	/**
	 * 显示交易提示框
	 * @param fromCmd
	 * @param title
	 * @param content
	 * @param autoDismiss
	 */
	public static void showDialog(Context context, boolean fromCmd, String title, String content, boolean autoDismiss) {
		String str = StringUtils.valueOrDefault(content, "").replace("|", "\n");
		// Always builds a new dialog and overwrites the slot, without checking for an open one.
		mainDialog = new TipDialog(context, fromCmd, title, str);
		mainDialog.setCancelable(autoDismiss); mainDialog.show();
	}
	
	/**
	 * 交易提示框取消
	 * @param cls
	 */
	public static void dismissDialog(Class<?> cls) {
		// Unknown classes and empty slots are ignored.
		if (cls == TipDialog.class && mainDialog != null) {
			mainDialog.dismiss();
		} else if (cls == SecondaryTipDialog.class && secondDialog != null) {
			secondDialog.dismiss();
		} else if (cls == TertiaryTipDialog.class && thirdDialog != null) {
			thirdDialog.dismiss();
		}
	}
}
