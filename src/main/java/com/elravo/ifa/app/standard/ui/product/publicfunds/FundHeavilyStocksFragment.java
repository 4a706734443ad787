/*
 * Fragment that shows a fund's stock holding ratio, the update date of that data and a list of the
 * holdings. setData must be called before onActivityCreated, because fillViews reads the stored
 * fields only at that point. Its views are looked up in the activity under the heavilystocks
 * container, not in the fragment's own inflated view.
 */
package com.elravo.ifa.app.standard.ui.product.publicfunds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.FundShareModel;
import com.elravo.ifa.app.standard.ui.view.ListViewInScrollView;

import java.util.List;

public class FundHeavilyStocksFragment extends Fragment {

	private String stockRate;
	private String storeUpdateDate;
	private List<FundShareModel> shareList;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fundheavilystocksfragment,container,false);
    }
    /**
     * Only stores the values; the views do not change until fillViews runs.
     */
    public void setData(String stockRate,String storeUpdateDate,List<FundShareModel> shareList){
		  this.stockRate = stockRate;
		  this.storeUpdateDate = storeUpdateDate;
		  this.shareList =shareList;
	}

    /**
     * Each text is put into its string resource template; an empty value clears the view instead
     * of showing a template with a blank in it.
     */
    private void fillViews(){
		View heavilyStocks = getActivity().findViewById(R.id.heavilystocks);
		TextView txt_stockRate = (TextView) heavilyStocks.findViewById(R.id.txt_stockRate);
		TextView txt_storeUpdateDate = (TextView) heavilyStocks.findViewById(R.id.txt_storeUpdateDate);
		ListViewInScrollView list_heavilystocks = (ListViewInScrollView) heavilyStocks.findViewById(R.id.list_heavilystocks);
		if(!TextUtils.isEmpty(stockRate)){
			txt_stockRate.setText(String.format(getResources().getString(R.string.publicfunds_product_detail_stockRate),stockRate));
		}else{
			txt_stockRate.setText("");
		}
		if(!TextUtils.isEmpty(storeUpdateDate)){
			txt_storeUpdateDate.setText(String.format(getResources().getString(R.string.publicfunds_product_detail_storeUpdateDate),storeUpdateDate));
		}else{
			txt_storeUpdateDate.setText("");
		}
		// The list goes to the adapter as it is and is not copied.
		list_heavilystocks.setAdapter(new FundHeavilyStocksAdapter(getActivity(),shareList));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fillViews();
    }
}
