/*
 * Builds and links five wheels (year, month, day, hour, minute) inside a given view, so that only
 * dates between the static start and end bounds can be picked, and formats the selection as text.
 * The bounds are static fields set through the setters, so every instance shares them, and a
 * caller must set them before setupWheels. setupWheels fills each wheel's adapter and initial
 * item, then attaches year and month listeners that rebuild the month and day lists whenever the
 * year or month moves. getFormattedTime reads the current items back into a "year-month-day
 * hour:minute" string.
 */
package com.elravo.ifa.app.standard.ui.wheelviewtwo;

import android.content.Context;
import android.view.View;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.wheelview.NumericWheelAdapter;
import com.elravo.ifa.app.standard.ui.wheelview.OnWheelChangedListener;
import com.elravo.ifa.app.standard.ui.wheelview.WheelView;
import com.elravo.king.framework.log.LogUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

public class WheelTimeHelper {
    /**
     * A shared pattern that the popup uses to parse getFormattedTime output back into a Date.
     */
    public static DateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static String logTag = "WheelTime";
    private static int startYear = 1990;
    private static int endYear = 2100;
    /**
     * The month and day bounds start at 0 until a setter runs.
     */
    private static int startMonth = 0;
    private static int endMonth = 0;
    private static int startDay = 0;
    private static int endDay = 0;
    
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private TimePickerPopup.TimeType type;
    private int hourIndex = 0, minuteIndex = 0;
    private View rootView;
    /**
     * Holds the screen width handed over by the popup, not a font size. setupWheels derives the
     * real size from it.
     */
    public int textSize;
    
    private boolean initialized = false;

    
    
    
    public WheelTimeHelper(View view,TimePickerPopup.TimeType type) {
        this.rootView = view;
        this.type = type;
        setRootView(view);
    }

    public static void setStartYear(int startYear) {
        WheelTimeHelper.startYear = startYear;
    }

    public static void setStartMonth(int startMonth) {
        WheelTimeHelper.startMonth = startMonth;
    }

    public static void setStartDay(int startDay) {
        WheelTimeHelper.startDay = startDay;
    }
    public static void setEndYear(int endYear) {
        WheelTimeHelper.endYear = endYear;
    }

    public static void setEndMonth(int endMonth) {
        WheelTimeHelper.endMonth = endMonth;
    }

    public static void setEndDay(int endDay) {
        WheelTimeHelper.endDay = endDay;
    }
    
    public WheelView getYearWheel(){
        return yearWheel;
    }
    

    /**
     * The year wheel's index is year - startYear, so year must lie inside the bounds; for example,
     * startYear 2020 and year 2023 select item 3. With isDefaultCurrent true, every date wheel
     * goes to item 0, and year and month only choose the list lengths. hours and minutes are used
     * directly as indexes, because those lists start at 0.
     */
    public void setupWheels(int year, int month, int day,int hours,int minutes,final boolean isDefaultCurrent) {

        // 添加大小月月份并将其转换为list,方便之后的判断
        String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
        String[] months_little = { "4", "6", "9", "11" };

        // Months are matched as text, so each month number is turned into a String before contains
        // is called.
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        Context context = rootView.getContext();
        
        // 年
        yearWheel = (WheelView) rootView.findViewById(R.id.year);
        // Item 0 is startYear, and all the year index arithmetic below relies on that.
        yearWheel.setAdapter(new NumericWheelAdapter(startYear, endYear, null, 357));// 设置"年"的显示数据
        yearWheel.setCanDrawCenterRect(false);
        if(!isDefaultCurrent){
            yearWheel.setCurrentItem(year - startYear);// 初始化时显示的数据
        }else{
            yearWheel.setCurrentItem(0);// 初始化时显示的数据
        }
        
        // 月
        monthWheel = (WheelView) rootView.findViewById(R.id.month);
        monthWheel.setCanDrawCenterRect(false);

        // Only logs the length of a list from startMonth to 12; no wheel uses this adapter.
        LogUtil.debug(logTag, "wheeladapter=" + new NumericWheelAdapter(startMonth, 12, null, 358).getItemsCount());
        // Only the start year begins at startMonth, and only the end year stops at endMonth. If
        // startYear equals endYear, the first branch also stops at endMonth.
        if (year == startYear) {
            monthWheel.setAdapter(new NumericWheelAdapter(startMonth, year == endYear ? endMonth : 12, null, 358));// 设置"月"的显示数据
        } else if (year == endYear) {
            monthWheel.setAdapter(new NumericWheelAdapter(1, endMonth, null, 358));// 设置"月"的显示数据
        } else {
            monthWheel.setAdapter(new NumericWheelAdapter(1, 12, null, 358));// 设置"月"的显示数据
        }

        // In the start year, the month list begins at startMonth, so the index is offset by it:
        // startMonth 5 and month 7 give item 2. Every other year's list begins at 1.
        if (!isDefaultCurrent && year != startYear) {
            monthWheel.setCurrentItem(month - 1);// 初始化时显示的数据
        } else if (!isDefaultCurrent && year == startYear) {
            monthWheel.setCurrentItem(month - startMonth);// 初始化时显示的数据
        } else {
            monthWheel.setCurrentItem(0);// 初始化时显示的数据
        }

        // 日
        dayWheel = (WheelView) rootView.findViewById(R.id.day);
        dayWheel.setCanDrawCenterRect(false);
        // Only the start month of the start year begins at startDay; every other month begins at
        // 1.
        int start_day = 1;
        if (year == startYear && month == startMonth) {
            start_day = startDay;
        }
        // The end month of the end year stops at endDay. Other months get 31 or 30 days, or 28 or
        // 29 for February.
        if (year == endYear && month == endMonth) {
            dayWheel.setAdapter(new NumericWheelAdapter(start_day, endDay, null, 359));
        }else if (list_big.contains(String.valueOf(month))) {
            dayWheel.setAdapter(new NumericWheelAdapter(start_day, 31, null, 359));
        } else if (list_little.contains(String.valueOf(month))) {
            dayWheel.setAdapter(new NumericWheelAdapter(start_day, 30, null, 359));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                dayWheel.setAdapter(new NumericWheelAdapter(start_day, 29, null, 359));
            } else {
                dayWheel.setAdapter(new NumericWheelAdapter(start_day, 28, null, 359));
            }
        }
        // Follows the month index rule: day - startDay inside the start month of the start year,
        // and day - 1 everywhere else.
        if (!isDefaultCurrent && year != startYear) {
            dayWheel.setCurrentItem(day - 1);// 初始化时显示的数据
        }else if(!isDefaultCurrent && year == startYear){
            if (month == startMonth) {
                dayWheel.setCurrentItem(day - startDay);// 初始化时显示的数据
            }else{
                dayWheel.setCurrentItem(day - 1);// 初始化时显示的数据
            }
        }else{
            dayWheel.setCurrentItem(0);// 初始化时显示的数据
        }

        // 时
        hourWheel = (WheelView) rootView.findViewById(R.id.hour);
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
        hourWheel.setLabel(context.getString(R.string.pickerview_hours));// 添加文字
        // The hour list starts at 0, so the hour value is also its index.
        hourWheel.setCurrentItem(hours);
        // 分
        minuteWheel = (WheelView) rootView.findViewById(R.id.min);
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
        minuteWheel.setLabel(context.getString(R.string.pickerview_minutes));// 添加文字
        minuteWheel.setCurrentItem(minutes);

        // 年变化监听
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                LogUtil.debug(logTag, "newValue=" + newValue);
                // A negative index hides the month and day wheels. For YEAR_MONTH the day wheel is
                // left alone here, so it stays gone.
                if(newValue>=0){
                    monthWheel.setVisibility(View.VISIBLE);
                    if(type != TimePickerPopup.TimeType.YEAR_MONTH){
                        dayWheel.setVisibility(View.VISIBLE);
                    }
                }else{
                    monthWheel.setVisibility(View.INVISIBLE);
                    dayWheel.setVisibility(View.INVISIBLE);
                }
                
                // This is true only at item 0. At either range edge the month list changes length,
                // so it resets to its first item. In between, the current month is kept.
                if (yearWheel.getCurrentItem() + startYear == startYear) {
                    monthWheel.setAdapter(new NumericWheelAdapter(startMonth, 12, null, 358));
                    monthWheel.setCurrentItem(0);// 初始化时显示的数据
                }else if(yearWheel.getCurrentItem() + startYear == endYear){
                    monthWheel.setAdapter(new NumericWheelAdapter(1, endMonth, null, 358));
                    monthWheel.setCurrentItem(0);// 初始化时显示的数据
                }else {
                    // Reads the old month text before the adapter is replaced, drops its last
                    // character and parses it. Month 7 then becomes index 6 in the 1-to-12 list.
                    String oldMonthValue = monthWheel.getAdapter().getItem(monthWheel.getCurrentItem());
                    monthWheel.setAdapter(new NumericWheelAdapter(1, 12, null, 358));// 设置"月"的显示数据
                    monthWheel.setCurrentItem(Integer.parseInt(oldMonthValue.substring(0, oldMonthValue.length() - 1)) - 1);
                }
                
                // newValue is the new year index, so adding startYear gives the year used in the
                // leap test.
                int year_num = newValue + startYear;
                // 判断大小月及是否闰年,用来确定"日"的数据
                String tempMonthValue = monthWheel.getAdapter().getItem(monthWheel.getCurrentItem());
                String month_num = tempMonthValue.substring(0, tempMonthValue.length() - 1);
                int monthValue = Integer.parseInt(month_num);
                boolean need_check = false;
                int start_day = 1;
                // Only the start month of the start year begins at startDay. need_check records
                // this case, so the day selection is reset instead of restored.
                if (yearWheel.getCurrentItem() + startYear == startYear && monthValue == startMonth) {
                    start_day = startDay;
                    need_check = true;
                }
                int end = 28;
                // The old day is read before the adapter changes, so the earlier choice can be
                // restored once the list is rebuilt.
                String oldDayValue = dayWheel.getAdapter().getItem(dayWheel.getCurrentItem());
                if (yearWheel.getCurrentItem() + startYear == endYear && monthValue == endMonth) {
                    end = endDay;
                    dayWheel.setAdapter(new NumericWheelAdapter(start_day, end, null, 359));
                } else if (list_big.contains(month_num)) {
                    end = 31;
                    dayWheel.setAdapter(new NumericWheelAdapter(start_day, end, null, 359));
                } else if (list_little.contains(month_num)) {
                    end = 30;
                    dayWheel.setAdapter(new NumericWheelAdapter(start_day, end, null, 359));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0) {
                        end = 29;
                        dayWheel.setAdapter(new NumericWheelAdapter(start_day, end, null, 359));
                    } else {
                        end = 28;
                        dayWheel.setAdapter(new NumericWheelAdapter(start_day, end, null, 359));
                    }
                }
                // need_check means the list begins at startDay, so select the first day. Otherwise
                // the previous day is kept, moved to index end - 1, the last day, if it is past the
                // month's end.
                if(need_check){
                    dayWheel.setCurrentItem(0);// 初始化时显示的数据
                }else{
                    String tempDayValue = oldDayValue;
                    LogUtil.logInfo("abc test2", "tempDayValue = " + tempDayValue);
                    String day_num = tempDayValue.substring(0, tempDayValue.length() - 1);
                    // Here start_day is 1, so a day's index is day - 1. For example, day 31 moved
                    // into a 30-day month exceeds end and selects index 29, which is day 30.
                    if (Integer.parseInt(day_num) > end) {
                        dayWheel.setCurrentItem(end - 1);
                    } else {
                        dayWheel.setCurrentItem(Integer.parseInt(day_num) - 1);
                    }
                    
                }
            }
        };
        // 月变化监听
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The month is taken from the item text with its last character dropped, not from
                // newValue, because the list may start at startMonth.
                int month_num = Integer.parseInt(monthWheel.getAdapter().getItem(monthWheel.getCurrentItem())
                        .substring(0, monthWheel.getAdapter().getItem(monthWheel.getCurrentItem()).length() - 1));
                LogUtil.logError("abc test2", "month_num = " + month_num);
                String oldDayValue = dayWheel.getAdapter().getItem(dayWheel.getCurrentItem());
               
                boolean need_check = false;
                int start_day = 1;
                // The year comes from the year wheel's current item, because only the month has
                // changed.
                if (yearWheel.getCurrentItem() + startYear == startYear && month_num == startMonth) {
                    start_day = startDay;
                    need_check = true;
                }
                int end = 28;
                if (yearWheel.getCurrentItem() + startYear == endYear && month_num == endMonth) {
                    end = endDay;
                    dayWheel.setAdapter(new NumericWheelAdapter(start_day, end, null, 359));
                } else if (list_big.contains(String.valueOf(month_num))) {
                    end = 31;
                    dayWheel.setAdapter(new NumericWheelAdapter(start_day, end, null, 359));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    end = 30;
                    dayWheel.setAdapter(new NumericWheelAdapter(start_day, end, null, 359));
                } else {
                    // Same leap rule as above, applied to the year currently shown.
                    if (((yearWheel.getCurrentItem() + startYear) % 4 == 0 && (yearWheel.getCurrentItem() + startYear) % 100 != 0) || (yearWheel.getCurrentItem() + startYear) % 400 == 0) {
                        end = 29;
                        dayWheel.setAdapter(new NumericWheelAdapter(start_day, end, null, 359));
                    } else {
                        end = 28;
                        dayWheel.setAdapter(new NumericWheelAdapter(start_day, end, null, 359));
                    }
                }
                // need_check selects the first day as in the year listener. Otherwise the previous
                // day is kept, moved to the last day if it is past the month's end.
                if(need_check){
                    dayWheel.setCurrentItem(0);// 初始化时显示的数据
                }else{
                    String tempDayValue = oldDayValue;
                    String day_num = tempDayValue.substring(0, tempDayValue.length() - 1);
                    if (Integer.parseInt(day_num) > end) {
                        dayWheel.setCurrentItem(end - 1);
                    } else {
                        dayWheel.setCurrentItem(Integer.parseInt(day_num) - 1);
                    }
                    
                }
            }
        };
        
        // 添加"年"监听
        yearWheel.addChangingListener(wheelListener_year);
        // 添加"月"监听
        monthWheel.addChangingListener(wheelListener_month);
        // This local value shadows the field. Every type uses 3% of the screen width with integer
        // division; for example, 1080 gives (1080 / 100) * 3 = 30. The type only decides which
        // wheels are gone.
        int textSize = 0;
        switch (type) {
        case ALL:
            textSize = (this.textSize / 100) * 3;
            break;
        case YEAR_MONTH_DAY:
            textSize = (this.textSize / 100) * 3;
            hourWheel.setVisibility(View.GONE);
            minuteWheel.setVisibility(View.GONE);
            // With isDefaultCurrent, the month and day wheels stay invisible until the year
            // listener sees a non-negative index.
            if(isDefaultCurrent){
                monthWheel.setVisibility(View.INVISIBLE);
                dayWheel.setVisibility(View.INVISIBLE);
            }
            break;
        case HOURS_MINS:
            textSize = (this.textSize / 100) * 3;
            yearWheel.setVisibility(View.GONE);
            monthWheel.setVisibility(View.GONE);
            dayWheel.setVisibility(View.GONE);
            break;
        case MONTH_DAY_HOUR_MIN:
            textSize = (this.textSize / 100) * 3;
            yearWheel.setVisibility(View.GONE);
            break;
        case YEAR_MONTH:
            textSize = (this.textSize / 100) * 3;
            dayWheel.setVisibility(View.GONE);
            hourWheel.setVisibility(View.GONE);
            minuteWheel.setVisibility(View.GONE);
            break;
        }
        dayWheel.textSize = textSize;
        monthWheel.textSize = textSize;
        yearWheel.textSize = textSize;
        hourWheel.textSize = textSize;
        minuteWheel.textSize = textSize;
        
        initialized = true;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }
    
    /**
     * Month and day come from the item text with the last character dropped. The year is the index
     * plus startYear, and the hour and minute are their own indexes. Nothing is zero padded, so
     * 2023, 7, 4, 9, 5 give "2023-7-4 9:5". setupWheels must have run first, or the wheel fields
     * are null.
     */
    public String getFormattedTime(){
        StringBuffer sb = new StringBuffer();
        String timeMonth = monthWheel.getAdapter().getItem(monthWheel.getCurrentItem());
        String timeDay = dayWheel.getAdapter().getItem(dayWheel.getCurrentItem());
        String month = timeMonth.substring(0, timeMonth.length() - 1);
        String day = timeDay.substring(0, timeDay.length() - 1);
        sb.append((yearWheel.getCurrentItem() + startYear)).append("-").append(month).append("-").append(day).append(" ").append(hourWheel.getCurrentItem()).append(":").append(minuteWheel.getCurrentItem());
        return sb.toString();
    }
    
}
