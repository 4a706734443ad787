/*
 * Mutable holder for one ring segment, a value and an int color, read by FitChart when drawing.
 */
package com.elravo.king.framework.widget.fitchart;

/**
 * 环形图的一段：占比数值和颜色
 */
public class ChartValue {

    /** 占比（各段之和为整环） */
    public float value;
    /** 颜色 */
    public int color;

    public ChartValue(float value, int color) {
        this.value = value;
        this.color = color;
    }
}
