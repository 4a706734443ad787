package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elravo.king.framework.util.CommonUtil;

public class CustomerProgressBar extends ProgressBar {
	private Context context;
	private final double max = 100.0;// 表示100%
	private double mRate  =2.0;//初始进度频率
	private double mCurValue ;//当前进度  
	private  double mGoalValue;//目标进度 
	private static final int timespan =1;//进度条移动的时间间隔
	private final int REFRESH = 1;
	/**
	 * Each REFRESH applies the current width and then adds mRate, so a goal of 60 draws 0, 2, ...
	 * 58 and then exactly 60.
	 */
	private Handler mHandler = new Handler() {   
		 @Override
		public void handleMessage(Message msg) {   
		      switch (msg.what)   
		      {   
		         case REFRESH:   
		            if(mCurValue < mGoalValue){
		            	 setWidth(mCurValue);  	            	 
		            	 mCurValue+=mRate;
		                 mHandler.sendEmptyMessageDelayed(REFRESH, timespan);   
		            }else{
		               setWidth(mGoalValue); 
		            }
		            break;   
		      }   
		      
		  }   
	};   

	public CustomerProgressBar(Context context) {
		super(context);
		this.context = context;
	}
	
	public CustomerProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public CustomerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	private Drawable getShape(String color) {
		// All eight radii are 5dp, so every corner of the fill is rounded equally.
		float rx = CommonUtil.dip2px(context, 5);
		float r[] = {rx, rx, rx, rx, rx, rx, rx, rx};
        RoundRectShape rr = new RoundRectShape(r, null, null);
        ShapeDrawable  drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(Color.parseColor(color));
        drawable.getPaint().setStyle(Paint.Style.FILL);
        drawable.setBounds(0, 0, 1, 1);
        
        return drawable;
	}

	/**
	 * Removing pending REFRESH messages before sending a new one stops an earlier animation from
	 * running at the same time and restarts from zero.
	 */
	public synchronized void setProgressValue(double value, String color) {
		setProgressDrawable(getShape(color));
		if (value < 0)
			value = 0;
		if (value > max)
			value = max;
		if (value <= max){
			  mGoalValue = value;
		      mCurValue = 0;
		      mHandler.removeMessages(REFRESH);
		      mHandler.sendEmptyMessage(REFRESH);  
		}
	}
	
    public void setWidth(double curValue){
    	ViewGroup.LayoutParams lp = getLayoutParams();  
        // The full 100% maps to 50dp, e.g. a value of 60 gives 50 * 60 / 100 = 30dp.
        lp.width = CommonUtil.dip2px(context, (float) (50 * curValue / 100));
        setLayoutParams(lp); 
    	
    }
}
