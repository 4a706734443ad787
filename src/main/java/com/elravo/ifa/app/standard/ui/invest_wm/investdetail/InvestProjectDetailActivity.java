/*
 * Private-fund holding detail. onCreate reads investId and requests order.asset_detail keyed by
 * assetId. renderDetail then sets the title and fills three containers with fragments in one
 * transaction.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.InvestDetailModel;
import com.elravo.king.framework.util.StringUtils;

/**
 * 功能描述： 私募存续详情（我的投资 display_category "2"）
 * 取 order.asset_detail，详情、子详情、交易明细/产品动态 三块交给 investdetail 下的碎片显示
 */
public class InvestProjectDetailActivity extends AssetDetailActivity {

    private String investId;

    /**
     * 详情两列格子、子详情、交易明细与产品动态两个页签
     */
    @Override
    protected void renderDetail(InvestDetailModel detail) {
        updateTitle(detail.getAssetName());
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The info grid is added only when the detail text is non-empty; otherwise
            // fl_invest_info is left as it was.
            if (!StringUtils.isEmpty(detail.getDetail())) {
                transaction.replace(R.id.fl_invest_info, new InvestDetailFragment(detail.getDetail()));
            }
            // The sub-detail and tab fragments are always added; false makes InvestTabFragment
            // show the private-fund tabs (交易明细 / 产品动态).
            transaction.replace(R.id.fl_subdetail,
                    new InvestSubDetailFragment(detail.getSubDetail(), investId, false));
            transaction.replace(R.id.fl_history_info,
                    new InvestTabFragment(investId, detail.getProductId(), false));
            // commitAllowingStateLoss lets the commit go through even if the result arrives after
            // the activity's state was saved; such a change may be missing after a restore.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("私募存续详情");
        // investId must be set before the request, because renderDetail passes it to the
        // sub-detail and tab fragments.
        investId = getIntent().getStringExtra("investId");
        requestAssetDetail("assetId", investId);
    }
}
