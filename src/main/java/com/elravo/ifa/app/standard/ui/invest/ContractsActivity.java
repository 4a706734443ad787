/*
 * Lists the contracts for one investment and opens the selected one. The fund type from the intent
 * decides which RPC method is called, which of two lists is filled and how a tap is handled. For
 * fund types 1, 5, 6 and 7, contract.contract_list fills assetContracts, and a tap opens
 * AssetManagementContractsActivity. For other types, order.asset_agreement fills contracts, and a
 * tap opens the contract's PDF, downloading it first when it is not already stored. Load results
 * come back as message 2000 or 3002 to handleOtherMessage, which toggles between the list and the
 * empty view.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ContractListModel;
import com.elravo.ifa.app.standard.model.ContractModel;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看合同
 */
public class ContractsActivity extends BaseHeadActivity {

	/**
	 * Filled only for fund types outside 1, 5, 6 and 7. The adapter and the click handler read the
	 * same list that the fund type selects.
	 */
	ArrayList<ContractModel> contracts = new ArrayList<ContractModel>();
	/**
	 * Filled only for fund types 1, 5, 6 and 7.
	 */
	ArrayList<ContractListModel> assetContracts = new ArrayList<ContractListModel>();
	private ContractAdapter adapter;
	private ListView listView;
	private LinearLayout emptyView;
	
	/**
	 * Set just before a download starts, so onDownloadSuccess can fall back to it when the task
	 * reports no file.
	 */
	private File contractFile;
	
	private String investId;
	String fundType;
	String errorMessage;
	String[] errorMessages = new String[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("查看合同");
		setPageName("查看合同");

		// Must run before loadContracts, which sends investId as asset_id and branches on
		// fundType.
		readExtras();
		initViews();
		loadContracts();
	}

	private void readExtras() {
		Intent intent = getIntent();
		// Without extras both fields stay null, and fundType then matches none of 1, 5, 6 and 7,
		// so the agreement path is used.
		if (intent != null && intent.getExtras() != null) {
			investId = getIntent().getStringExtra("investId");
			fundType = getIntent().getStringExtra("fundType");
		}
	}

	private void initViews() {
		emptyView = (LinearLayout) findViewById(R.id.ll_contract_no);
		listView = (ListView) findViewById(R.id.contract_list);
		adapter = new ContractAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Asset-type rows open their own screen, passing the row's order id as that
				// screen's investId.
				if ("1".equals(fundType) || "5".equals(fundType) || "6".equals(fundType) || "7".equals(fundType)) {
					try {
						// A tap outside assetContracts throws, and the catch silently ignores it.
						ContractListModel item = assetContracts.get(position);
						Intent intent = new Intent(getApplicationContext(), AssetManagementContractsActivity.class);
						intent.putExtra("investId", item.getOrder_id());
						intent.putExtra("fundType", fundType);
						startActivity(intent);
					} catch (Exception e) {

					}
				} else {
					ContractModel contractModel = contracts.get(position);
					// Rows without a url do nothing when tapped.
					if(!StringUtils.isEmpty(contractModel.url)){
						// The local file name is derived from the url with a pdf extension and
						// stored in the download folder. Tapping the same contract again therefore
						// reuses the stored file.
						String name = FileUtil.getFileName(contractModel.url, "pdf");
						contractFile = FileUtil.getFile(ContractsActivity.this, "download", name);
						if (contractFile.exists()) {
							// If the file already exists, message 13 is posted instead of a new
							// download.
							sendEmptyMessage(13);
						} else {
							runInBackground(new FileDownloadTask(contractFile, contractModel.url));
						}
					}
				}
			}
		});
	}

	private void loadContracts() {
		showLoading();
		HashMap<String, Object> para = new HashMap<String, Object>(1);
		para.put("asset_id", investId);
		String req = "";
		if ("1".equals(fundType) || "5".equals(fundType) || "6".equals(fundType) || "7".equals(fundType)) {
			// Types 6 and 7 send is_factoring "1"; types 1 and 5 send "0".
			if ("6".equals(fundType) || "7".equals(fundType)) {
				para.put("is_factoring", "1");
			} else {
				para.put("is_factoring", "0");
			}
			req = JsonRpc.buildRequestWithSession("1", "contract.contract_list", para);
		} else {
			req = JsonRpc.buildRequestWithSession("1", "order.asset_agreement", para);
		}

		runInBackground(new MapRequestTask(req, false) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				try {
					if ("1".equals(fundType) || "5".equals(fundType) || "6".equals(fundType) || "7".equals(fundType)) {
						JSONObject json = new JSONObject(map.get("result").toString());
						// opt returns null instead of throwing when items is missing; in that case
						// the result goes through the null-list branch and becomes error 3002.
						List<ContractListModel> contracts = JsonUtils.fromJsonList(json.opt("items"), ContractListModel.class);
						if (contracts != null) {
							assetContracts.clear();
							assetContracts.addAll(contracts);
							sendEmptyMessage(2000);
						} else {
							errorMessage = "数据请求异常";
							sendEmptyMessage(3002);
						}
					} else {
						JSONObject json = new JSONObject(map.get("result").toString());
						List<ContractModel> contracts = JsonUtils.fromJsonList(json.opt("items"), ContractModel.class);
						if (contracts != null) {
							// The qualified name is needed because the local variable contracts
							// shadows the field.
							ContractsActivity.this.contracts.clear();
							ContractsActivity.this.contracts.addAll(contracts);
							sendEmptyMessage(2000);
						} else {
							errorMessage = "数据请求异常";
							sendEmptyMessage(3002);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					errorMessage = "数据请求异常";
					sendEmptyMessage(3002);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				// Left empty so the 3002 handler shows no toast of its own.
				errorMessage = "";
				sendEmptyMessage(3002);
				super.onFailure(map);
			}
		});
	}

	class ContractViewHolder {

		public ContractViewHolder(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.contract_name);
			dateView = (TextView) convertView.findViewById(R.id.contract_date);
			statusView = (TextView) convertView.findViewById(R.id.contract_status);
		}

		TextView nameView;
		TextView dateView;
		TextView statusView;

	}

	class ContractAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Both lists are created at construction, so in practice the count is the size of
			// whichever list fundType selects.
			if (contracts == null && assetContracts == null) {
				return 0;
			} else if ("1".equals(fundType) || "5".equals(fundType) || "6".equals(fundType) || "7".equals(fundType)) {
				return assetContracts.size();
			} else {
				return contracts.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int idx, View convertView, ViewGroup parent) {
			if (idx >= getCount()) {
				return null;
			}
			ContractViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.contract_list_item, null, false);
				holder = new ContractViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ContractViewHolder) convertView.getTag();
			}

			// Only asset-type rows fill the status column.
			if ("1".equals(fundType) || "5".equals(fundType) || "6".equals(fundType) || "7".equals(fundType)) {
				ContractListModel contractModel = assetContracts.get(idx);
				holder.nameView.setText(contractModel.getName()); // 合同名称
				holder.dateView.setText(contractModel.getTime());
				holder.statusView.setText(contractModel.getStatus());// 合同状态
			} else {
				ContractModel contractModel = contracts.get(idx);
				holder.nameView.setText(contractModel.getName()); // 合同名称
				holder.dateView.setText(contractModel.getTime());
			}
			return convertView;
		}
	}

	@Override
	protected void handleOtherMessage(Message msg) {
		hideLoading();
		switch (msg.what) {
		case 2000:
			// The empty view appears only when both lists are empty. Only one of them is filled
			// for a given fund type, so this checks the active list.
			if ((contracts == null || contracts.size() == 0)
					&& ( assetContracts == null || assetContracts.size() == 0) ) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
			break;
		case 3002:
			if(!StringUtils.isEmpty(errorMessage))
				showShortToast(errorMessage);
			break;
		}
	}

	@Override
	protected void onDownloadSuccess(File file) {
		// Opens the downloaded PDF, using contractFile when the task passes null.
		FileUtil.openFile(this, file != null ? file : contractFile);
	}

}
