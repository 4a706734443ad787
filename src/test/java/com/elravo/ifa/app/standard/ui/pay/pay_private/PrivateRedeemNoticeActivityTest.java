/*
 * Robolectric tests for redeeming private fund holdings. One covers a reserved redemption chosen
 * on the redeem page; the other confirms a redemption applied through the backend from the trade
 * detail page. Both end on the notice page: the agreement box is checked, confirm opens a password
 * dialog, and the password helper types and submits the password. The order state and holdings are
 * then read from the test server.
 */
package com.elravo.ifa.app.standard.ui.pay.pay_private;

import static com.elravo.ifa.app.standard.ui.invest.TradeRecordActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PrivateRedeemNoticeActivityTest extends BackendTestBase {

    /**
     * Linear search for the order's state, returning null when the phone has no order with this
     * id.
     */
    private static String state(String orderId) {
        for (JsonObject o : server.ordersOf(PHONE)) {
            if (orderId.equals(o.get("orderId").getAsString())) {
                return o.get("state").getAsString();
            }
        }
        return null;
    }

    private static void password(String pwd) {
        // The latest dialog is the password dialog opened by the notice page's confirm button, and
        // idle lets the backend reply arrive.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.p_et_password)).setText(pwd);
        d.findViewById(R.id.p_tv_pay).performClick();
        idle();
    }

    @Test
    public void reservedRedemptionOfFirstBatchIsApplied() {
        signIn();
        String bought = placePaidOrder("P1002", 130000000L); // 1,300,000 元 / 净值 1.2350 = 1,052,631.578… 份
        PrivateRedeemActivity page = start(PrivateRedeemActivity.class,
                new Intent().putExtra("productId", "P1002").putExtra("assetId", "A10001-P1002"));
        assertEquals("成长精选证券投资基金(CZ002)", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        // The share count is cut, not rounded, so 1,052,631.578… shows as 1,052,631.57.
        assertEquals("可赎回份额1,052,631.57份", ((TextView) page.findViewById(R.id.tv_can_share_redeem)).getText().toString());

        click(page, R.id.ll_choose);
        Intent choose = shadowOf(page).getNextStartedActivity();
        // The chooser is started with a JSON array of dates. The test takes the first entry and
        // hands its key and value back as an OK result, as the chooser would.
        JsonObject first = JsonParser.parseString(choose.getStringExtra("time_array")).getAsJsonArray().get(0).getAsJsonObject();
        shadowOf(page).receiveResult(choose, Activity.RESULT_OK, new Intent()
                .putExtra("pay_date_key", first.get("key").getAsString()).putExtra("pay_date_value", first.get("value").getAsString()));
        type(page, R.id.et_sum, "400000");
        click(page, R.id.tv_confirm);
        Intent next = shadowOf(page).getNextStartedActivity();
        // The batch id passed on is the id of the paid order placed above.
        assertEquals(bought, next.getStringExtra("batchId"));

        PrivateRedeemNoticeActivity notice = start(PrivateRedeemNoticeActivity.class, next);
        ((CheckBox) notice.findViewById(R.id.cb_select)).setChecked(true);
        click(notice, R.id.tv_confirm);
        password(TRADE_PASSWORD);
        assertEquals(PrivateRedeemAcceptActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        JsonObject applied = server.ordersOf(PHONE).get(server.ordersOf(PHONE).size() - 1);
        assertEquals("toConfirm", applied.get("state").getAsString());
        // The chosen date key becomes the applied order's trade date.
        assertEquals(first.get("key").getAsString(), applied.get("tradeDate").getAsString());
        // 1,052,631.578 − 400,000 leaves about 652,631.58 shares of P1002.
        assertEquals(652631.58, server.holdingsOf(PHONE).stream().filter(h -> "P1002".equals(h.get("productId").getAsString()))
                .findFirst().get().get("share").getAsDouble(), 0.01);
    }

    @Test
    public void redemptionIsConfirmedFromTradeDetail() {
        signIn();
        String orderId = rpc("order.cbs_redemption_apply", "{\"subProductId\":\"P1001\",\"applyShare\":\"100000\",\"payPassword\":\""
                + TRADE_PASSWORD + "\"}").getAsJsonObject().get("orderId").getAsString();
        TradeDetailActivity detail = start(TradeDetailActivity.class, new Intent().putExtra("transactionId", orderId));
        click(detail, R.id.btn_comfirm_redeem);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PrivateRedeemNoticeActivity.class.getName(), next.getComponent().getClassName());

        PrivateRedeemNoticeActivity notice = start(PrivateRedeemNoticeActivity.class, next);
        ((CheckBox) notice.findViewById(R.id.cb_select)).setChecked(true);
        click(notice, R.id.tv_confirm);
        // With a wrong password no page starts, and the order keeps the state it was applied with.
        password("000000");
        assertNull(shadowOf(notice).getNextStartedActivity());
        assertEquals("toConfirm", state(orderId));

        // Confirming again on the same notice page reopens the dialog, so the right password can
        // follow a wrong one.
        click(notice, R.id.tv_confirm);
        password(TRADE_PASSWORD);
        assertEquals(PrivateRedeemAcceptActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        assertEquals("redeeming", state(orderId));
    }
}
