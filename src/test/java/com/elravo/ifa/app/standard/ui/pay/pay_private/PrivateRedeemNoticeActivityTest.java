package com.elravo.ifa.app.standard.ui.pay.pay_private;

import static com.elravo.ifa.app.standard.ui.invest.TradeRecordActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PrivateRedeemNoticeActivityTest extends BackendTestBase {

    private static String state(String orderId) {
        for (JsonObject o : server.ordersOf(PHONE)) {
            if (orderId.equals(o.get("orderId").getAsString())) {
                return o.get("state").getAsString();
            }
        }
        return null;
    }

    private static void password(String pwd) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.p_et_password)).setText(pwd);
        d.findViewById(R.id.p_tv_pay).performClick();
        idle();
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
        password("000000");
        assertNull(shadowOf(notice).getNextStartedActivity());
        assertEquals("toConfirm", state(orderId));

        click(notice, R.id.tv_confirm);
        password(TRADE_PASSWORD);
        assertEquals(PrivateRedeemAcceptActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        assertEquals("redeeming", state(orderId));
    }
}
