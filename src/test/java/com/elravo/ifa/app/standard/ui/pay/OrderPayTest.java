package com.elravo.ifa.app.standard.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 下单 → 风险揭示 → 交易协议 → 支付验证（交易密码） */
public class OrderPayTest extends PayFlowTestBase {

    @Test
    public void orderIsPlacedAndLeadsToPayment() {
        PayValidateActivity pay = toPayment("P1001", "100");
        JsonObject order = lastOrder();
        assertEquals("unpaid", order.get("state").getAsString());
        assertEquals(1000000.0, order.get("amount").getAsDouble(), 0.001);
        // 风险揭示书和交易协议都已签署
        assertTrue(order.has("agreementSigned1") && order.has("agreementSigned2"));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.scroll_main).getVisibility());
    }

    @Test
    public void amountBelowMinimumIsRefused() {
        OrderConfirmActivity confirm = orderConfirm("P1001", "50");
        assertEquals("低于起投金额100万元", ((TextView) confirm.findViewById(R.id.txt_amountTip)).getText().toString());
        assertNotStarted(confirm, RiskInvestActivity.class);
    }

    @Test
    public void tradePasswordPaysTheOrder() {
        PayValidateActivity pay = toPayment("P1003", "10");
        payWith(pay, TRADE_PASSWORD);
        next(pay, PayResultActivity.class);
        assertEquals("paid", lastOrder().get("state").getAsString());
        assertEquals("1", lastOrder().get("payment").getAsString());
        assertEquals(100000.0, server.holdingsOf(PHONE).get(1).get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void wrongTradePasswordLeavesOrderUnpaid() {
        PayValidateActivity pay = toPayment("P1002", "100");
        payWith(pay, "654321");
        assertNotStarted(pay, PayResultActivity.class);
        assertEquals("unpaid", lastOrder().get("state").getAsString());
        assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
    }
}
