package com.elravo.ifa.app.standard.ui.policy;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.InvestDetailModel;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail.InvestDetailFragment;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述： 寿险持仓详情（资产类型 9999）
 * order.asset_detail 的详情格子 + PolicyTaiKangTransactionDetailFragment 交易明细
 */
public class ProjectPolicyTaiKangActivity extends BaseHeadActivity {

    private static final int MSG_DETAIL = 3001;
    private static final int MSG_ERROR = 3002;

    private String investId;
    private String errorMessage;

    private void requestPolicyDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("assetId", investId);
        String request = JsonRpc.buildRequestWithSession("1", "order.asset_detail", params);

        runInBackground(new MapRequestTask(request, true) {
            @Override
            protected void onSuccess(Map<?, ?> data) {
                super.onSuccess(data);
                try {
                    InvestDetailModel detail = JsonUtils.fromJson(data.get("result").toString(),
                            InvestDetailModel.class);
                    sendMessageWithObject(MSG_DETAIL, detail);
                } catch (Exception e) {
                    errorMessage = "数据解析异常";
                    sendEmptyMessage(MSG_ERROR);
                }
            }
        });
    }

    private void renderDetail(InvestDetailModel detail) {
        updateTitle(detail.getAssetName());
        // 交易明细碎片从 arguments 读取 assetId
        PolicyTaiKangTransactionDetailFragment transactionFragment = new PolicyTaiKangTransactionDetailFragment();
        Bundle args = new Bundle();
        args.putString("assetId", investId);
        transactionFragment.setArguments(args);
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!StringUtils.isEmpty(detail.getDetail())) {
                transaction.replace(R.id.fl_invest_info, new InvestDetailFragment(detail.getDetail()));
            }
            transaction.replace(R.id.fl_transaction, transactionFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        if (MSG_DETAIL == msg.what) {
            renderDetail((InvestDetailModel) msg.obj);
        } else if (MSG_ERROR == msg.what) {
            if (!StringUtils.isEmpty(errorMessage)) {
                showShortToast(errorMessage);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("寿险持仓详情");
        investId = getIntent().getStringExtra("investId");
        requestPolicyDetail();
    }
}
