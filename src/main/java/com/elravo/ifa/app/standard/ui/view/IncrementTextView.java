/*
 * Animates a money amount up to a target value. setValue starts the text at nine tenths of the
 * target. A Handler, bound to the thread that created the view, then adds one step every 50 ms
 * until the target is reached. At that point it shows the exact target.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.MoneyUtils;

public class IncrementTextView extends TextView {
	private final int REFRESH = 1;
	private static final int timespan = 50;
	private double mCurValue;
	private double mGoalValue;
	private double mRate;
	
	public IncrementTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public IncrementTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public IncrementTextView(Context context) {
		super(context);
	}
	
	public void setValue(double value) {
		mCurValue = Double.parseDouble(9 * value / 10 + "");
		mGoalValue = value;
		// The step is one two-hundredth of the target, so the last tenth is covered in about 20
		// ticks, roughly one second; for example, 1000 starts at 900 and rises by 5 per tick.
		mRate = value / 10 / 20;
		mHandler.sendEmptyMessage(REFRESH);
	}
	
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REFRESH:
					// A zero or negative target fails this test at once, because nine tenths of it
					// is not below it, so the target is shown immediately.
					if (mCurValue < mGoalValue) {
						LogUtil.logError("JWJ TEST", "mCurValue < mGalValue");
						setText(MoneyUtils.format(mCurValue));
						mCurValue = mCurValue + mRate;
						mHandler.sendEmptyMessageDelayed(REFRESH, timespan);
					} else {
						setText(MoneyUtils.format(mGoalValue));
					}
					break;
				
				default:
					break;
				}
				
			} catch (Exception e) {
				LogUtil.logError("IncrementTextView", "error = " + e.toString());
			}
		}
		
	};
	
}
