/*
 * Shows a popup window of date and time wheels, lets the user pick a value between a fixed minimum
 * and maximum date, and reports the result through callbacks. The constructor inflates the layout,
 * stores the bounds and builds the wheels through WheelTimeHelper. showPicker writes the bounds
 * into the helper's static fields again, rebuilds the wheels for the requested date and shows the
 * window. Confirm reads the helper's formatted text back into a Date for the select listener,
 * while cancel only dismisses and notifies. The year wheel posts to a handler that places the
 * divider lines once the item height is known.
 */
package com.elravo.ifa.app.standard.ui.wheelviewtwo;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.wheelview.ScreenInfo;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 选时间选择器
 */
public class TimePickerPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Both buttons use this class as their click listener, and their tags "submit" and "cancel"
     * tell them apart in onClick.
     */
    private View btnSubmit, btnCancel;

    private View contentView;
    private View lineTop;
    private View lineBottom;
    private OnTimeSelectListener timeSelectListener;
    private OnCancelListener cancelListener;
    /**
     * 弹出日期时间选择器选项
     */
    public enum TimeType {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
    }

    WheelTimeHelper wheelTime;
    /**
     * The bounds are parsed once in the constructor and kept here. The helper's bounds are static
     * and shared, so applyBounds must rewrite them before each wheel rebuild.
     */
    private int minYear, minMonth, minDay, maxYear, maxMonth, maxDay;
    

    /**
     * Runs on messages sent by the year wheel. The bottom divider gets a top margin of one item
     * height, so the two lines frame one row. While the height is still 0, both lines stay hidden.
     */
    private Handler updateHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(wheelTime.getYearWheel()!=null){
                // -1 is MATCH_PARENT for the width, and the line is 1 pixel high.
                LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(-1, 1);
                mParams.setMargins(0, wheelTime.getYearWheel().getItemHeight(), 0,0);
                lineBottom.setLayoutParams(mParams);
                if(wheelTime.getYearWheel().getItemHeight()>0){
                    lineBottom.setVisibility(View.VISIBLE);
                    lineTop.setVisibility(View.VISIBLE);
                }else{
                    lineBottom.setVisibility(View.GONE);
                    lineTop.setVisibility(View.GONE);
                }
                
            }
            
        };
        
    };
    

    /**
     * The context must be an Activity, because it is cast to one to read the screen size. minTime
     * and maxTime must each hold at least three numeric strings (year, month, day), or parseInt
     * throws. The wheels start at the minimum date with the current hour and minute.
     */
    public TimePickerPopup(Context context, TimeType type, String[] minTime, String[] maxTime) {
        super(context);
        
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setAnimationStyle(R.style.timepopwindow_anim_style);

        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        contentView = mLayoutInflater.inflate(R.layout.pr_time, null);

        btnSubmit = contentView.findViewById(R.id.btnSubmit);
        lineBottom   = contentView.findViewById(R.id.lineBottom);
        lineTop  = contentView.findViewById(R.id.lineTop);
        btnSubmit.setTag("submit");
        btnCancel = contentView.findViewById(R.id.btnCancel);
        btnCancel.setTag("cancel");
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // ----时间选择器设置
        View timepickerview = contentView.findViewById(R.id.timepicker);
        ScreenInfo displayHelper = new ScreenInfo((Activity) context);
        wheelTime = new WheelTimeHelper(timepickerview, type);
        // Passes the raw screen width, which setupWheels turns into a text size.
        wheelTime.textSize = displayHelper.getScreenWidth();
        Calendar cc = Calendar.getInstance();
        cc.setTimeInMillis(System.currentTimeMillis());
        int currentHour = cc.get(Calendar.HOUR_OF_DAY);
        int currentMinutes = cc.get(Calendar.MINUTE);

        // 页面选择器时间设置
        
        int startYear = Integer.parseInt(minTime[0]) ;
        int startMonth = Integer.parseInt(minTime[1]) ;
        int startDay = Integer.parseInt(minTime[2]);
        
        minYear = startYear;
        minMonth = startMonth;
        minDay = startDay;
        maxYear = Integer.parseInt(maxTime[0]);
        maxMonth = Integer.parseInt(maxTime[1]);
        maxDay = Integer.parseInt(maxTime[2]);
        // Must run before setupWheels, because setupWheels reads the static bounds.
        applyBounds();
        wheelTime.setupWheels(startYear,startMonth,startDay,currentHour,currentMinutes,false);

        // 弹出选择器
        setContentView(contentView);
        
        if(wheelTime.getYearWheel()!=null){
            wheelTime.getYearWheel().setHandler(updateHandler);
        }
    }

    /**
     * date supplies only the hour and minute, and the current time is used when it is null.
     * showTime supplies year, month and day as numeric strings. With isEndSet true, the helper
     * ignores those and selects the first item of each date wheel.
     */
    public void showPicker(View layout, int gravity, int x, int y, Date date,boolean isEndSet,
            String[] showTime) {
        Calendar cc=Calendar.getInstance();
        if (date == null) {
            cc.setTimeInMillis(System.currentTimeMillis());
        } else {
            cc.setTime(date);
        }
        int currentHour = cc.get(Calendar.HOUR_OF_DAY);
        int currentMinutes = cc.get(Calendar.MINUTE);
        
        // Rewrites the shared static bounds, because they are static and can have been changed
        // since construction.
        applyBounds();
        wheelTime.setupWheels(Integer.parseInt(showTime[0]), Integer.parseInt(showTime[1]), Integer.parseInt(showTime[2]),currentHour,currentMinutes,isEndSet);
        update();
        super.showAtLocation(layout, gravity, x, y);
    }

    private void applyBounds() {
        WheelTimeHelper.setStartYear(minYear);
        WheelTimeHelper.setStartMonth(minMonth);
        WheelTimeHelper.setStartDay(minDay);
        WheelTimeHelper.setEndYear(maxYear);
        WheelTimeHelper.setEndMonth(maxMonth);
        WheelTimeHelper.setEndDay(maxDay);
    }
    
    /**
     * 设置取消按钮触发的监听器
     * 
     * @param cancelListener
     */
    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * 设置选中时间后的监听器
     * 
     * @param timeSelectListener
     */
    public void setTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        // Cancel dismisses before it notifies, while submit notifies first and dismisses
        // afterwards.
        if (tag.equals("cancel")) {
            dismiss();
            if(cancelListener!=null){
                cancelListener.onCancel();
            }
            return;
        } else {
            if (timeSelectListener != null) {
                try {
                    // The helper's text is not zero padded, for example "2023-7-4 9:5". If parsing
                    // fails, the listener gets null instead, and the period argument is always an
                    // empty string.
                    Date date = WheelTimeHelper.dateFormat.parse(wheelTime.getFormattedTime());
                    timeSelectListener.onTimeSelect(date,"");
                } catch (ParseException e) {
                    timeSelectListener.onTimeSelect(null, "");
                }
            }
            dismiss();
            return;
        }

    }

    /**
     * Receives the picked Date, or null when parsing failed, and a period text that this class
     * always passes as empty.
     */
    public interface OnTimeSelectListener {
        public void onTimeSelect(Date date, String timePeriod);
    }
    
    public interface OnCancelListener{
        public void onCancel();
    }
}
