package com.bellenia;

/**
 * PaintView 被触摸（开始签名）时回调
 */
public interface TouchListener {
	void onTouched();
}
