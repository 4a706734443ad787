/*
 * Keeps a province wheel and a city wheel in step: the list passed to setData fills the first
 * wheel, and each province change rebuilds the second wheel from that province's cities and
 * returns it to its first row. Both wheels report through notifySelected, which passes the current
 * province and city indexes to the listener. screenHeight must be set before setData, where the
 * shared row height is derived from it.
 */
package com.elravo.ifa.app.standard.ui.wheelview;

import android.view.View;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PolicyCityModel;
import com.elravo.ifa.app.standard.model.PolicyProvinceModel;
import com.elravo.ifa.app.standard.ui.wheelviewtwo.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份 + 城市两个联动滚轮：换省份时城市列表换成该省的城市并选中第一个
 */
public class ProvincePicker {
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private List<PolicyProvinceModel> provinces;
	private OnProvincePickerSelectedListener listener;
	public int screenHeight;

	public ProvincePicker(View view) {
		provinceWheel = (WheelView) view.findViewById(R.id.options1);
		cityWheel = (WheelView) view.findViewById(R.id.options2);
		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// setCities runs before notifySelected, so the reported city index already refers
				// to the new province's list, normally 0.
				setCities(newValue);
				notifySelected();
			}
		});
		cityWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				notifySelected();
			}
		});
	}

	public void setOnSelectedListener(OnProvincePickerSelectedListener listener) {
		this.listener = listener;
	}

	public void setData(final List<PolicyProvinceModel> provinces) {
		this.provinces = provinces;
		provinceWheel.setAdapter(new WheelAdapter() {
			@Override
			public int getItemsCount() {
				return provinces == null ? 0 : provinces.size();
			}

			@Override
			public String getItem(int index) {
				if (provinces != null && index >= 0 && index < provinces.size()) {
					return provinces.get(index).getName();
				}
				return null;
			}

			@Override
			public int getMaximumLength() {
				return 6;
			}
		});
		int itemHeight = screenHeight / 100 * 5;
		provinceWheel.itemHeight = itemHeight;
		cityWheel.itemHeight = itemHeight;
		// setCurrentItem fires the change listener only when the index actually moves, so a wheel
		// already at 0 would leave the cities unfilled; the explicit setCities call covers that
		// case.
		provinceWheel.setCurrentItem(0);
		setCities(provinceWheel.getCurrentItem());
	}

	private void setCities(int provinceIndex) {
		// A missing province list or an index past its end leaves the city wheel empty, since
		// getItemsCount then returns 0.
		final ArrayList<PolicyCityModel> cities = (provinces != null && provinceIndex < provinces.size())
				? provinces.get(provinceIndex).getCities() : null;
		cityWheel.setAdapter(new WheelAdapter() {
			@Override
			public int getItemsCount() {
				return cities == null ? 0 : cities.size();
			}

			@Override
			public String getItem(int index) {
				if (cities != null && index >= 0 && index < cities.size()) {
					return cities.get(index).getName();
				}
				return null;
			}

			@Override
			public int getMaximumLength() {
				return 6;
			}
		});
		cityWheel.setCurrentItem(0);
		cityWheel.invalidate();
	}

	private void notifySelected() {
		if (listener != null) {
			listener.onSelected(provinceWheel.getCurrentItem(), cityWheel.getCurrentItem());
		}
	}

	public interface OnProvincePickerSelectedListener {
		/**
		 * @param provinceIndex 省份下标
		 * @param cityIndex 城市下标
		 */
		void onSelected(int provinceIndex, int cityIndex);
	}
}
