package com.elravo.ifa.app.standard.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.pay.InvestConfirmActivity;
import com.elravo.ifa.app.standard.ui.pay.PayFlowTestBase;
import com.elravo.ifa.app.standard.ui.pay.PayValidateActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailNewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 从保险产品详情投保：投保确认 → 投资确认 → 支付 → 保单结果 */
public class PolicyConfirmActivityTest extends PayFlowTestBase {

    @Test
    public void insuranceIsOrderedInYuanPaidAndConfirmed() {
        login();
        start(MainActivity.class, new Intent());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // 登录后排队的手势页
        }
        ProductDetailNewActivity detail = start(ProductDetailNewActivity.class, new Intent().putExtra("id", "P1004"));
        click(detail, R.id.bottom_panel);
        PolicyConfirmActivity confirm = next(detail, PolicyConfirmActivity.class);
        assertEquals("元", ((TextView) confirm.findViewById(R.id.txt_unit)).getText().toString());
        type(confirm, R.id.edit_investMoney, "20000");
        click(confirm, R.id.btn_next);
        InvestConfirmActivity invest = next(confirm, InvestConfirmActivity.class);
        assertEquals(20000.0, lastOrder().get("amount").getAsDouble(), 0.001);
        click(invest, R.id.ll_checkAgreement);
        click(invest, R.id.btn_next);
        PayValidateActivity pay = next(invest, PayValidateActivity.class);
        payWith(pay, TRADE_PASSWORD);
        // 保单结果页（J29）：首次投保，确认保单（order.visit_policy）后看交易明细
        PolicyPayResultActivity result = next(pay, PolicyPayResultActivity.class);
        String contno = "BD" + lastOrder().get("orderId").getAsString();
        assertEquals("保单号：" + contno, ((TextView) result.findViewById(R.id.txt_policyId)).getText().toString());
        assertEquals("paid", lastOrder().get("state").getAsString());
        click(result, R.id.btn_next);
        assertEquals("1", lastOrder().get("visited").getAsString());
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_confirm_view).performClick();
        next(result, TradeDetailActivity.class);
    }

    @Test
    public void amountBelowMinimumIsRefused() {
        login();
        PolicyConfirmActivity confirm = start(PolicyConfirmActivity.class, new Intent().putExtra("product_id", "P1004"));
        type(confirm, R.id.edit_investMoney, "5000");
        click(confirm, R.id.btn_next);
        assertEquals("低于起投金额10000元", ((TextView) confirm.findViewById(R.id.txt_amountTip)).getText().toString());
        assertNotStarted(confirm, InvestConfirmActivity.class);
    }
}
