/*
 * Drives two wheel views found in the given layout: the first lists bank names, and the second
 * lists provinces and is hidden when no province list is given. setData installs the adapters and
 * the row height, setSelection and getSelectedIndexes move and read both wheels, and only bank
 * wheel movement reaches the listener. The public screenHeight must be set before setData, because
 * the row height is derived from it there.
 */
package com.elravo.ifa.app.standard.ui.wheelview;

import android.view.View;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.BankModel;
import com.elravo.ifa.app.standard.model.ProvinceModel;
import com.elravo.ifa.app.standard.ui.wheelviewtwo.WheelAdapter;

import java.util.ArrayList;

/**
 * 银行 + 开户省份两个滚轮；没有省份数据时只显示银行滚轮
 */
public class BankPicker {
	private View view;
	private WheelView bankWheel;
	private WheelView provinceWheel;
	private OnBankPickerSelectedListener listener;
	public int screenHeight;

	public BankPicker(View view) {
		this.view = view;
		bankWheel = (WheelView) view.findViewById(R.id.options1);
		provinceWheel = (WheelView) view.findViewById(R.id.options2);
		// Only the new bank index is forwarded; province wheel changes reach no listener, so that
		// position has to be read with getSelectedIndexes.
		bankWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (listener != null) {
					listener.onSelected(newValue);
				}
			}
		});
	}

	public void setOnSelectedListener(OnBankPickerSelectedListener listener) {
		this.listener = listener;
	}

	public void setLabels(String label1, String label2) {
		bankWheel.setLabel(label1);
		provinceWheel.setLabel(label2);
	}

	public void setData(final ArrayList<BankModel> banks, ArrayList<ProvinceModel> provinces, boolean linkage) {
		bankWheel.setAdapter(new WheelAdapter() {
			@Override
			public int getItemsCount() {
				return banks == null ? 0 : banks.size();
			}

			@Override
			public String getItem(int index) {
				if (banks != null && index >= 0 && index < banks.size()) {
					return banks.get(index).getBankName();
				}
				return null;
			}

			@Override
			public int getMaximumLength() {
				return 8;
			}
		});
		if (provinces != null) {
			provinceWheel.setAdapter(new ProvinceWheelAdapter<ProvinceModel>(provinces));
			provinceWheel.setVisibility(View.VISIBLE);
		} else {
			provinceWheel.setVisibility(View.GONE);
		}
		// 与屏幕高度成比例的行高（屏幕高度未知时用默认行高）
		int itemHeight = screenHeight / 100 * 5;
		// The division runs first: a screen height of 1920 gives 1920 / 100 * 5 = 95 px, and 0
		// gives 0, which makes WheelView fall back to its text-based height.
		bankWheel.itemHeight = itemHeight;
		provinceWheel.itemHeight = itemHeight;
	}

	public void setSelection(int bankIndex, int provinceIndex) {
		bankWheel.setCurrentItem(bankIndex);
		provinceWheel.setCurrentItem(provinceIndex);
	}

	/** @return {银行下标, 省份下标} */
	public int[] getSelectedIndexes() {
		return new int[] { bankWheel.getCurrentItem(), provinceWheel.getCurrentItem() };
	}

	public interface OnBankPickerSelectedListener {
		/** @param bankIndex 选中银行的下标 */
		void onSelected(int bankIndex);
	}
}
