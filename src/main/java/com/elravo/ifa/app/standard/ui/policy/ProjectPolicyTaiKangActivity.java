/*
 * Life-insurance holding detail. onCreate reads investId and requests order.asset_detail keyed by
 * assetId. renderDetail sets the title, then in one transaction puts the info grid (when its text
 * is present) and a transaction-list fragment into their containers.
 */
package com.elravo.ifa.app.standard.ui.policy;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.InvestDetailModel;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail.AssetDetailActivity;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail.InvestDetailFragment;
import com.elravo.king.framework.util.StringUtils;

/**
 * 功能描述： 寿险持仓详情（资产类型 9999）
 * order.asset_detail 的详情格子 + PolicyTaiKangTransactionDetailFragment 交易明细
 */
public class ProjectPolicyTaiKangActivity extends AssetDetailActivity {

    private String investId;

    @Override
    protected void renderDetail(InvestDetailModel detail) {
        updateTitle(detail.getAssetName());
        // 交易明细碎片从 arguments 读取 assetId
        PolicyTaiKangTransactionDetailFragment transactionFragment = new PolicyTaiKangTransactionDetailFragment();
        Bundle args = new Bundle();
        args.putString("assetId", investId);
        transactionFragment.setArguments(args);
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The grid is added only for non-empty detail text; the transaction fragment below is
            // always added.
            if (!StringUtils.isEmpty(detail.getDetail())) {
                transaction.replace(R.id.fl_invest_info, new InvestDetailFragment(detail.getDetail()));
            }
            transaction.replace(R.id.fl_transaction, transactionFragment);
            // Allows the commit even if the response arrives after the activity's state was saved.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("寿险持仓详情");
        // investId is set before the request because renderDetail reads it when building the
        // transaction fragment.
        investId = getIntent().getStringExtra("investId");
        requestAssetDetail("assetId", investId);
    }
}
