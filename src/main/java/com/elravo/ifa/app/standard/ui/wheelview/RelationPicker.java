/*
 * Wraps the options1 WheelView for a list of PolicyRelationShip names. setData finds the wheel,
 * binds RelationWheelAdapter, starts at item 0 and registers a change listener, so it must run
 * before the selection or label methods. visibleWidth must be set before setData, and the listener
 * before the wheel first changes, since the callback calls it without a null check.
 */
package com.elravo.ifa.app.standard.ui.wheelview;

import android.view.View;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PolicyRelationShip;

import java.util.List;

public class RelationPicker {
	private WheelView wheel;
	private View view;
	private List<PolicyRelationShip> relations;
	private OnRelationPickerSelectedListener listener;
	public int visibleWidth;
	public RelationPicker(View view) {
		this.view = view;
		setView(view);
	}

	public int getSelectedIndex(){
		return wheel.getCurrentItem();
	}
	
	public void setSelectedIndex(int selectedIndex) {
		wheel.setCurrentItem(selectedIndex);
	}
	
	
	public void setView(View view) {
		this.view = view;
	}
	
	public void setOnSelectedListener(OnRelationPickerSelectedListener listener){
		this.listener  = listener;
	}
	
	public void setLabel(String label){
		if(label != null){
			wheel.setLabel(label);
		}
		
	}
	
	public void setData(List<PolicyRelationShip> relations, boolean linkage){
		this.relations = relations;
		
		wheel = (WheelView) view.findViewById(R.id.options1);
		wheel.setAdapter(new RelationWheelAdapter(this.relations,4));
		wheel.setCurrentItem(0);// 初始化时显示的数据
        
        
        // The division is done first on integers: a visibleWidth of 1920 gives 1920/100 = 19,
        // times 3 = 57, which becomes the wheel's item height.
        int textSize = visibleWidth / 100 * 3;
        
        wheel.itemHeight = textSize;
        
        OnWheelChangedListener wheelListener_province = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				listener.onSelected(RelationPicker.this.wheel.getCurrentItem());
			}
		};

		wheel.addChangingListener(wheelListener_province);
	}
	
	public interface OnRelationPickerSelectedListener
	{
		/***
		 * @param position 选中项的下标
		 */
		public void onSelected(int position);
	}
	
}
