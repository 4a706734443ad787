/*
 * Adapts a list of dividend records to list rows with six text fields. Two fields get fixed label
 * text on every bind, and four are filled from the record at the position. Recycling follows one
 * rule: a row tagged with a ViewHolder is reused. Anything else leads to a new inflation whose
 * views are cached in a holder set as the row's tag.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.FundShareMoneyModel;

import java.util.List;

public class FundShareMoneyAdapter extends BaseAdapter {

  /**
   * Kept by reference. A null list gives zero rows through getCount, while getView indexes it
   * without a null check.
   */
  private List<FundShareMoneyModel> records;
  private Context context;

  class ViewHolder {

    TextView dividendView;
    TextView dividendDayView;
    TextView distributeView;
    TextView distributeDayView;
    TextView dividendSignView;
    TextView dividendDateView;
  }

  public FundShareMoneyAdapter(final Context context, final List<FundShareMoneyModel> list) {
    this.context = context;
    this.records = list;

  }

  /**
   * All six TextViews are looked up once per inflated row and cached in the holder, so binding a
   * recycled row only sets text.
   */
  private View inflateItemView(final ViewHolder holder) {
    final View view =
        LayoutInflater.from(context).inflate(R.layout.fund_red_packet_item, null);
    holder.dividendView = (TextView) view.findViewById(R.id.fund_dividend);
    holder.dividendDayView = (TextView) view.findViewById(R.id.fund_dividend_day);
    holder.distributeView = (TextView) view.findViewById(R.id.fund_distribute);
    holder.distributeDayView = (TextView) view.findViewById(R.id.fund_distribute_day);
    holder.dividendSignView = (TextView) view.findViewById(R.id.fund_dividend_sign);
    holder.dividendDateView = (TextView) view.findViewById(R.id.fund_dividend_date);
    view.setTag(holder);
    return view;
  }

  @Override
  public int getCount() {
    return records == null ? 0 : records.size();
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
      // A recycled view without a ViewHolder tag is discarded and a new row inflated in its place.
      if (tag instanceof ViewHolder) {
        holder = (ViewHolder) tag;
      } else {
        holder = new ViewHolder();
        view = inflateItemView(holder);
      }
    }
    // 设置数据
    holder.dividendView.setText("分红日");
    holder.dividendDayView.setText(records.get(position).getDividenddate());
    holder.distributeView.setText("派息日");
    holder.distributeDayView.setText(records.get(position).getAbonusdate());
    holder.dividendSignView.setText(records.get(position).getAbonusinfo());
    holder.dividendDateView.setText(records.get(position).getAbonusdate());

    // 返回视图
    return view;
  }

}
