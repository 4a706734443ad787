/*
 * Shows an investment project's detail screen built around a scrolling list and two sets of tab
 * views: one bound from the activity layout and a copy inside a separately inflated tab header.
 * initLayout runs three steps in order: readExtras stores the passed investId, initViews binds the
 * views, and then toggleFloatWindow runs. A scroll listener on the list shows the activity-level
 * tab bar once the list has scrolled past its first two positions and hides it again when scrolled
 * back.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.ui.view.XListView;
import com.elravo.king.framework.app.BaseActivity;

public class ProjectDetailFixedNewActivity extends BaseActivity {

	// 项目Detail的基本信息view
	private XListView listView;
	private View headerView;
	// tab头部布局
	private View tabHeaderView;
	private TextView projectNameView;
	private LinearLayout attributeLayout;
	private LinearLayout tabsLayout;
	private Button redeemButton;
	// 项目Detail的tab切换，第一部分
	private RelativeLayout tab1Layout;
	private TextView tab1Text;
	private View tab1Indicator;
	// 项目Detail的tab切换，第二部分
	private RelativeLayout tab2Layout;
	private TextView tab2Text;
	private View tab2Indicator;
	// tab头部布局中的tab
	private RelativeLayout fixedTab1Layout;
	private RelativeLayout fixedTab2Layout;
	private TextView fixedTab1Text;
	private TextView fixedTab2Text;
	private View fixedTab1Indicator;
	private View fixedTab2Indicator;
	private int scrollPosition = 0;
	// 传入的投资项目Id
	private String investId = "";

	PageModel pageModelMain = new PageModel();
	PageModel pageModelSecondary = new PageModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 读取传入的investId
	private void readExtras() {
		// Returns early, leaving investId unchanged, when there is no intent or the intent has no
		// extras bundle.
		final Intent intent = getIntent();
		if (intent == null || intent.getExtras() == null)
			return;
			investId = this.getIntent().getStringExtra("investId");

	}
	
	private void toggleFloatWindow(){
		
	}

	private void initViews() {
		listView = (XListView) findViewById(R.id.list_main);
		// Inflated with a null parent, so the root's layout_* attributes are not applied here;
		// only a later parent can apply them.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.project_detail_header_1, null);
		tabHeaderView = LayoutInflater.from(this).inflate(
				R.layout.project_detail_header_tab, null);
		tab1Layout = (RelativeLayout) findViewById(R.id.rl_tab_1);
		tab2Layout = (RelativeLayout) findViewById(R.id.rl_tab_2);
		tab1Text = (TextView) findViewById(R.id.txt_tab_1);
		tab2Text = (TextView) findViewById(R.id.txt_tab_2);
		tab1Indicator = findViewById(R.id.view_tab_1);
		tab2Indicator = findViewById(R.id.view_tab_2);
		
		// These ids are the same as those looked up just above. Searching inside tabHeaderView
		// returns the copies in that inflated layout, not the activity-level tab views.
		fixedTab1Layout = (RelativeLayout) tabHeaderView.findViewById(R.id.rl_tab_1);
		fixedTab2Layout = (RelativeLayout) tabHeaderView.findViewById(R.id.rl_tab_2);
		fixedTab1Text = (TextView) tabHeaderView.findViewById(R.id.txt_tab_1);
		fixedTab2Text = (TextView) tabHeaderView.findViewById(R.id.txt_tab_2);
		fixedTab1Indicator = tabHeaderView.findViewById(R.id.view_tab_1);
		fixedTab2Indicator = tabHeaderView.findViewById(R.id.view_tab_2);
		projectNameView = (TextView) headerView.findViewById(R.id.project_name);
		attributeLayout = (LinearLayout) headerView
				.findViewById(R.id.ll_attribute);
		tabsLayout = (LinearLayout) findViewById(R.id.ll_tabs);
		redeemButton = (Button) findViewById(R.id.btn_redeem);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// 滚过列表头部后显示tab栏
				if (firstVisibleItem >= 2) {
					// onScroll fires many times while scrolling, so visibility is only changed
					// when it differs from the target state.
					if (tabsLayout.getVisibility() != View.VISIBLE) {
						tabsLayout.setVisibility(View.VISIBLE);
					}

					return;

				}
				if (tabsLayout.getVisibility() != View.GONE) {
					tabsLayout.setVisibility(View.GONE);
				}

			}
		});

	}

	@Override
	protected void initLayout() {
		// readExtras must run before initViews and toggleFloatWindow so that investId is already
		// set when they execute.
		super.initLayout();
		readExtras();
		initViews();
		toggleFloatWindow();
	}

}
