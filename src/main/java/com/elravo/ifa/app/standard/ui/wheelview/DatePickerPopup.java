/*
 * Shows a bottom popup of date and time wheels built by WheelTimeHelper for the given TimeType.
 * The constructor sets the shared selectable range from a base date seven days ahead and places
 * the wheels on that base. showAtLocation then repositions them on the caller's date, or on now,
 * before showing. Confirm parses the helper's formatted string into a Date for the listener,
 * cancel only closes, and each call to dismiss also sends message 135790 to the handler given to
 * setHandler. The year wheel posts to an inner handler that lays out the two divider lines from
 * its item height.
 */
package com.elravo.ifa.app.standard.ui.wheelview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.wheelviewtwo.TimePickerPopup;
import com.elravo.ifa.app.standard.ui.wheelviewtwo.WheelTimeHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class DatePickerPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Holds the wheels; its year wheel and formatted time are read by the inner handler and by
     * onClick.
     */
    WheelTimeHelper picker;
    /** 弹窗关闭时收到135790 */
    private Handler parentHandler;
    private View contentView;
    private View confirmView;
    private View cancelView;
    private OnDateSelectedListener listener;
    private View lineTop;
    private View lineBottom;
    
    /**
     * Runs when the year wheel sends a message; it is only attached in the constructor when a year
     * wheel exists.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            if(picker.getYearWheel() != null){
            	// The bottom line is one pixel tall and full width, with a top margin of one item
            	// height, so an item height of 40 puts it 40 pixels down; a height of 0 or less
            	// hides both lines.
            	LinearLayout.LayoutParams bottomParas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            	bottomParas.setMargins(0, picker.getYearWheel().getItemHeight(), 0, 0);
            	lineBottom.setLayoutParams(bottomParas);
            	
            	if(picker.getYearWheel().getItemHeight() > 0){
            		lineBottom.setVisibility(View.VISIBLE);
            		lineTop.setVisibility(View.VISIBLE);
            	}else{
            		lineBottom.setVisibility(View.GONE);
            		lineTop.setVisibility(View.GONE);
            	}
            }
        }
    };
    
    public DatePickerPopup(Context context, TimePickerPopup.TimeType type){
        super(context);

        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());// 还必须设置其的背景drawable
        setOutsideTouchable(true);
        setFocusable(true);

        setAnimationStyle(R.style.timepopwindow_anim_style);

        contentView = LayoutInflater.from(context).inflate(
                R.layout.seting_time, null);
        
        
        confirmView = contentView.findViewById(R.id.btnSubmit);
        lineBottom = contentView.findViewById(R.id.lineBottom);
        lineTop = contentView.findViewById(R.id.lineTop);
        
        confirmView.setTag("submit");
        cancelView = contentView.findViewById(R.id.btnCancel);
        cancelView.setTag("cancel");
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        

        View pickerView =contentView.findViewById(R.id.timepicker);
        
        ScreenInfo screenInfo = new ScreenInfo((Activity)context);
        picker = new WheelTimeHelper(pickerView, type);
        picker.textSize = screenInfo.getScreenWidth();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        
		// Adding days through Calendar rolls the month and year over, so the 28th of a 31-day
		// month becomes the 4th of the next month, and the last month of a year moves into the
		// next year.
		calendar.add(Calendar.DAY_OF_MONTH, 7);
        
        //基准许日期，预订时间基准日期加7天
        int xYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0); the picker takes months 1 to 12.
        int xMonth = calendar.get(Calendar.MONTH) + 1;
        int xDay = calendar.get(Calendar.DAY_OF_MONTH);
        int xHour = calendar.get(Calendar.HOUR_OF_DAY);
        int xMinute = calendar.get(Calendar.MINUTE);
        // These setters are static, so the range is shared by every WheelTimeHelper, and the last popup
        // constructed decides it. The end year is the base year plus 35, so 2025 gives 2060.
        WheelTimeHelper.setStartYear(xYear);
        WheelTimeHelper.setStartMonth(xMonth);
        WheelTimeHelper.setStartDay(xDay);
        WheelTimeHelper.setEndYear(xYear + 35);
        // The constructor passes false for the last argument; showAtLocation passes the caller's
        // linkAge instead.
        picker.setupWheels(xYear, xMonth, xDay, xHour, xMinute,false);

        setContentView(contentView);
        if(picker.getYearWheel() != null){
        	picker.getYearWheel().setHandler(handler);
        }
    }

    /**
     * A null date uses the current moment; otherwise the wheels are set up again from the given
     * date every time the popup is shown this way.
     */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date, boolean linkAge){

        Calendar calendar = Calendar.getInstance();
        if (date == null) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar.setTime(date);
        }

        int xYear = calendar.get(Calendar.YEAR);
        int xMonth = calendar.get(Calendar.MONTH) + 1;
        int xDay = calendar.get(Calendar.DAY_OF_MONTH);
        int xHour = calendar.get(Calendar.HOUR_OF_DAY);
        int xMinute = calendar.get(Calendar.MINUTE);
        
        picker.setupWheels(xYear, xMonth, xDay, xHour, xMinute,linkAge);

        update();
        super.showAtLocation(parent, gravity, x, y);
    }
    
    public void setHandler(Handler handler){
        this.parentHandler = handler;
    }

    /**
     * The handler is notified after the window is closed, for confirm and cancel alike; nothing is
     * sent when no handler was set.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (parentHandler != null) {
            parentHandler.sendEmptyMessage(135790);
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both buttons are tagged in the constructor; any tag other than cancel is treated as
        // confirm.
        String tag = (String)v.getTag();
        if(tag.equals("cancel")){
            dismiss();
        }else{
            if(listener != null){
                try {
                    // The picker's string is parsed with WheelTimeHelper.dateFormat. A parse failure
                    // still notifies, with a null date, and the value argument is always "".
                    Date date = WheelTimeHelper.dateFormat.parse(picker.getFormattedTime());
                    listener.onDateSelected(date,"");
                }catch (ParseException e){
                    listener.onDateSelected(null,"");
                }
            }
            dismiss();
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date,String value);
    }
}
