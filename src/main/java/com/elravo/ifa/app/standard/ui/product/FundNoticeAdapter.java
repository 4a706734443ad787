/*
 * Adapts a list of fund notices to list rows showing a title and a date. A recycled row is reused
 * when its tag holds a ViewHolder. Otherwise inflateItemView builds a new row, caches its two
 * TextViews in a holder and tags the row with it. getView then fills both views from the notice at
 * the position.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.FundNoticeModel;

import java.util.List;

public class FundNoticeAdapter extends BaseAdapter {

  private List<FundNoticeModel> notices;
  private Context context;

  class ViewHolder {

    TextView titleView;
    TextView dateView;
  }

  public FundNoticeAdapter(final Context context, final List<FundNoticeModel> list) {
    this.context = context;
    this.notices = list;

  }

  /**
   * Inflating with a null parent leaves the root layout params unresolved. The tag lets getView
   * skip findViewById on recycled rows.
   */
  private View inflateItemView(final ViewHolder holder) {
    final View view =
        LayoutInflater.from(context).inflate(R.layout.fund_announcement_item, null);
    holder.titleView = (TextView) view.findViewById(R.id.fund_announcement);
    holder.dateView = (TextView) view.findViewById(R.id.fund_announcement_date);
    view.setTag(holder);
    return view;
  }

  @Override
  public int getCount() {
    // A null list yields zero rows, so getView is not asked for any position.
    return notices == null ? 0 : notices.size();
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
      // A view tagged with anything other than a ViewHolder is replaced by a fresh row rather than
      // cast.
      if (tag instanceof ViewHolder) {
        holder = (ViewHolder) tag;
      } else {
        holder = new ViewHolder();
        view = inflateItemView(holder);
      }
    }
    // 设置数据
    holder.titleView.setText(notices.get(position).getTitle());
    holder.dateView.setText(notices.get(position).getAffichedate());
    // 返回视图
    return view;
  }

}
