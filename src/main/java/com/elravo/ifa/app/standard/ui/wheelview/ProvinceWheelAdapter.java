package com.elravo.ifa.app.standard.ui.wheelview;

import com.elravo.ifa.app.standard.ui.wheelviewtwo.WheelAdapter;

import com.elravo.ifa.app.standard.model.ProvinceModel;

import java.util.ArrayList;

/**
 * Wheel adapter
 */
public class ProvinceWheelAdapter <T> implements WheelAdapter {
	
    /** Default items length for province and city */
    public static final int DEFAULT_LENGTH = 4;

    private ArrayList<ProvinceModel> provinces;

    // items length
    private int visibleItems;

    /**
     * Constructor
     * @param provinces the array of provinces
     */
    public ProvinceWheelAdapter(ArrayList<ProvinceModel> provinces) {
        // Uses DEFAULT_LENGTH, which is 4, as the reported maximum length.
        this(provinces, DEFAULT_LENGTH);
    }

    /**
     * Constructor
     * @param provinces the array of provinces
     * @param shows the maximum item length
     */
    public ProvinceWheelAdapter(ArrayList<ProvinceModel> provinces, int shows) {
        this.provinces = provinces;
        this.visibleItems = shows;
    }

    @Override
    public int getItemsCount() {
        // provinces must not be null. An empty list gives a wheel with no rows.
        return provinces.size();
    }

    @Override
    public String getItem(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < provinces.size()) {
            return provinces.get(index).getPname();
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        // This reports the fixed value given at construction, not a measured text length.
        return visibleItems;
    }

}
