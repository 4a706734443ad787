/*
 * Shows a full-screen dialog listing devices; tapping a row passes that DeviceInfo to the
 * DeviceSelectListener, and the back button runs the supplied click listener. The list is held
 * both by the dialog and by its inner adapter, and updateDevices replaces both and redraws the
 * rows. onCreate has to run before updateDevices, because the adapter and the row inflater are
 * only created there.
 */
package com.elravo.ifa.app.standard.devicepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.DeviceInfo;
import com.elravo.king.framework.log.LogUtil;

import java.util.ArrayList;

/**
 * 设备选择弹窗
 * 
 */
public class DeviceSelectDialog extends AlertDialog {

	private ListView deviceList;

	private DeviceSelectListener listener;

	private Activity activity;

	private ArrayList<DeviceInfo> devices;

	private View.OnClickListener backListener;

	private DeviceAdapter adapter;

	private LayoutInflater inflater;

	public DeviceSelectDialog(Activity activity, View.OnClickListener backListener, ArrayList<DeviceInfo> devices, DeviceSelectListener listener) {
		super(activity,R.style.Dialog_Fullscreen);
		setOwnerActivity(activity);
		// The back key and outside touches cannot close the dialog, so leaving goes through
		// backListener or the caller.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		this.backListener = backListener;
		this.devices = devices;
		this.listener = listener;
		this.activity = activity;
	}

	/**
	 * Sets the dialog's own list as well, so item clicks read the same list the adapter draws;
	 * devices must be non-null because its size is logged.
	 */
	public void updateDevices(ArrayList<DeviceInfo> devices) {
		LogUtil.debug("Pellam--", "onUpadte：" + devices.size());
		this.devices = devices;
		adapter.setDevices(devices);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mpos_device_selected_dialog);
		// The adapter's getView inflates rows with this inflater, so it is set before the adapter
		// is attached.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Button back = (Button) findViewById(R.id.common_head_back);
		back.setOnClickListener(backListener);
		deviceList = (ListView) findViewById(R.id.listview);
		adapter = new DeviceAdapter();
		adapter.setDevices(devices);
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes the dialog's list, which updateDevices keeps in
				// step with the adapter's list.
				DeviceInfo info = devices.get(position);
				listener.onDeviceSelected(info);
			}
		});
	}

	class DeviceAdapter extends BaseAdapter {

		private ArrayList<DeviceInfo> devices;

		public void setDevices(ArrayList<DeviceInfo> devices) {
			this.devices = devices;
		}


		@Override
		public int getCount() {
			// A null list shows as zero rows instead of failing.
			return devices != null?devices.size():0;
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position also serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			DeviceViewHolder viewHolder = null;
			// A recycled row is reused only when it carries a holder tag; otherwise a new row is
			// inflated and tagged so later reuse skips the view lookups.
			if ((convertView != null) && (convertView.getTag() != null)) {
				viewHolder = (DeviceViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.mpos_device_item,
						null);
				viewHolder = new DeviceViewHolder(convertView);

				convertView.setTag(viewHolder);
			}

			if(this.devices != null && this.devices.size()>0 && this.devices.get(position) != null){
				viewHolder.nameView.setText(this.devices.get(position).getDevice());
				String note = this.devices.get(position).getNote();
				// A null or empty note clears the field, so a recycled row does not keep the
				// previous device's note.
				if(TextUtils.isEmpty(note)){
					viewHolder.noteView.setText("");
				}else{
					viewHolder.noteView.setText(note);
				}
			}

			return convertView;
		}

	}

	/**
	 * Holds a row's child views, found once when the row is inflated; the adapter fills only the
	 * name and note views.
	 */
	class DeviceViewHolder {
		
		View shortLine;
		
		View longLine;

		public DeviceViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.name);
			noteView = (TextView) view.findViewById(R.id.note);
			shortLine = view.findViewById(R.id.short_line);
			longLine = view.findViewById(R.id.long_line);
		}

		TextView nameView;

		TextView noteView;


	}
}
