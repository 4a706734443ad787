/*
 * Shows the contracts of one investment as a list and lets the user open the contract PDF.
 * onCreate reads the investId and fundType extras, binds the views and the adapter, then calls
 * loadContracts. loadContracts picks one of two JSON-RPC methods by fundType and sends message
 * 2000 with the parsed model, or 3002 on any failure. handleOtherMessage runs both cases on the
 * main thread: it swaps in the model, refreshes the list and header, and wires the view button to
 * downloadPdf. The fields contractModel, errorMessage and pdfFile carry state between these steps.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.AssetManagementContractItemModel;
import com.elravo.ifa.app.standard.model.AssetManagementContractModel;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import com.elravo.king.framework.util.GsonUtil;

/**
 * 合同
 * 
 * @ClassName: AssetManagementContractsActivity
 * @Description: 合同
 * 
 */
public class AssetManagementContractsActivity extends BaseHeadActivity {

	/**
	 * Starts non-null because the adapter is bound in initViews before any response
	 * arrives and calls getItems; a null item list counts as zero rows.
	 */
	AssetManagementContractModel contractModel = new AssetManagementContractModel();
	/**
	 * Set just before message 3002 is sent and read when it is handled. An empty value, as
	 * onFailure sets it, means the failure is handled with no toast.
	 */
	String errorMessage;

	private LinearLayout emptyLayout;
	private LinearLayout contentLayout;
	private ListView contractList;
	private Button viewButton;
	private TextView jumpToEmail;
	private TextView projectName;
	private TextView noticeText;

	private ContractAdapter contractAdapter;
	/**
	 * Sent as order_id or as assetId depending on fundType, and passed to SendAgreementActivity as
	 * assetId.
	 */
	private String investId;

	/**
	 * With no fundType extra, every comparison against "1", "5", "6" or "7" fails, so the asset
	 * agreement request is used and the email link keeps its layout visibility.
	 */
	private String fundType = "";
	/**
	 * Kept between downloadPdf and onDownloadSuccess; the latter opens this field, not the file it
	 * is given.
	 */
	private File pdfFile;

	/**
	 * 下载pdf文件，已存在时直接打开
	 * 
	 * @param url
	 */
	private void downloadPdf(String url) {
		// The local name is derived from the URL, so the same URL always maps to the same file
		// under "download" and a second tap can reuse it.
		pdfFile = FileUtil.getFile(this, "download", FileUtil.getFileName(url, "pdf"));
		if (pdfFile.exists()) {
			// When the file is already on disk, no download runs and only message 13 is sent.
			sendEmptyMessage(13);
		}
		else {
			// The download writes to pdfFile, the same path checked above, so a later tap on the
			// same URL finds it.
			runInBackground(new FileDownloadTask(pdfFile, url));
		}
	}

	/**
	 * 检查继承而来的参数
	 * 
	 */
	private void readExtras() {
		// Both checks let a launch without extras go on; investId then stays null and fundType
		// stays "".
		if (getIntent() != null && getIntent().getExtras() != null) {
			investId = getIntent().getStringExtra("investId");
			fundType = getIntent().getStringExtra("fundType");
		}
	}

	/**
	 * 显示界面
	 * 
	 */
	private void initViews() {
		emptyLayout = (LinearLayout) findViewById(R.id.ll_contract_no);
		contractList = (ListView) findViewById(R.id.contract_list);

		contractAdapter = new ContractAdapter();
		contractList.setAdapter(contractAdapter);

		viewButton = (Button) findViewById(R.id.btn);
		projectName = (TextView) findViewById(R.id.project_name);
		jumpToEmail = (TextView) findViewById(R.id.txt_jumpToEmail);
		contentLayout = (LinearLayout) findViewById(R.id.content_main);
		// The link's visibility is decided later in handleOtherMessage; a click passes investId on
		// as "assetId".
		jumpToEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SendAgreementActivity.class);
				intent.putExtra("assetId", investId);
				startActivity(intent);
			}
		});
		noticeText = (TextView) findViewById(R.id.txt_notice);
	}

	/**
	 * 数据获取
	 * 
	 */
	private void loadContracts() {
		showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		String jsonRpc = "";
		// Fund types 1, 5, 6 and 7, compared ignoring case, use contract.contract_detail keyed by
		// order_id. Any other value, including null, uses order.asset_broker_agreement keyed by
		// assetId. Both branches parse the same model and send the same messages.
		if ("1".equalsIgnoreCase(fundType) || "5".equalsIgnoreCase(fundType) || "6".equalsIgnoreCase(fundType) || "7".equalsIgnoreCase(fundType)) {
			params.put("order_id", investId);
			jsonRpc = JsonRpc.buildRequestWithSession("1", "contract.contract_detail", params);
			runInBackground(new MapRequestTask(jsonRpc, false) {

				@Override
				protected void onSuccess(Map<?, ?> map) {
					try {
						String result = map.get("result").toString();

						AssetManagementContractModel model = GsonUtil.fromJson2(result, AssetManagementContractModel.class);
						// A model without an item list counts as an error, so case 2000 never
						// swaps in a model whose list is null.
						if (model != null && model.getItems() != null) {

							sendMessageWithObject(2000, model);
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
					// An empty message makes case 3002 only hide the loading indicator, with no
					// toast from this class.
					errorMessage = "";
					sendEmptyMessage(3002);
					super.onFailure(map);
				}
			});
		}
		else {
			params.put("assetId", investId);
			jsonRpc = JsonRpc.buildRequestWithSession("1", "order.asset_broker_agreement", params);
			runInBackground(new MapRequestTask(jsonRpc, false) {

				@Override
				protected void onSuccess(Map<?, ?> map) {
					try {
						String result = map.get("result").toString();
						AssetManagementContractModel model = GsonUtil.fromJson2(result, AssetManagementContractModel.class);
						if (model != null && model.getItems() != null) {

							sendMessageWithObject(2000, model);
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
					errorMessage = "";
					sendEmptyMessage(3002);
					super.onFailure(map);
				}
			});
		}
	}

	@Override
	protected void handleOtherMessage(android.os.Message msg) {
		// Every message, success or error, ends the loading indicator that loadContracts started.
		hideLoading();
		switch (msg.what) {
			case 2000:
				// The field is replaced before notifyDataSetChanged, so getCount and getView read
				// the new items.
				contractModel = (AssetManagementContractModel) msg.obj;
				emptyLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				contractAdapter.notifyDataSetChanged();
				projectName.setText(contractModel.getProductName());
				noticeText.setVisibility(TextUtils.isEmpty(contractModel.getContract_yellow_strip()) ? View.GONE : View.VISIBLE);
				noticeText.setText(TextUtils.isEmpty(contractModel.getContract_yellow_strip()) ? "" : contractModel.getContract_yellow_strip());
				// Only for fund type "1" is the email link's visibility set: flag "1" shows it and
				// any other flag hides it.
				if ("1".equals(fundType)) {
					if (contractModel != null && "1".equals(contractModel.getFlag())) {
						jumpToEmail.setVisibility(View.VISIBLE);
					}
					else {
						jumpToEmail.setVisibility(View.GONE);
					}
				}
				// The listener is attached only once data has arrived, so before that the button
				// does nothing. It reads contractModel.getUrl() at click time.
				viewButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						downloadPdf(contractModel.getUrl());
					}
				});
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
		setTitleText("查看合同");
		setPageName("查看合同");
		readExtras();
		initViews();
		loadContracts();
	}

	/**
	 * 合同列表项视图
	 * 
	 */
	class ContractItemHolder {

		View topDivider;
		View bottomDivider;

		TextView typeText;
		ImageView statusIcon;
		TextView statusText;
		TextView timeText;

		/**
		 * Looks up the row's views once; the holder is stored as the row's tag so that recycled
		 * rows skip the lookups.
		 */
		public ContractItemHolder(View layout) {
			typeText = (TextView) layout.findViewById(R.id.type);
			statusText = (TextView) layout.findViewById(R.id.txt_status);
			statusIcon = (ImageView) layout.findViewById(R.id.img_status);
			timeText = (TextView) layout.findViewById(R.id.time);
			topDivider = layout.findViewById(R.id.view_up);
			bottomDivider = layout.findViewById(R.id.view_down);
		}
	}

	/**
	 * 合同列表适配器
	 * 
	 */
	class ContractAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// A null item list counts as zero rows. This lets the list render before any response
			// arrives.
			return (contractModel.getItems() == null) ? 0 : contractModel.getItems().size();
		}

		@Override
		public Object getItem(int position) {

			return (contractModel.getItems().size() > position) ? contractModel.getItems().get(position) : null;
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
				ContractItemHolder holder = null;
				if (convertView == null) {
					// A row is inflated only when there is no recycled view to reuse.
					view = layoutInflater.inflate(R.layout.asset_contract_item, null, false);
					holder = new ContractItemHolder(view);
					view.setTag(holder);
				}
				else {
					view = convertView;
					holder = (ContractItemHolder) view.getTag();
				}
				AssetManagementContractItemModel bean = contractModel.getItems().get(position);

				holder.typeText.setText(bean.getName());
				holder.timeText.setText(bean.getDateTime());
				holder.statusText.setText(bean.getStatusDesc());
				// Icon codes "0" to "3" map to four drawables. Any other value, or null, clears
				// the image, so a recycled row never keeps a previous row's icon.
				if ("0".equals(bean.getIcon())) {
					holder.statusIcon.setImageResource(R.drawable.ht_wait_0);
				}
				else if ("1".equals(bean.getIcon())) {
					holder.statusIcon.setImageResource(R.drawable.ht_pass);
				}
				else if ("2".equals(bean.getIcon())) {
					holder.statusIcon.setImageResource(R.drawable.ht_fail);
				}
				else if ("3".equals(bean.getIcon())) {
					holder.statusIcon.setImageResource(R.drawable.ht_wait_3);
				}
				else {
					holder.statusIcon.setImageBitmap(null);
				}

				// The first row hides its top divider and the last row hides its bottom one. For
				// example, with 3 items, row 0 hides the top, row 2 hides the bottom and row 1
				// shows both; with 1 item, both are hidden. INVISIBLE keeps the space so the rows
				// stay aligned.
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

	@Override
	protected void onDownloadSuccess(File file) {
		// Opens the path chosen in downloadPdf, the same one that a later tap finds existing.
		FileUtil.openFile(this, pdfFile);
	}
}
