/*
 * Insurance policy detail. onCreate binds the header views and requests order.asset_detail keyed
 * by orderId. renderDetail fills the logo and name, rebuilds the info rows from the policy fields,
 * and adds the info-grid fragment when detail text exists.
 */
package com.elravo.ifa.app.standard.ui.policy.securitypolicy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.InvestDetailModel;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail.AssetDetailActivity;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail.InvestDetailFragment;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.util.StringUtils;

/**
 * 功能描述： 保障型保单详情（我的保单列表点击进入，extra orderId）
 */
public class ProjectSecurityPolicyActivity extends AssetDetailActivity {

    private String orderId;
    private ImageView logoView;
    private TextView nameView;
    private LinearLayout infoLayout;

    /**
     * 空值的行不显示
     */
    private void addRow(String name, String value) {
        // The number of rows varies with the data: with an empty salesperson sex, for example,
        // only five of the six rows appear.
        if (StringUtils.isEmpty(value)) {
            return;
        }
        // The row is inflated against infoLayout so it takes that parent's layout params, but it
        // is attached only by addView below.
        View row = LayoutInflater.from(this).inflate(R.layout.pay_product_detail_item, infoLayout, false);
        ((TextView) row.findViewById(R.id.name)).setText(name);
        ((TextView) row.findViewById(R.id.value)).setText(value);
        infoLayout.addView(row);
    }

    @Override
    protected void renderDetail(InvestDetailModel detail) {
        updateTitle(detail.getInsuaranceName());
        nameView.setText(detail.getInsuaranceName());
        ImageUtils.loadImage(logoView, detail.getInsuaranceLogo());
        // Clearing first means a repeated renderDetail replaces the rows instead of appending
        // duplicates.
        infoLayout.removeAllViews();
        // Rows appear in this fixed order, each labelled by the string given here.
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
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("保单详情");
        setPageName("保单详情");
        // These views are bound before the request is sent, because renderDetail writes into them.
        logoView = (ImageView) findViewById(R.id.img_logo);
        nameView = (TextView) findViewById(R.id.txt_name);
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        orderId = getIntent().getStringExtra("orderId");
        // This page looks the record up by orderId, where the other detail pages use assetId.
        requestAssetDetail("orderId", orderId);
    }
}
