/*
 * ListView adapter for health questions. Each row numbers its question from 1, shows the answer
 * stored in the model's tag, and writes the user's choice back into that same model, so the list
 * passed in carries the answers when it is read later. Rows are recycled through a ViewHolder kept
 * in the view's tag.
 */
package com.elravo.ifa.app.standard.ui.policy.securitypolicy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.HealthTestModel;

import java.util.ArrayList;

/**
 * 健康告知问题列表：每题选"是"(tag 1)或"否"(tag 0)
 */
public class HealthNotificationAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HealthTestModel> items;

	/**
	 * items must not be null, since getCount calls size on it directly.
	 */
	public HealthNotificationAdapter(Context context, ArrayList<HealthTestModel> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.health_notification_item, parent, false);
			holder = new ViewHolder();
			holder.questionView = (TextView) convertView.findViewById(R.id.txt_question);
			holder.answerGroup = (RadioGroup) convertView.findViewById(R.id.rg_answer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HealthTestModel item = items.get(position);
		// Numbering is position-based: position 0 shows "1、" before the question name.
		holder.questionView.setText((position + 1) + "、" + item.getName());
		// 先解除监听再回显选择，避免复用的行改写别的题
		holder.answerGroup.setOnCheckedChangeListener(null);
		// Any tag other than 1 (for example 0 or an unset value) shows "no" checked, but the model
		// is not updated until the user changes the choice.
		holder.answerGroup.check(item.getTag() == 1 ? R.id.rb_yes : R.id.rb_no);
		holder.answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than rb_yes, including -1 from a cleared group, stores 0.
				item.setTag(checkedId == R.id.rb_yes ? 1 : 0);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView questionView;
		RadioGroup answerGroup;
	}
}
