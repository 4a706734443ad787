package com.elravo.ifa.app.standard.ui.product;

import com.elravo.ifa.app.standard.model.YellowTips;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonUtils;

import java.util.List;
import java.util.Map;

/**
 * 请求公告列表（common.notice_list）
 */
class NoticeListRequest extends BaseFragment.MapRequestTask {

    private final FirstFragment fragment;

    NoticeListRequest(FirstFragment fragment, String url, boolean showProgress) {
        fragment.super(url, showProgress);
        this.fragment = fragment;
    }

    @Override
    protected void onResult(Map<?, ?> json) {
        List<YellowTips> list = JsonUtils.fromJsonList(json.get("result"), YellowTips.class);
        fragment.yellowTipsList.clear();
        if (list != null) {
            fragment.yellowTipsList.addAll(list);
        }
        fragment.sendEmptyMessage(2500);
    }
}
