package com.elravo.ifa.app.standard.ui.invest;

import static com.elravo.ifa.app.standard.ui.invest.TradeRecordActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;

import org.junit.Test;

public class InvestRedeemTest extends BackendTestBase {

    private static double share() {
        return server.holdingsOf(PHONE).get(0).get("share").getAsDouble();
    }

    private static InvestRedeemApplyActivity apply() {
        signIn();
        ProjectDetailFixedActivity detail = start(ProjectDetailFixedActivity.class,
                new Intent().putExtra("investId", "A10001-P1001").putExtra("assetType", "1"));
        click(detail, R.id.btn_redeem);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(InvestRedeemApplyActivity.class.getName(), next.getComponent().getClassName());
        return start(InvestRedeemApplyActivity.class, next);
    }

    @Test
    public void redemptionLowersTheHolding() {
        InvestRedeemApplyActivity apply = apply();
        // 超过持有份额：不进入确认页，持仓不变
        type(apply, R.id.redeem_nums, "2000000");
        click(apply, R.id.btn_redeem_next);
        assertNull(shadowOf(apply).getNextStartedActivity());
        assertEquals(1000000, share(), 0.001);

        type(apply, R.id.redeem_nums, "100000");
        click(apply, R.id.btn_redeem_next);
        Intent next = shadowOf(apply).getNextStartedActivity();
        assertEquals(InvestRedeemConfirmActivity.class.getName(), next.getComponent().getClassName());

        InvestRedeemConfirmActivity confirm = start(InvestRedeemConfirmActivity.class, next);
        type(confirm, R.id.pay_password, TRADE_PASSWORD);
        click(confirm, R.id.btn_redeem_confirm);
        assertEquals(InvestRedeemAcceptActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertEquals(900000, share(), 0.001);
    }
}
