/*
 * Redeems holdings reached from the My tab's investment list. It checks that an amount above the
 * holding is refused, that a confirmed redemption lowers the share on `server`, and that a market
 * product's confirm page shows a net-value date. `apply` is the shared path from a list row
 * through the holding detail to the redemption apply screen.
 */
package com.elravo.ifa.app.standard.ui.invest;

import static com.elravo.ifa.app.standard.ui.Index.FirstFragmentTest.shows;
import static com.elravo.ifa.app.standard.ui.invest.TradeRecordActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest_wm.MyInvestmentActivity;
import com.elravo.ifa.app.standard.ui.invest_wm.MyInvestmentActivityTest;

import org.junit.Test;

public class InvestRedeemTest extends BackendTestBase {

    private static double share() {
        // Reads `share` from the first holding `server` keeps for `PHONE`.
        return server.holdingsOf(PHONE).get(0).get("share").getAsDouble();
    }

    /** 我的页签 → 理财 → 第 row 行的持仓详情 → 赎回 */
    private static InvestRedeemApplyActivity apply(int row, Class<? extends Activity> detailClass) {
        // `mineRow(2)` supplies the intent that opens the investment list, and `clickRow` returns
        // the intent started by the chosen row.
        Intent open = MyInvestmentActivityTest.clickRow(start(MyInvestmentActivity.class, MyInvestmentActivityTest.mineRow(2)), row);
        // The row must open the expected detail class, which catches rows shifted by earlier
        // orders.
        assertEquals(detailClass.getName(), open.getComponent().getClassName());
        Activity detail = start(detailClass, open);
        click(detail, R.id.btn_redeem);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(InvestRedeemApplyActivity.class.getName(), next.getComponent().getClassName());
        return start(InvestRedeemApplyActivity.class, next);
    }

    @Test
    public void redemptionLowersTheHolding() {
        InvestRedeemApplyActivity apply = apply(0, ProjectDetailFixedActivity.class);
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
        // Redeeming 100,000 of 1,000,000 leaves 900,000.
        assertEquals(900000, share(), 0.001);
    }

    @Test
    public void marketRedemptionShowsTheNetValueDate() {
        signIn();
        // The paid P1002 order creates the market holding that `apply` opens at row 1.
        placePaidOrder("P1002", 100000000);
        InvestRedeemApplyActivity apply = apply(1, ProjectDetailMarketActivity.class);
        type(apply, R.id.redeem_nums, "1000");
        click(apply, R.id.btn_redeem_next);
        InvestRedeemConfirmActivity confirm = start(InvestRedeemConfirmActivity.class, shadowOf(apply).getNextStartedActivity());
        assertTrue(shows(confirm.findViewById(R.id.project_attribute), "2024年3月29日"));
    }
}
