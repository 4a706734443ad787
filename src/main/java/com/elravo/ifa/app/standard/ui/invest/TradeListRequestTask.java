/*
 * Handles one paged transaction response: it updates tradePage.count from the pager, then replaces
 * trades for action 2003 or appends for any other action. It posts 2003 on success, or 2004 with
 * text in errorInfo[1] on a null list or any exception.
 */
package com.elravo.ifa.app.standard.ui.invest;

import com.elravo.ifa.app.standard.model.TradeListModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 获取交易记录列表 **/
class TradeListRequestTask extends BaseActivity.MapRequestTask {
	
	final ProjectDetailFactoringsActivity owner;
	final int action;

	TradeListRequestTask(ProjectDetailFactoringsActivity activity, String request, boolean isSilence, int action) {
		activity.super(request, isSilence);
		this.owner = activity;
		this.action = action;
	}

	@Override
	protected void onSuccess(Map<?, ?> data) {
		try {
			String result = data.get("result").toString();
			JSONObject jsonData = new JSONObject(result);

			JSONObject pager = jsonData.getJSONObject("pager");
			String items = jsonData.getString("items");
			// count is stored before the items are parsed, so it changes even if the page then
			// fails.
			owner.tradePage.count = Integer.parseInt(pager.get("count").toString());
			List<TradeListModel> list = JsonUtils.fromJsonList(items, TradeListModel.class);

			if (list != null) {
				if (action == 2003) {
					owner.trades.clear();
				}

				owner.trades.addAll(list);
				// 2003 is posted for both actions, since the handler only refreshes the adapter.
				owner.sendEmptyMessage(2003);
			} else {
				owner.errorInfo[1] = "数据请求失败";
				owner.sendEmptyMessage(2004);
			}

		} catch (Exception e) {
			e.printStackTrace();

			owner.errorInfo[1] = "数据请求失败";

			owner.sendEmptyMessage(2004);
		}
	}

	@Override
	protected void onFailure(Map<?, ?> data) {

		// 发送失败提示
		owner.errorInfo[1] = "";
		owner.sendEmptyMessage(2004);

		super.onFailure(data);
	}

}
