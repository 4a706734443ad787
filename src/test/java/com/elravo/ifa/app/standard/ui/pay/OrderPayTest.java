/*
 * Robolectric tests for the order-and-pay flow of private products. They cover placing an order
 * and stepping through the risk disclosure and trade agreement to the pay page, the minimum amount
 * check, the first payment display, paying with the trade password, and a security policy order
 * that opens the pay page directly. Most tests reach the pay page through
 * PayFlowTestBase.toPayment and then check the order and holdings the test server recorded for the
 * phone number.
 */
package com.elravo.ifa.app.standard.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PayValidPaymentModel;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 下单 → 风险揭示 → 交易协议 → 支付验证（交易密码） */
public class OrderPayTest extends PayFlowTestBase {

    @Test
    public void orderIsPlacedAndLeadsToPayment() {
        PayValidateActivity pay = toPayment("P1001", "100");
        JsonObject order = lastOrder();
        assertEquals("unpaid", order.get("state").getAsString());
        // The amount is typed in units of 10,000, so "100" entered on the confirm page becomes an
        // order amount of 1,000,000.
        assertEquals(1000000.0, order.get("amount").getAsDouble(), 0.001);
        // 风险揭示书和交易协议都已签署
        assertTrue(order.has("agreementSigned1") && order.has("agreementSigned2"));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.scroll_main).getVisibility());
    }

    @Test
    public void amountBelowMinimumIsRefused() {
        OrderConfirmActivity confirm = orderConfirm("P1001", "50");
        assertEquals("低于起投金额100万元", ((TextView) confirm.findViewById(R.id.txt_amountTip)).getText().toString());
        // The tip shows on the confirm page and the flow stops there, so the risk disclosure page
        // never starts.
        assertNotStarted(confirm, RiskInvestActivity.class);
    }

    @Test
    public void firstPaymentMakesTheTotalOfACategoryThreeProduct() {
        login();
        start(MainActivity.class, new Intent());
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class, new Intent().putExtra("product_id", "P1003"));
        type(confirm, R.id.edit_investMoney, "10"); // 10 万元，首期缴款 100%
        // "10" means 100,000, and with a first payment ratio of 100 the total to pay is the whole
        // 100,000.00.
        assertEquals("x 100", ((TextView) confirm.findViewById(R.id.txt_firstPayment)).getText().toString());
        assertEquals("100,000.00", ((TextView) confirm.findViewById(R.id.txt_totalPay)).getText().toString());
    }

    @Test
    public void tradePasswordPaysTheOrder() {
        PayValidateActivity pay = toPayment("P1003", "10");
        payWith(pay, TRADE_PASSWORD);
        PayResultActivity result = startNext(pay, PayResultActivity.class);
        assertEquals("paid", lastOrder().get("state").getAsString());
        // Payment "1" is the trade password method that payWith uses.
        assertEquals("1", lastOrder().get("payment").getAsString());
        List<JsonObject> holdings = server.holdingsOf(PHONE);
        // The newest holding carries the paid amount: 10 × 10,000 = 100,000.
        assertEquals(100000.0, holdings.get(holdings.size() - 1).get("amount").getAsDouble(), 0.001);
        // 支付完成 → 回到首页的“我的投资”
        click(result, R.id.account_next);
        MainActivity main = startNext(result, MainActivity.class);
        // Tab index 2 of the home tab host is the tab the result page returns to.
        assertEquals(2, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void wrongTradePasswordLeavesOrderUnpaid() {
        PayValidateActivity pay = toPayment("P1002", "100");
        // "654321" differs from TRADE_PASSWORD, so the backend refuses it.
        payWith(pay, "654321");
        assertNotStarted(pay, PayResultActivity.class);
        assertEquals("unpaid", lastOrder().get("state").getAsString());
        assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void securityPolicyPaymentShowsThePolicy() {
        login();
        start(MainActivity.class, new Intent());
        // 保障计划的订单由 SecurityPolicyOrder 下单，再带上这些参数打开支付页
        String orderId = rpc("order.place_order", "{\"productId\":\"P1005\",\"amount\":\"10000\"}").getAsJsonObject().get("orderId").getAsString();
        Bundle extras = new Bundle();
        extras.putString("orderId", orderId);
        extras.putString("fromPageFlag", "HealthNotificationActivity");
        // The list of valid payments is empty, and the payment still goes through the trade
        // password dialog that payWith opens.
        extras.putSerializable("pose_validModels", new ArrayList<PayValidPaymentModel>());
        extras.putBoolean("isPolicy", true);
        PayValidateActivity pay = start(PayValidateActivity.class, new Intent().putExtras(extras));
        payWith(pay, TRADE_PASSWORD);
        PayResultSecurityActivity result = startNext(pay, PayResultSecurityActivity.class);
        assertEquals("综合意外保障计划", ((TextView) result.findViewById(R.id.txt_policyName)).getText().toString());
        // The policy number is "BD" followed by the order id.
        assertEquals("保单号：BD" + orderId, ((TextView) result.findViewById(R.id.txt_policyId)).getText().toString());
        assertTrue(((TextView) result.findViewById(R.id.txt_policyDate)).getText().toString().matches("\\d{4}年\\d{2}月\\d{2}日"));
        assertEquals("paid", lastOrder().get("state").getAsString());
    }
}
