/*
 * Single-method callback run when a dialog button is pressed.
 */
package com.elravo.king.framework.util;

/**
 * 对话框按钮回调
 */
public interface ActionCallback {

	void onAction();
}
