/*
 * Shows fund managers in a ViewPager with one dot indicator per page. setManagers must be called
 * before onActivityCreated, because initViews builds one FundManagerItemFragment and one dot per
 * manager from that list. onCreateView reads the fund code from the arguments and passes it to
 * every page. When a page is selected, the listener recolors the dots and records the page in
 * currentPage, which pageHandler uses to move the pager. All views are found through the activity,
 * not through this fragment's root view.
 */
package com.elravo.ifa.app.standard.ui.product.publicfunds;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.FundDetailManagerModel;
import com.elravo.king.framework.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FundManagerFragment extends BaseFragment {
	private ViewPager viewPager;
	private FundManagerAdapter pagerAdapter;
	private ArrayList<FundManagerItemFragment> itemFragments;
	private List<FundDetailManagerModel> managers;
	private String fundCode="";
	/**
	 * Last selected page index, written by the page listener and read by pageHandler.
	 */
	private int currentPage=0;


	private void readArguments(){
		Bundle bundle = getArguments();
		if (bundle != null) {
			this.fundCode = bundle.getString("fund_code");
		}
	}

	private void initViews(){
		this.viewPager = (ViewPager) getActivity().findViewById(R.id.product_manager_viewpager);
		itemFragments = new ArrayList<FundManagerItemFragment>();
		// One page per manager; a null managers list makes this loop throw.
		for(int i=0;i<managers.size();i++){
			FundManagerItemFragment itemFragment = new FundManagerItemFragment(managers.get(i),fundCode);
			itemFragments.add(itemFragment);
		}
		LinearLayout circleGroup = (LinearLayout) getActivity().findViewById(R.id.product_circle_group);
		for(int i=0;i<managers.size();i++){
			ImageView circle = new ImageView(getActivity());
			// Dots get ids 0 to n-1, so onPageSelected can find dot i with findViewById(i).
			circle.setId(i);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: 5 on the left, none elsewhere.
			lParams.setMargins(5, 0, 0, 0);
			circle.setLayoutParams(lParams);
			// 第一个页面的小点设为选中样式
			if(i==0){
				circle.setBackgroundResource(R.drawable.product_detail_viewpager_circle2);
			}else{
				circle.setBackgroundResource(R.drawable.product_detail_viewpager_circle1);
			}
			// 添加到线性布局中
			circleGroup.addView(circle);
		}

		// The child fragment manager is used because the pages are nested inside this fragment.
		this.pagerAdapter = new FundManagerAdapter(getChildFragmentManager(), this.itemFragments);// 使用FragmentPagerAdapter管理
		this.viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.productdetailmanagerfragment,container,false);
		readArguments();
		return rootview;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public void setManagers(List<FundDetailManagerModel>  managers){
		this.managers =managers;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		private int currentPosition = 0;
		/**
		 * Every dot is reset on each selection so that exactly one shows the selected style.
		 * currentPage keeps the position for pageHandler.
		 */
		public void onPageSelected(int position) {
			currentPage=position;
			// With 3 managers and position 1, dot 1 gets circle2 while dots 0 and 2 get circle1.
			for (int i = 0; i < managers.size(); i++) {
				if (position == i) {
					ImageView circle = (ImageView)getActivity().findViewById(i);
					circle.setBackgroundResource(R.drawable.product_detail_viewpager_circle2);
				} else {
					ImageView circle = (ImageView)getActivity().findViewById(i);
					circle.setBackgroundResource(R.drawable.product_detail_viewpager_circle1);
				}
			}
			currentPosition = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}
	@SuppressLint("HandlerLeak")
	private Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case switchMessage:
				viewPager.setCurrentItem(currentPage);
				break;
			}
		}
	};
	private final int switchMessage = 1000;
}
