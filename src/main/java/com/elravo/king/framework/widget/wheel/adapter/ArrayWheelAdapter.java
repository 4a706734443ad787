/*
 * Exposes a generic array to a wheel picker as strings: each item is shown by its toString, and a
 * null array or null element gives an empty slot instead of throwing.
 */
package com.elravo.king.framework.widget.wheel.adapter;

import android.content.Context;

import com.elravo.ifa.app.standard.ui.wheelviewtwo.WheelAdapter;

/**
 * 数组数据的滚轮适配器（用于 ui.wheelview.WheelView）
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private Context context;
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        // A null array counts as zero items, so the loop in getMaximumLength runs zero times.
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItem(int index) {
        // An out-of-range index and a null element both yield null instead of an exception.
        if (items == null || index < 0 || index >= items.length || items[index] == null) {
            return null;
        }
        return items[index].toString();
    }

    @Override
    public int getMaximumLength() {
        // Scans every item on each call and skips null entries, e.g. {"ab", null, "cde"} gives 3,
        // and an empty array gives 0.
        int max = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            String item = getItem(i);
            if (item != null && item.length() > max) {
                max = item.length();
            }
        }
        return max;
    }
}
