/*
 * Robolectric tests against the test backend for public fund holdings. One test opens a holding's
 * detail with its daily profit list; the other checks that the daily profit fragment shows the
 * same fund after its activity is recreated. buyFund is a shared helper that buys through two
 * backend calls. firstRecycler and firstProfit dig the first list out of a view tree and force a
 * layout so its first row can be read.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public;

import static com.elravo.ifa.app.standard.ui.invest.TradeRecordActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest_wm.MyInvestmentActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PublicInvestmentListActivityTest extends BackendTestBase {

    /** 用交易密码申购公募基金 000001（每份净值 1.052） */
    public static void buyFund(String yuan) {
        // Delegates with fund code 000001, so callers that pass only an amount always buy that
        // fund.
        buyFund("000001", yuan);
    }

    /** 同上，申购基金 fundCode */
    static void buyFund(String fundCode, String yuan) {
        // The first call returns a trade token, and the second call must carry that token together
        // with the amount and the trade password, so the two calls only work in this order.
        String token = rpc("product.fund_need_login_pass", "{\"javaMethod\":\"AT004\",\"fundCode\":\"" + fundCode + "\"}").getAsJsonObject().get("tradeToken").getAsString();
        rpc("product.fund_need_login_pass", "{\"javaMethod\":\"AT008\",\"fundCode\":\"" + fundCode + "\",\"applySum\":\"" + yuan
                + "\",\"tradePassword\":\"" + TRADE_PASSWORD + "\",\"tradeToken\":\"" + token + "\"}");
    }

    @Test
    public void fundHoldingOpensDetailWithDailyProfit() {
        Intent next = MyInvestmentActivityTest.mineRow(0, "10000");
        assertEquals(PublicInvestmentListActivity.class.getName(), next.getComponent().getClassName());
        PublicInvestmentListActivity list = start(PublicInvestmentListActivity.class, next);
        // 没有卖完的基金：历史投资是去看产品的提示
        click(list, R.id.common_head_right);
        PublicInvestmentHistoryActivity history = start(PublicInvestmentHistoryActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals(View.VISIBLE, history.findViewById(R.id.go_product_list_layout).getVisibility());

        next = MyInvestmentActivityTest.clickRow(list, 0);
        assertEquals(InvestPublicProjectDetailActivity.class.getName(), next.getComponent().getClassName());
        InvestPublicProjectDetailActivity detail = start(InvestPublicProjectDetailActivity.class, next);
        assertTrue(detail.findViewById(R.id.tv_redeem).isEnabled());
        // Takes the first list found under the history container and expects exactly three daily
        // rows.
        RecyclerView days = firstRecycler(detail.findViewById(R.id.fl_history_info));
        assertEquals(3, days.getAdapter().getItemCount());
        // Measuring, then laying out the list at 480 by 2000, gives it room to bind rows, so
        // findViewHolderForAdapterPosition(0) returns a holder rather than null.
        days.measure(0, 0);
        days.layout(0, 0, 480, 2000);
        assertEquals("2024-03-29", ((android.widget.TextView) days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_data)).getText().toString());
    }

    /** 页面上每日收益列表第一行的收益 */
    static String firstProfit(View v) {
        // Same lookup and forced layout as in the detail test, so row 0 is bound before its profit
        // text is read.
        RecyclerView days = firstRecycler(v);
        days.measure(0, 0);
        days.layout(0, 0, 480, 2000);
        return ((android.widget.TextView) days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_profit)).getText().toString();
    }

    @Test
    public void recreatedDailyProfitStillShowsItsFund() {
        signIn();
        server.copyProduct("F0001", 1); // 基金 000001-2；不带基金代码的请求取到的是 000001
        buyFund("000001-2", "20000");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new InvestDayProfitListFragment("000001-2")).commitNow();
        idle();
        String profit = firstProfit(controller.get().findViewById(android.R.id.content));
        controller.recreate();
        idle();
        // The first-row profit read before recreation is the expected value, so the test passes
        // only if the recreated fragment shows the same first profit.
        assertEquals(profit, firstProfit(controller.get().findViewById(android.R.id.content)));
    }

    /**
     * Depth-first search in child order. It returns v itself when v is a RecyclerView, otherwise
     * the first match found in its subtrees, and null when there is none. For example, a
     * FrameLayout holding a TextView and then a RecyclerView yields that RecyclerView.
     */
    static RecyclerView firstRecycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = firstRecycler(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
