/*
 * Handles a batched JSON-RPC reply for the home screen by matching each entry's id. Each parsed
 * result goes into one of the fragment's lists or the static UserSession fields, and one message
 * per entry lets the fragment refresh that part. After the loop 2506 is always sent, and on
 * failure 2507, so the fragment gets a completion signal either way. Entries with unknown ids are
 * ignored.
 */
package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.ADModel;
import com.elravo.ifa.app.standard.model.BookingModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserProductListModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.ifa.app.standard.model.YellowTips;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * 首页数据的批量请求：2400公告、2401广告、2402用户信息、2403用户状态、2404预约列表、2405配置的产品列表。
 * 每一项解析后发出同号加100的消息（2500…2505），最后2506结束下拉刷新
 */
class HomeDataRequest extends BaseFragment.JsonRequestTask {

    private final FirstFragment fragment;

    HomeDataRequest(FirstFragment fragment, String url, boolean showProgress) {
        fragment.super(url, showProgress);
        this.fragment = fragment;
    }

    @Override
    protected void onResult(List<JSONObject> rpcs) {
        // Entries are handled in reply order, not id order; each message is sent right after its
        // data is stored.
        for (JSONObject rpc : rpcs) {
            String id = rpc.optString("id");
            Object result = rpc.opt("result");
            // A missing or JSON null result skips the entry entirely: the matching list keeps its
            // old contents and its message is not sent.
            if (result == null || result == JSONObject.NULL) {
                continue;
            }
            if ("2400".equals(id)) {
                List<YellowTips> list = JsonUtils.fromJsonList(result.toString(), YellowTips.class);
                // Lists are cleared before adding, so a null parse empties the list instead of
                // keeping stale items; the list objects themselves stay the same.
                fragment.yellowTipsList.clear();
                if (list != null) {
                    fragment.yellowTipsList.addAll(list);
                }
                fragment.sendEmptyMessage(2500);
            } else if ("2401".equals(id)) {
                List<ADModel> list = JsonUtils.fromJsonList(result.toString(), ADModel.class);
                fragment.adList.clear();
                if (list != null) {
                    fragment.adList.addAll(list);
                }
                fragment.sendEmptyMessage(2501);
            } else if ("2402".equals(id)) {
                // Whatever fromJson returns replaces the stored user info with no null check; the
                // same holds for the user status below.
                UserSession.userInfo = JsonUtils.fromJson(result.toString(), UserInfoModel.class);
                fragment.sendEmptyMessage(2502);
            } else if ("2403".equals(id)) {
                UserSession.userStatus = JsonUtils.fromJson(result.toString(), UserStatusModel.class);
                fragment.sendEmptyMessage(2503);
            } else if ("2404".equals(id)) {
                List<BookingModel> list = JsonUtils.fromJsonList(result.toString(), BookingModel.class);
                fragment.bookingList.clear();
                if (list != null) {
                    fragment.bookingList.addAll(list);
                }
                fragment.sendEmptyMessage(2504);
            } else if ("2405".equals(id)) {
                List<UserProductListModel> list = JsonUtils.fromJsonList(result.toString(), UserProductListModel.class);
                fragment.userProductList.clear();
                if (list != null) {
                    fragment.userProductList.addAll(list);
                }
                fragment.sendEmptyMessage(2505);
            }
        }
        // 设置推送别名并结束下拉刷新
        fragment.sendEmptyMessage(2506);
    }

    @Override
    protected void onFailure() {
        super.onFailure();
        // 2507 is sent after the base failure handling, in place of 2506.
        fragment.sendEmptyMessage(2507);
    }
}
