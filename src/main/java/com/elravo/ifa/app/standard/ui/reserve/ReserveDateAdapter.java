/*
 * Renders each ReserveDateModel's value as a list row, drawing the selected entry in one color
 * with its check icon visible, and every other entry in a second color with the icon hidden. The
 * adapter keeps the list reference it is given, so flags set on the models before rendering decide
 * which row is highlighted. getItem returns null and getItemId returns 0, so callers must index
 * their own list by position.
 */
package com.elravo.ifa.app.standard.ui.reserve;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ReserveDateModel;

import java.util.List;

public class ReserveDateAdapter extends BaseAdapter {

	private Context context;
	private List<ReserveDateModel> dateList;

	public ReserveDateAdapter(Context context, List<ReserveDateModel> dateList) {
		this.context = context;
		this.dateList = dateList;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than throwing.
		return (dateList == null) ? 0 : dateList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createItemView(holder);
		} else {
			// A recycled view is reused only when its tag is a ViewHolder; otherwise a fresh row
			// is inflated.
			Object object = convertView.getTag();
			if (object instanceof ViewHolder) {
				holder = (ViewHolder) object;
			} else {
				holder = new ViewHolder();
				convertView = createItemView(holder);
			}
		}

		// 绑定内容
		holder.dateText.setText(dateList.get(position).getValue());
		if (dateList.get(position).getIsselect()) {
			holder.dateText.setTextColor(Color.parseColor("#e2332f"));
			holder.iconView.setVisibility(View.VISIBLE);
		} else {
			holder.dateText.setTextColor(Color.parseColor("#693f3e"));
			// INVISIBLE keeps the icon's space in the layout, so the date text lines up with that
			// of the selected row.
			holder.iconView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private View createItemView(ViewHolder holder) {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.choose_date_item, null);

		holder.dateText = (TextView) convertView.findViewById(R.id.choose_date);
		holder.iconView = (ImageView) convertView.findViewById(R.id.choose_icon);

		// The tag set here is what getView later reads to reuse the row's views.
		convertView.setTag(holder);
		return convertView;
	}

	class ViewHolder {
		TextView dateText;
		ImageView iconView;
	}
}
