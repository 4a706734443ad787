/*
 * Loads the bank table from "user.bank_table", lists it, and returns the tapped bank to the
 * calling screen. onCreate installs BankListAdapter and starts loadBanks(1). The request callback
 * hands the parsed list to handler in a Message whose what value selects replace (1) or append
 * (2), and handler then refreshes the adapter. Rows are built by buildItemView with a
 * BankItemHolder cached on each recycled view. A tap goes through BankItemClickListener to
 * returnSelectedBank, which sets RESULT_OK with bank_id and bank_name and finishes.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.SettingCardListModel;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingCardOptActivity extends BaseHeadActivity {

	/**
	 * Rows shown by the adapter; it is cleared when a new list arrives and refilled in handler.
	 */
	List<SettingCardListModel> bankList = new ArrayList<SettingCardListModel>(
			1);
	private BankListAdapter adapter;
	private ListView bankListView;
	/**
	 * Size of the last list received; in this class it is only set and logged.
	 */
	int resultCount = 10;

	private View buildItemView(final int position, View convertView,
			ViewGroup parent) {
		// A position past the end of the list yields null instead of throwing.
		if (position >= bankList.size()) {
			return null;
		}
		BankItemHolder holder = null;
		// A new row is inflated once and its child views are cached in the tag. Recycled rows
		// reuse that holder, so every field below is reset on each call to avoid showing data left
		// over from another bank.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.settingcardopt_item, null, false);
			holder = new BankItemHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.bankName);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.imageHead);
			holder.redNoteText = (TextView) convertView
					.findViewById(R.id.bankNameTip);
			holder.noteText = (TextView) convertView
					.findViewById(R.id.itemNote);
			convertView.setTag(holder);
		} else {
			holder = (BankItemHolder) convertView.getTag();
		}

		SettingCardListModel bankInfo = bankList.get(position);

		holder.nameText.setText(bankInfo.getBankName());
		Drawable imageDrawble = null;
		try {
			// The logo is looked up by name, e.g. bankId "3" gives "bank_3"; if no drawable
			// resolves, the image view is cleared.
			String resourceName = "bank_" + bankInfo.getBankId();
			imageDrawble = getResources().getDrawable(ResourceUtils.getDrawableId(this, resourceName));
		} catch (Exception e) {
			e.printStackTrace();
			imageDrawble = null;
		}

		if (imageDrawble != null) {
			holder.logoImage.setImageDrawable(imageDrawble);
		} else {
			holder.logoImage.setImageDrawable(null);
		}

		// The red note is visible only when it is non-empty, and is hidden otherwise so that a
		// recycled row does not keep an old note.
		if (!TextUtils.isEmpty(bankInfo.getRedNote())) {
			holder.redNoteText.setText(bankInfo.getRedNote());
			holder.redNoteText.setVisibility(View.VISIBLE);
		} else {
			holder.redNoteText.setVisibility(View.GONE);
		}

		// A null note is shown as empty text rather than leaving the previous row's value.
		if (bankInfo.getNote() != null) {
			holder.noteText.setText(bankInfo.getNote());
		} else {
			holder.noteText.setText("");
		}
		return convertView;
	}

	private class BankItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			returnSelectedBank(position);
		}

	}

	private class BankListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns zero when the list is null, so the ListView draws no rows.
			return null == bankList ? 0 : bankList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null past the end of the list; item ids are simply positions in bankList.
			return bankList.size() > position ? bankList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= getCount()) {
				return null;
			}

			return buildItemView(position, convertView, parent);
		}
	}

	private class BankItemHolder {
		TextView nameText;
		ImageView logoImage;
		TextView redNoteText;
		TextView noteText;
	}

	/**
	 * Sends an empty bankId. A non-null parsed result clears bankList, records its size and posts
	 * the list under what, while a null result leaves the list unchanged. hideLoading runs in
	 * either case.
	 */
	private void loadBanks(final int what) {

		Map<String, String> dataMap = new HashMap<String, String>(3);
		dataMap.put("bankId", "");
		String request = JsonRpc.buildRequest("1", "user.bank_table", dataMap);
		// 返回结果
		runInBackground(new MapRequestTask(request) {
			@Override
			protected void onSuccess(Map<?, ?> jsonMap) {
				List<SettingCardListModel> newBankList = JsonUtils
						.fromJsonList(jsonMap.get("result"),
								SettingCardListModel.class);

				if (null != newBankList) {
					// 设置新的银行列表
					bankList.clear();
					resultCount = newBankList.size();
					LogUtil.debug("SettingCardOptActivity", "resultSize = "+resultCount);
					android.os.Message resultMsg = handler.obtainMessage();
					resultMsg.what = what;
					resultMsg.obj = newBankList;

					handler.sendMessage(resultMsg);
				}
				hideLoading();
			}
		});
	}

	private void returnSelectedBank(int indexSelected) {
		// The clicked position indexes bankList directly, which works because the adapter shows
		// bankList in the same order.
		SettingCardListModel selectModel = bankList.get(indexSelected);
		// 返回给上一层界面
		Intent intent = new Intent();
		// 结果为银行名称
		intent.putExtra("bank_id", selectModel.getBankId());
		intent.putExtra("bank_name", selectModel.getBankName());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void refreshBankList() {
		// 读取网络获取数据 刷新界面
		loadBanks(1);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			List<SettingCardListModel> tmpResult = (List<SettingCardListModel>) msg.obj;
			LogUtil.debug("SettingCardOptActivity", "result = "+tmpResult.size());
			// A what of 1 replaces the list and 2 appends to it; any other value leaves the list
			// unchanged but still refreshes the adapter.
			switch (msg.what) {
			case 1:
				bankList.clear();
				bankList.addAll(tmpResult);
				break;
			case 2:
				bankList.addAll(tmpResult);
				break;
			default:
				break;
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("选择开卡银行");
		setPageName("选择开卡银行");
		// The adapter must exist before refreshBankList, because the handler calls
		// notifyDataSetChanged on it.
		adapter = new BankListAdapter();
		bankListView = (ListView) findViewById(R.id.bankListView);
		bankListView.setAdapter(adapter);
		bankListView.setOnItemClickListener(new BankItemClickListener());
		refreshBankList();
	}

}
