/*
 * Adapts a list of fund-manager product records to list rows, each showing a start date, fund name
 * and return rate. getView reuses a recycled row when its tag holds a ViewHolder. Otherwise it
 * inflates a new row through inflateItemView, which caches the row's three TextViews in a holder
 * stored as the tag. The row is then filled from the record at the given position.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.FundManagerProductModel;

import java.util.List;

public class FundManagerAdapter extends BaseAdapter {

  /**
   * Held by reference, not copied. getCount treats a null list as empty, but getView indexes it
   * directly.
   */
  private List<FundManagerProductModel> products;
  private Context context;

  class ViewHolder {

    TextView startDateView;
    TextView nameView;
    TextView rateView;
  }

  public FundManagerAdapter(final Context context, final List<FundManagerProductModel> list) {
    this.context = context;
    this.products = list;

  }

  /**
   * Inflates with no parent, so the root layout params are not resolved against the list. Storing
   * the holder as the tag lets later getView calls reuse the looked-up TextViews instead of
   * calling findViewById again.
   */
  private View inflateItemView(final ViewHolder holder) {
    final View view = LayoutInflater.from(context).inflate(R.layout.fund_manger_item, null);
    holder.startDateView = (TextView) view.findViewById(R.id.fund_start_time);
    holder.nameView = (TextView) view.findViewById(R.id.fund_name);
    holder.rateView = (TextView) view.findViewById(R.id.fund_manger_rate);

    view.setTag(holder);
    return view;
  }

  @Override
  public int getCount() {
    return products == null ? 0 : products.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(final int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    ViewHolder holder = null;
    if (convertView == null) {
      holder = new ViewHolder();
      view = inflateItemView(holder);
    } else {
      Object tag = convertView.getTag();
      // A recycled view whose tag is not a ViewHolder is replaced by a newly inflated row, so a
      // foreign tag is never cast.
      if (tag instanceof ViewHolder) {
        holder = (ViewHolder) tag;
      } else {
        holder = new ViewHolder();
        view = inflateItemView(holder);
      }
    }
    // 设置数据
    holder.startDateView.setText(products.get(position).getOfficedate());
    holder.nameView.setText(products.get(position).getFundname());
    holder.rateView.setText(products.get(position).getReturnrate());
    // A rate containing a minus sign anywhere, such as "-1.2%", gets the first color. Null or any
    // other text, such as "3.4%", gets the second. The color is set in both branches because a
    // recycled row keeps the color of its previous item.
    if(products.get(position).getReturnrate() != null && products.get(position).getReturnrate().contains("-"))
      holder.rateView.setTextColor(Color.parseColor("#4da675"));
    else
      holder.rateView.setTextColor(Color.parseColor("#e2332f"));

    // 返回视图
    return view;
  }

}
