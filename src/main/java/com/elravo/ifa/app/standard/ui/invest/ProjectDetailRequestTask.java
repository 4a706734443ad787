/*
 * Handles the batched detail response for ProjectDetailFactoringsActivity. After checking the
 * parsed error fields, it walks the result objects by id, building the attribute list from the
 * asset detail and the trade page from the transaction list. Only when both lists exist does it
 * replace the activity's lists and post 2000. A missing part, server error text or exception posts
 * 2001 instead.
 */
package com.elravo.ifa.app.standard.ui.invest;

import com.elravo.ifa.app.standard.model.InvestDetailModel;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.ifa.app.standard.model.TradeListModel;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 获取项目详情 **/
class ProjectDetailRequestTask extends BaseActivity.ListRequestTask {
	
	final ProjectDetailFactoringsActivity owner;

	ProjectDetailRequestTask(ProjectDetailFactoringsActivity activity, String request, boolean isSilence) {
		activity.super(request, isSilence);
		this.owner = activity;
	}

	@Override
	protected void onEmptyResult() {
		// 发送失败提示
		owner.errorInfo[1] = "";
		// Empty errorInfo[1] makes the 2001 handler skip its toast.
		owner.sendEmptyMessage(2001);

		super.onEmptyResult();
	}

	@Override
	protected void onDataLoaded(List<JSONObject> objectList) {
		try {
			List<ProjectAttribute> attributes = null;
			List<TradeListModel> trades = null;

			owner.errorInfo = CommonUtil.parseResult(objectList);
			// When handleErrorCode returns true the task stops without posting any message.
			if (owner.handleErrorCode(owner.errorInfo[0])) {
				return;
			} else {
				// Server error text is shown in a dialog and then cleared, so the following 2001
				// does not also toast it.
				if (!StringUtils.isEmpty(owner.errorInfo[1])) {
					// 返回码错误,提示错误信息
					String msg = owner.errorInfo[1];
					owner.showResultDialog(owner.errorInfo[2], msg);
					owner.errorInfo[1] = "";
					owner.sendEmptyMessage(2001);
					return;
				}
					
			}

			for (JSONObject object : objectList) {
				int serial = object.getInt("id");

				switch (serial) {
				case 2008: {
					
					String json = object.optString("result");
					if (json != null) {
						owner.investDetail = JsonUtils.fromJson(json, InvestDetailModel.class);
						if (owner.investDetail != null){
							attributes = JsonUtils.fromJsonList(owner.investDetail.detail, ProjectAttribute.class);
							
							
							//将typeV1_8的值添加到attributes最上面
							 try {
			                        List<ProjectAttribute> list = JsonUtils.fromJsonList(owner.investDetail.topDetail, ProjectAttribute.class);
			                        
			                        int count = list.size();
			                        
			                        if (attributes == null)
			                            attributes = new ArrayList<ProjectAttribute>();
			                        
			                        // topDetail rows are flagged v1_8 and inserted at index 0
			                        // walking backwards, so they come first in their own order:
			                        // [a, b] before detail [x] gives [a, b, x]. A failure here is
			                        // only printed and keeps the detail rows.
			                        for (int i = count - 1; i >= 0; i--) {
			                        	list.get(i).v1_8 = true;
			                            attributes.add(0, list.get(i));
			                        }
			                    }
			                    catch (Exception e) {
			                        e.printStackTrace();
			                    }
						}
						
					}
				}
					break;
				case 2010: {
					JSONObject jsonData = object.optJSONObject("result");
					if (jsonData != null) {
						JSONObject pager = jsonData.getJSONObject("pager");
						// The total count is stored so the activity can decide whether pull-up
						// stays enabled.
						owner.tradePage.count = Integer.parseInt(pager.get("count").toString());

						String items = jsonData.getString("items");
						trades = JsonUtils.fromJsonList(items, TradeListModel.class);
					}
				}
					break;

				default:
					break;
				}
			}

			// Both ids must have produced lists; a response missing either counts as a failure.
			if (attributes != null && trades != null) {
				owner.attributes.clear();
				owner.attributes.addAll(attributes);

				owner.trades.clear();
				owner.trades.addAll(trades);

				owner.sendEmptyMessage(2000);
			} else {
				owner.errorInfo[1] = "数据请求异常";
				owner.sendEmptyMessage(2001);
			}

		} catch (Exception e) {
			e.printStackTrace();

			owner.errorInfo[1] = "数据请求异常";
			owner.sendEmptyMessage(2001);
		}
	}

}
