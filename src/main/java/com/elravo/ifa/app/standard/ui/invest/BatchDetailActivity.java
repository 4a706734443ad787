/*
 * Shows one batch of an investment: product name, banner text, an attribute list and a
 * distribution schedule. onCreate creates the inflater, reads investId and batchId, binds two
 * adapters to two ListViews and calls loadBatchDetail. That request parses the result into a
 * BatchDetailModel and two lists. It posts a refill of the shared attributes and schedule lists to
 * the main thread, then sends message 2000. handleOtherMessage fills the header and notifies both
 * adapters. Failures send 3002 with errorMessage, which is shown as a toast only when non-empty.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.BatchAllocationModel;
import com.elravo.ifa.app.standard.model.BatchDetailModel;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 批次详情
 * 
 * @ClassName: BatchDetailActivity
 * @Description: 批次详情
 * 
 */
public class BatchDetailActivity extends BaseHeadActivity {

	String errorMessage;
	/**
	 * Created once and only cleared and refilled, so AttributeAdapter always reads this same list
	 * object.
	 */
	ArrayList<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();
	/**
	 * Same rule as attributes, for ScheduleAdapter.
	 */
	ArrayList<BatchAllocationModel> schedule = new ArrayList<BatchAllocationModel>();
	/**
	 * The initial "" is replaced in onCreate by the extras, which are null when absent.
	 */
	private String investId = "";
	private String batchId = "";

	private LinearLayout contentLayout;
	private ListView attributeList;
	private ListView scheduleList;
	private TextView projectName;
	private TextView bannerText;

	private AttributeAdapter attributeAdapter;
	private ScheduleAdapter scheduleAdapter;
	private LayoutInflater inflater;

	/**
	 * 请求数据
	 * 
	 */
	private void loadBatchDetail() {
		showLoading();
		// Capacity 2 for exactly the two keys put below.
		HashMap<String, Object> params = new HashMap<String, Object>(2);
		params.put("assetId", investId);
		params.put("batchId", batchId);
		String jsonRpc = JsonRpc.buildRequestWithSession("1", "order.asset_batch_detail", params);

		runInBackground(new MapRequestTask(jsonRpc, false) {

			@Override
			protected void onSuccess(Map<?, ?> map) {

				try {
					// The result object is parsed first; its detail and distributionSchedule parts
					// are then parsed into typed lists. Any exception, such as a missing "result"
					// key making toString fail on null, ends in message 3002.
					BatchDetailModel batchDetail = JsonUtils.fromJson(new JSONObject(map.get("result").toString()), BatchDetailModel.class);
					List<ProjectAttribute> attrList = JsonUtils.fromJsonList(batchDetail.detail, ProjectAttribute.class);
					List<BatchAllocationModel> scheduleList = JsonUtils.fromJsonList(batchDetail.distributionSchedule,
							BatchAllocationModel.class);
					new BatchAllocationModel();

					// Both lists must parse non-null. They are then refilled in place on the main
					// thread, so the adapters keep pointing at the same list objects and only change
					// there. An empty list still counts as success.
					if (attrList != null && scheduleList != null) {
						uiHandler.post(new Runnable() {
							public void run() {
								attributes.clear();
								attributes.addAll(attrList);
								schedule.clear();
								schedule.addAll(scheduleList);
							}
						});

						// The model travels in msg.obj. The lists are refilled by the runnable posted
						// above, before the message is handled.
						sendMessageWithObject(2000, batchDetail);

					}
					else {
						errorMessage = "数据请求异常";
						sendEmptyMessage(3002);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					errorMessage = "数据请求异常";
					sendEmptyMessage(3002);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				// An empty message makes case 3002 only hide the loading indicator, with no toast.
				errorMessage = "";
				sendEmptyMessage(3002);
				super.onFailure(map);
			}
		});
	}

	/**
	 * 显示界面
	 * 
	 */
	private void initViews() {
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		projectName = (TextView) findViewById(R.id.project_name);
		bannerText = (TextView) findViewById(R.id.banner);
		scheduleList = (ListView) findViewById(R.id.batch_detail_list);
		attributeList = (ListView) findViewById(R.id.project_attribute);
		attributeAdapter = new AttributeAdapter();
		attributeList.setAdapter(attributeAdapter);
		scheduleAdapter = new ScheduleAdapter();
		scheduleList.setAdapter(scheduleAdapter);
	}

	@Override
	protected void handleOtherMessage(android.os.Message msg) {
		// Both outcomes end the loading indicator started in loadBatchDetail.
		hideLoading();
		switch (msg.what) {
			case 2000:
				BatchDetailModel detail = (BatchDetailModel) msg.obj;
				// The content is revealed only for a non-null model, but both adapters are
				// notified either way.
				if (detail != null) {
					contentLayout.setVisibility(View.VISIBLE);
					projectName.setText(detail.name);
					bannerText.setText(detail.banner);
				}
				attributeAdapter.notifyDataSetChanged();
				scheduleAdapter.notifyDataSetChanged();
				break;
			case 3002:
				if (!StringUtils.isEmpty(errorMessage)) {
					showShortToast(errorMessage);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapters inflate rows with this inflater, so it must exist before initViews
		// sets them on the lists.
		inflater = LayoutInflater.from(BatchDetailActivity.this);
		setTitleText("批次详情");
		setPageName("批次详情");
		// These values go into the request as assetId and batchId.
		investId = getIntent().getStringExtra("investId");
		batchId = getIntent().getStringExtra("batchId");
		initViews();

		loadBatchDetail();
	}

	/**
	 * 属性定义 数据绘制
	 * 
	 */
	class AttributeHolder {

		TextView keyText;
		TextView valueText;

		/**
		 * Looks up the key and value views once; the holder rides on the row's tag for reuse.
		 */
		public AttributeHolder(View layout) {
			keyText = (TextView) layout.findViewById(R.id.attr_key);
			valueText = (TextView) layout.findViewById(R.id.attr_value);
		}
	}

	/**
	 * 属性定义 数据配置
	 * 
	 * 
	 */
	class AttributeAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// An empty list gives zero rows, so the list renders blank before the response
			// arrives.
			return (attributes == null) ? 0 : attributes.size();
		}

		@Override
		public Object getItem(int position) {

			return (attributes.size() > position) ? attributes.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			// Positions at or beyond getCount yield no view.
			if (position >= getCount()) {
				view = null;
			}
			else {
				AttributeHolder holder = null;
				if (convertView == null) {
					view = inflater.inflate(R.layout.self_adaption_list_item, null, false);
					holder = new AttributeHolder(view);
					view.setTag(holder);
				}
				else {
					view = convertView;
					holder = (AttributeHolder) view.getTag();
				}

				ProjectAttribute bean = attributes.get(position);

				holder.keyText.setText(bean.name);
				// The key shows the raw name field, while the value goes through getRichText.
				holder.valueText.setText(bean.getRichText());
			}
			return view;
		}
	}

	/**
	 * 排期定义 数据绘制
	 * 
	 */
	class ScheduleHolder {

		View topDivider;
		View bottomDivider;
		TextView typeText;
		TextView timeText;

		/**
		 * Caches the row's label, time and two divider views so recycled rows reuse them.
		 */
		public ScheduleHolder(View inflate) {

			typeText = (TextView) inflate.findViewById(R.id.type);
			timeText = (TextView) inflate.findViewById(R.id.time);
			topDivider = inflate.findViewById(R.id.view_up);
			bottomDivider = inflate.findViewById(R.id.view_down);
		}
	}

	/**
	 * 排期定义 数据配置
	 * 
	 */
	class ScheduleAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return (schedule == null) ? 0 : schedule.size();
		}

		@Override
		public Object getItem(int position) {

			return (schedule.size() > position) ? schedule.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			if (position >= getCount()) {
				view = null;
			}
			else {
				ScheduleHolder holder = null;
				if (convertView == null) {
					view = inflater.inflate(R.layout.batch_detail_list_item, null, false);
					holder = new ScheduleHolder(view);
					view.setTag(holder);
				}
				else {
					view = convertView;
					holder = (ScheduleHolder) view.getTag();
				}

				// Each schedule entry shows its action as the label and its date as the time.
				BatchAllocationModel bean = schedule.get(position);

				holder.typeText.setText(bean.action);
				holder.timeText.setText(bean.date);

				// Same divider rule as the contract list. For example, with 2 entries, row 0 hides
				// its top divider and row 1 hides its bottom one; a single entry hides both.
				if (position == 0) {
					holder.topDivider.setVisibility(View.INVISIBLE);
				}
				else {
					holder.topDivider.setVisibility(View.VISIBLE);
				}

				if (position == getCount() - 1) {
					holder.bottomDivider.setVisibility(View.INVISIBLE);
				}
				else {
					holder.bottomDivider.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}
	}
}
