/*
 * Turns an integer range into wheel labels for years, months or days. In YEAR mode, which every
 * constructor except the four-argument one keeps, index 0 is an extra long-term item and each year
 * sits one index later. With 2020 to 2025, getItemsCount gives 2025-2020+1+1 = 7: index 0 is the
 * long-term label, index 1 gives 2020年 and index 6 gives 2025年. MONTH and DAY map index 0 to
 * minValue, so 1 to 12 gives 12 items starting at 1月.
 */
package com.elravo.ifa.app.standard.ui.wheelview;

import com.elravo.ifa.app.standard.ui.wheelviewtwo.WheelAdapter;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {
	
	public static final int YEAR = 357;
	public static final int MONTH = 358;
	public static final int DAY = 359;
	
    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;
    
    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;
    
    private boolean longTermEnabled = true;

    // Values
    private int minValue;
    private int maxValue;
    
    private int displayType = YEAR;

    // format
    private String labelFormat;

    /**
     * Default constructor
     */
    public NumericWheelAdapter() {
        this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * Constructor
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * Constructor
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.labelFormat = format;
    }
    
    public NumericWheelAdapter(int minValue, int maxValue, String format,int displayType) {
    	this.minValue = minValue;
		this.maxValue = maxValue;
		this.labelFormat = format;
		this.displayType = displayType;
    }

    @Override
    public String getItem(int index) {
    	
    	if(index == 0 && displayType == YEAR){
			return "长期有效";
		}
    	
        if (index >= 0) {
        	switch (displayType) {
			case YEAR:
				int value = minValue + index - 1;
		        // A non-null format is applied with String.format to the value and replaces the
		        // 年/月/日 suffix.
		        return labelFormat != null ? String.format(labelFormat, value) : Integer.toString(value) + "年";
			case MONTH:
				int value2 = minValue + index;
		        return labelFormat != null ? String.format(labelFormat, value2) : Integer.toString(value2) + "月";
			case DAY:
				int value3 = minValue + index;
		        return labelFormat != null ? String.format(labelFormat, value3) : Integer.toString(value3) + "日";
			// Any other display type, and any negative index, yields null.
			default:
				break;
			}
        }
        return null;
    }

    @Override
    public int getItemsCount() {
    	int count = 0;
    	if(displayType == YEAR){
    		count = 1;// “长期有效” 的数量
    	}
        return maxValue - minValue + count + 1;
    }
    
    @Override
    public int getMaximumLength() {
        // Takes the digits of the larger absolute bound, plus one, plus one more for a minus sign:
        // 2020 to 2060 gives 4+1 = 5.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length() + 1;
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }
}
