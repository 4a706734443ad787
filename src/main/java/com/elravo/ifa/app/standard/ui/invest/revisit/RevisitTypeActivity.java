/*
 * Fetches the list of revisit methods from the server, lets the user pick exactly one, and opens
 * the matching screen with the same intent. loadRevisitTypes runs the request in the background,
 * fills types, and signals handleOtherMessage with 3001 on data or 3002 on error, which then
 * updates the UI. Selection lives in both selectedPosition and each item's isSelected flag, and
 * the click handler keeps the two consistent. The static instance lets PhoneRevisitActivity close
 * this screen after a submit, and onDestroy clears it.
 */
package com.elravo.ifa.app.standard.ui.invest.revisit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.RevisitTypeModel;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择回访方式
 * 
 */
public class RevisitTypeActivity extends BaseHeadActivity {

	private LinearLayout contentLayout;
	private ListView typeList;
	private SimpleListAdapter<RevisitTypeModel> adapter;
	String errorMessage;
	/**
	 * Shared by the adapter, the click handler and nextOnclick; filled once when the load
	 * succeeds.
	 */
	ArrayList<RevisitTypeModel> types = new ArrayList<RevisitTypeModel>();
	/**
	 * Index into types; the item at this index is the only one with isSelected true.
	 */
	int selectedPosition = 0;

	public static RevisitTypeActivity instance = null;
	
	public static void finishActivity(){
		if(instance != null){
			instance.finish();
		}
	}

	private void initViews() {
		this.contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		this.typeList = (ListView) findViewById(R.id.revisit_type_list);
		adapter = new SimpleListAdapter<RevisitTypeModel>(this,
				R.layout.revisit_type_list_item, types) {

			@Override
			protected void convert(ViewHolder helper, RevisitTypeModel item) {
				helper.setText2(R.id.type_name, item.getTitle());
				helper.setImageResource2(R.id.selected_img,
						item.isSelected ? R.drawable.choose_green_select
								: R.drawable.choose_green_unselect);
			}
		};
		this.typeList.setAdapter(adapter );
		this.typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping the selected row does nothing. Otherwise the flags swap, e.g. moving
				// from 0 to 2 sets types[2] true and types[0] false, stores 2, and refreshes the
				// list.
				if(selectedPosition != position){
					types.get(position).isSelected = true;
					types.get(selectedPosition).isSelected = false;
					selectedPosition = position;
					adapter.replaceAll(types);
				}
			}
		});
	}

	/**
	 * 请求回访方式列表
	 */
	private void loadRevisitTypes() {
		Map<String, Object> map = new HashMap<String, Object>(0);

		String request = JsonRpc.buildRequest("1",
				"order.revisit_type_list", map);
		this.runInBackground(new MapRequestTask(request, false) {
			protected void onSuccess(Map<?, ?> rpcResult) {
				try {
					List<RevisitTypeModel> items = JsonUtils
							.fromJsonList(rpcResult.get("result"),
									RevisitTypeModel.class);
					// A null or empty result is treated as an error.
					if (items != null && items.size() > 0) {
						types.addAll(items);
						// Preselects the first item so the flags agree with selectedPosition 0.
						types.get(0).isSelected = true;
						selectedPosition = 0;
						RevisitTypeActivity.this.sendEmptyMessage(3001);
					} else {
						errorMessage = "数据请求异常";
						RevisitTypeActivity.this.sendEmptyMessage(3002);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					errorMessage = "数据请求异常";
					RevisitTypeActivity.this.sendEmptyMessage(3002);
				}
			}

			protected void onFailure(Map<?, ?> rpcResult) {
				// An empty message makes the 3002 branch skip its toast.
				errorMessage = "";
				RevisitTypeActivity.this.sendEmptyMessage(3002);
				super.onFailure(rpcResult);
			};
		});
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		// Loading indicators are hidden for both outcomes.
		hideLoading();
		hideProgressDialog();
		switch (msg.what) {
		case 3001:
			adapter.replaceAll(types);
			this.contentLayout.setVisibility(View.VISIBLE);
			break;
		case 3002:
			if(!StringUtils.isEmpty(errorMessage))
				this.showShortToast(errorMessage);
			break;
		}
		super.handleOtherMessage(msg);
	}

	public void nextOnclick(View view){
		// Expects types to be loaded, since it indexes types at selectedPosition.
		String code = types.get(selectedPosition).getCode();
		// Code "1" opens the phone screen, "2" the email screen, and any other code, including
		// null, the letter screen.
		Class<?> claz = "1".equals(code) ? PhoneRevisitActivity.class : ("2".equals(code) ? EmailRevisitActivity.class : LetterRevisitActivity.class);
		// Reuses the incoming intent so extras such as orderId carry over.
		Intent intent = getIntent();
		intent.setClass(this, claz);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setTitleText("选择回访方式");
		setPageName("选择回访方式");
		initViews();
		loadRevisitTypes();
	}

	@Override
	protected void onDestroy() {
		// Clears the reference only if it still points to this activity, so a newer instance is
		// kept.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

}
