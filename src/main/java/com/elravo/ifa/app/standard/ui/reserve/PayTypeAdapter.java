/*
 * Binds a list of payment methods to rows showing name, tips and a selection mark. getView reuses
 * recycled rows through a ViewHolder stored as the row's tag and creates a new row when there is
 * none or its tag is not a holder. The selection mark follows each model's isselect flag.
 */
package com.elravo.ifa.app.standard.ui.reserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PayTypeModel;
import com.elravo.king.framework.log.LogUtil;

import java.util.List;

/**
 * 支付方式列表适配器
 */
public class PayTypeAdapter extends BaseAdapter {

	private Context context;
	private List<PayTypeModel> payTypes;


	class ViewHolder {
		TextView nameView, tipsView;

		ImageView iconView;
	}

	public PayTypeAdapter(Context context, List<PayTypeModel> payTypes) {
		this.context = context;
		this.payTypes = payTypes;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so no rows are requested and getView is never reached
		// with null data.
		return payTypes == null ? 0 : payTypes.size();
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
			holder = new ViewHolder();// new一个holder，保存三个元素
			convertView = inflateItemView(holder);
		} else {
			// Only rows made by inflateItemView carry a ViewHolder tag; any other recycled view is
			// replaced by a freshly inflated row.
			Object objHolder = convertView.getTag();// 通过view得到tag，tag里面存放的就是VIewHolder对象，
			if (objHolder instanceof ViewHolder) {
				holder = (ViewHolder) objHolder;
			} else {
				holder = new ViewHolder();
				convertView = inflateItemView(holder);
			}
		}
		LogUtil.debug("paytype", "!!!get(pos).getIsselect()"+payTypes.get(position).getIsselect());
		
		holder.nameView.setText(payTypes.get(position).getName());
		holder.tipsView.setText(payTypes.get(position).getTips());
		// INVISIBLE rather than GONE keeps the icon's space, so selected and unselected rows keep
		// the same layout.
		if (payTypes.get(position).getIsselect()) {
			holder.iconView.setVisibility(View.VISIBLE);
		} else {
			holder.iconView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	private View inflateItemView(ViewHolder holder) {
		View view;
		LayoutInflater inflate = LayoutInflater.from(context);// 通过xml布局，得到指定布局的具体内容
		view = inflate.inflate(R.layout.select_pay_type_date_item, null);
		holder.nameView = (TextView) view.findViewById(R.id.pay_type_name);
		holder.tipsView = (TextView) view.findViewById(R.id.pay_type_tips);
		holder.iconView = (ImageView) view.findViewById(R.id.seclect_icon);
		// Storing the holder as the tag lets later getView calls skip the findViewById lookups.
		view.setTag(holder);
		return view;
	}
	
}
