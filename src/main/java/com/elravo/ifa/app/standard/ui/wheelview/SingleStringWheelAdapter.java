/*
 * Exposes the name of each SingleStringWheelModel as a wheel item, one per list entry. Indexes
 * outside the list give null, and getMaximumLength returns the stored visibleItems as is, which
 * SingleStringPicker sets to 4.
 */
package com.elravo.ifa.app.standard.ui.wheelview;

import com.elravo.ifa.app.standard.ui.wheelviewtwo.WheelAdapter;

import com.elravo.ifa.app.standard.model.SingleStringWheelModel;

import java.util.List;

/**
 * Wheel adapter
 */
public class SingleStringWheelAdapter<T> implements WheelAdapter {

    private List<SingleStringWheelModel> items;

    // items length
    private int visibleItems;

    /**
     * Constructor
     * @param items the list of items
     * @param visibleItems the maximum item length
     */
    public SingleStringWheelAdapter(List<SingleStringWheelModel> items, int visibleItems) {
        this.items = items;
        this.visibleItems = visibleItems;
    }

    @Override
    public int getItemsCount() {
        // A null list throws here, and an empty list gives a wheel with no items.
        return items.size();
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index).name;
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        return visibleItems;
    }

}
