package com.elravo.ifa.app.standard.ui.policy.securitypolicy;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.InvestDetailModel;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail.InvestDetailFragment;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述： 保障型保单详情（我的保单列表点击进入，extra orderId）
 */
public class ProjectSecurityPolicyActivity extends BaseHeadActivity {

    private static final int MSG_DETAIL = 3001;
    private static final int MSG_ERROR = 3002;

    private String orderId;
    private String errorMessage;
    private ImageView logoView;
    private TextView nameView;
    private LinearLayout infoLayout;

    private void requestPolicyDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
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

    /**
     * 空值的行不显示
     */
    private void addRow(String name, String value) {
        if (StringUtils.isEmpty(value)) {
            return;
        }
        View row = LayoutInflater.from(this).inflate(R.layout.pay_product_detail_item, infoLayout, false);
        ((TextView) row.findViewById(R.id.name)).setText(name);
        ((TextView) row.findViewById(R.id.value)).setText(value);
        infoLayout.addView(row);
    }

    private void renderDetail(InvestDetailModel detail) {
        updateTitle(detail.getInsuaranceName());
        nameView.setText(detail.getInsuaranceName());
        ImageUtils.loadImage(logoView, detail.getInsuaranceLogo());
        infoLayout.removeAllViews();
        addRow("保险编号", detail.getInsuaranceNo());
        addRow("保险周期", detail.getYears());
        addRow("销售人姓名", detail.getRecoName());
        addRow("销售人性别", detail.getRecoSex());
        addRow("销售证书号", detail.getRecoCertNum());
        addRow("其他信息", detail.getContractDetails());
        if (!StringUtils.isEmpty(detail.getDetail())) {
            try {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_invest_info, new InvestDetailFragment(detail.getDetail()))
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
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
        setTitleText("保单详情");
        setPageName("保单详情");
        logoView = (ImageView) findViewById(R.id.img_logo);
        nameView = (TextView) findViewById(R.id.txt_name);
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        orderId = getIntent().getStringExtra("orderId");
        requestPolicyDetail();
    }
}
