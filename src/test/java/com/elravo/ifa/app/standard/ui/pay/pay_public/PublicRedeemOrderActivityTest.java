/*
 * Runs the public-fund redemption flow from end to end against the test backend. It signs in, buys
 * a fund, then redeems part of the holding through the order, confirm and result screens.
 * fundShare reads the share of holding F0001 from the server before and after the redemption, so
 * the test checks the backend's state and not only the screens it moves through.
 */
package com.elravo.ifa.app.standard.ui.pay.pay_public;

import static com.elravo.ifa.app.standard.ui.invest.TradeRecordActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public.PublicInvestmentListActivityTest;
import com.google.gson.JsonObject;

import org.junit.Test;

public class PublicRedeemOrderActivityTest extends BackendTestBase {

    /**
     * Scans the signed-in phone's holdings for productId F0001 and returns its share as a double.
     * It returns -1 when no holding matches.
     */
    private static double fundShare() {
        for (JsonObject h : server.holdingsOf(PHONE)) {
            if ("F0001".equals(h.get("productId").getAsString())) {
                return h.get("share").getAsDouble();
            }
        }
        return -1;
    }

    @Test
    public void redemptionLowersTheFundHolding() {
        signIn();
        PublicInvestmentListActivityTest.buyFund("10520");
        double before = fundShare();
        PublicRedeemOrderActivity order = start(PublicRedeemOrderActivity.class, new Intent().putExtra("fundCode", "000001"));
        // 超过可赎回份额：提示，不能下一步
        type(order, R.id.et_share, "20000");
        assertEquals(View.VISIBLE, order.findViewById(R.id.tv_error).getVisibility());
        assertFalse(order.findViewById(R.id.tv_confirm).isEnabled());

        type(order, R.id.et_share, "1000");
        click(order, R.id.tv_confirm);
        // Robolectric only records the start request and does not launch the activity. The confirm
        // screen is therefore started by hand with that same Intent.
        Intent next = shadowOf(order).getNextStartedActivity();
        assertEquals(PublicRedeemConfirmActivity.class.getName(), next.getComponent().getClassName());
        PublicRedeemConfirmActivity confirm = start(PublicRedeemConfirmActivity.class, next);
        type(confirm, R.id.et_password, TRADE_PASSWORD);
        click(confirm, R.id.tv_confirm);
        next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PublicTradeResultActivity.class.getName(), next.getComponent().getClassName());
        // Redeeming 1000 must lower the server-side share by exactly 1000. The 0.001 tolerance
        // absorbs floating-point rounding in the double comparison.
        assertEquals(before - 1000, fundShare(), 0.001);
    }
}
