/*
 * Lets the user pick one huge-redemption option and returns the chosen index to the caller. The
 * options come from the "minTreDeem" extra, and the starting choice comes from "positon", which
 * defaults to 0. Tapping a row stores its position in selectedPosition and redraws the list, so
 * only that row shows the checked radio. The next button returns the index under "positon" and
 * closes the screen. readExtras must run before initListView, because it creates the adapter that
 * the list binds.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.RedeemHugeModel;
import com.elravo.king.framework.app.BaseHeadActivity;

import java.util.List;

/**
 * 如遇巨额赎回
 */
public class InvestRedeemHugeChooseActivity extends BaseHeadActivity {
	
	private ListView listView;
	private List<RedeemHugeModel> redeemHugeList;
	private RedeemHugeAdapter adapter;
	private int selectedPosition;
	
	private void readExtras(){
		// The caller must supply this extra, because the adapter's getCount calls size() on the
		// list.
		redeemHugeList = (List<RedeemHugeModel>) getIntent().getSerializableExtra("minTreDeem");
		selectedPosition = getIntent().getIntExtra("positon", 0);
		adapter = new RedeemHugeAdapter();
	}
	
	private void initListView(){
		listView = (ListView) findViewById(R.id.redeem_huge_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the index changes here. notifyDataSetChanged makes getView redraw every
				// visible row's radio against the new index.
				selectedPosition = position;
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_redeem_next:
			Intent intent = new Intent();
			intent.putExtra("positon", selectedPosition);
			// The result code is 1, not Activity.RESULT_OK (-1), so the caller has to check for 1.
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("如遇巨额赎回");
		setPageName("如遇巨额赎回");
		readExtras();
		initListView();
	}
	
	/**
	 * 赎回设置列表的小信息类
	 */
	class RedeemHugeHolder{
		public TextView nameView;
		public ImageView imageView;
		public View lineView;
		
		public RedeemHugeHolder(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.name);
			imageView = (ImageView) convertView.findViewById(R.id.img);
			lineView = convertView.findViewById(R.id.line);
		}
	}
	
	/**
	 * 赎回设置列表适配器
	 */
	class RedeemHugeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return redeemHugeList.size();
		}

		@Override
		public Object getItem(int position) {
			return redeemHugeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RedeemHugeHolder redeemHugeHolder;
			// A recycled view that carries no holder tag is inflated again instead of being cast.
			if (convertView == null || convertView.getTag()==null) {
				convertView = LayoutInflater.from(InvestRedeemHugeChooseActivity.this).inflate(R.layout.investredeemhuge_item, null);
				redeemHugeHolder = new RedeemHugeHolder(convertView);
				convertView.setTag(redeemHugeHolder);
			}else {
				redeemHugeHolder = (RedeemHugeHolder) convertView.getTag();
			}
			
			RedeemHugeModel model = redeemHugeList.get(position);
			
			redeemHugeHolder.nameView.setText(model.name);
			if (position == selectedPosition) {
				redeemHugeHolder.imageView.setImageResource(R.drawable.radio_checked);
			}else {
				redeemHugeHolder.imageView.setImageResource(R.drawable.radio_unchecked);
			}
			
			// Hides the divider under the last row only. For example, with 3 options, row 2 hides
			// its line and rows 0 and 1 show theirs.
			if (position == getCount() - 1) {
				redeemHugeHolder.lineView.setVisibility(View.GONE);
			}else {
				redeemHugeHolder.lineView.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
	}
}
