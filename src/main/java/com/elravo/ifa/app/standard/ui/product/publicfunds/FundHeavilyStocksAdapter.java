/*
 * Supplies the rows of an Android list of fund share entries, each showing an ownership name with
 * its fund code, a net value share and a market value. getView inflates a row only when no
 * recycled view is given, caches its three text views in an ItemViewHolder stored as the view's
 * tag, and then fills them from the element at that position.
 */
package com.elravo.ifa.app.standard.ui.product.publicfunds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.FundShareModel;

import java.util.List;

public class FundHeavilyStocksAdapter extends BaseAdapter {

    LayoutInflater inflater;

    List<FundShareModel> shares;

    FundHeavilyStocksAdapter(Context ctx, List<FundShareModel> shares) {
        inflater = LayoutInflater.from(ctx);
        this.shares = shares;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return shares == null ? 0 : shares.size();
    }

    @Override
    public Object getItem(int position) {
        return shares.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fund_heavilystocks_item, null, false);
            holder = new ItemViewHolder(convertView);
            View lineView = convertView.findViewById(R.id.lineView);
            // The divider line view is drawn with a software layer rather than hardware
            // acceleration.
            lineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            convertView.setTag(holder);
        } else {
            // A recycled row still holds its holder from when it was first inflated.
            holder = (ItemViewHolder) convertView.getTag();
        }

        if (shares != null && shares.size() != 0) {
            String ownership_name = "";
            if (!shares.get(position).getOwnershipName().isEmpty()) {
                ownership_name = shares.get(position).getOwnershipName();
            }
            if (!shares.get(position).getFundcode().isEmpty()) {
                // For example, name "Alpha" and code "01" give "Alpha(01)", while an empty name
                // with code "01" gives "(01)".
                ownership_name += "(" + shares.get(position).getFundcode() + ")";
            }
            holder.ownershipNameView.setText(ownership_name);

            if (!shares.get(position).getNETVALUESHARE().isEmpty()) {
                holder.proportionView.setText(shares.get(position).getNETVALUESHARE()
                );
            } else {
                // Clearing is needed because a recycled row would otherwise keep the previous
                // item's text.
                holder.proportionView.setText("");
            }

            if (!shares.get(position).getMarketValue().isEmpty()) {
                holder.marketValueView.setText(shares.get(position).getMarketValue());
            } else {
                holder.marketValueView.setText("");
            }
        }
        return convertView;
    }

    /**
     * Holds the row's text views so they are looked up once per inflated row rather than on every
     * bind.
     */
    class ItemViewHolder {

        TextView ownershipNameView;

        TextView proportionView;

        TextView marketValueView;

        public ItemViewHolder(View convertView) {
            ownershipNameView = (TextView) convertView.findViewById(R.id.txt_ownershipName);
            proportionView = (TextView) convertView.findViewById(R.id.txt_proportion);
            marketValueView = (TextView) convertView.findViewById(R.id.txt_marketValue);
        }
    }
}
