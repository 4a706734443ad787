/*
 * Robolectric tests for buying public fund 000001 on the confirm page with the trade password. buy
 * logs in, enters the amount, confirms, then types the password on the same page and pays. The
 * tests read the fee text, the started result page, a toast and the newest order on the test
 * server.
 */
package com.elravo.ifa.app.standard.ui.pay.pay_public;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PublicConfirmActivityTest extends BackendTestBase {

    private static PublicConfirmActivity buy(String sum, String password) {
        login();
        start(MainActivity.class, new Intent());
        PublicConfirmActivity confirm = start(PublicConfirmActivity.class, new Intent().putExtra("fundCode", "000001"));
        type(confirm, R.id.et_sum, sum);
        click(confirm, R.id.tv_confirm);
        type(confirm, R.id.p_et_password, password);
        click(confirm, R.id.p_tv_pay);
        return confirm;
    }

    @Test
    public void fundIsBoughtWithTradePassword() {
        PublicConfirmActivity confirm = buy("2000", TRADE_PASSWORD);
        // 0.60% 的申购费按 0.06% 收：12.00 元里优惠 10.80 元
        assertEquals("手续费1.20元，已优惠10.80元", ((android.widget.TextView) confirm.findViewById(R.id.tv_fee)).getText().toString());
        // The result page is started for a result, so it is read from that queue rather than from
        // the plain started activities.
        Intent next = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(PublicTradeResultActivity.class.getName(), next.getComponent().getClassName());
        start(PublicTradeResultActivity.class, next);
        JsonObject order = server.ordersOf(PHONE).get(server.ordersOf(PHONE).size() - 1);
        assertEquals("paid", order.get("state").getAsString());
        assertEquals(2000.0, order.get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void wrongTradePasswordIsRefused() {
        buy("1000", "000000");
        assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void higherRiskFundAsksForTheReturnVisit() {
        login();
        // 保守型客户买中低风险基金：支付后回访（AT019）
        rpc("user.risk_level", "{\"level\":\"1\",\"score\":\"10\"}");
        PublicConfirmActivity confirm = buy("1500", TRADE_PASSWORD);
        // The risk level is changed after paying and before the dialog's OK is pressed, and the
        // return visit is then recorded on the newest order.
        rpc("user.risk_level", "{\"level\":\"3\",\"score\":\"60\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_dialog_ok_btn).performClick();
        idle();
        Intent next = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(PublicTradeResultActivity.class.getName(), next.getComponent().getClassName());
        List<JsonObject> orders = server.ordersOf(PHONE);
        assertTrue(orders.get(orders.size() - 1).has("returnVisit"));
    }
}
