/*
 * Exercises the private trade record and trade detail screens against the test backend. Orders are
 * placed by RPC, the UI is driven through list clicks, confirm-dialog buttons and the revoke
 * screen, and each order's state is read back from the backend's order list. signIn, clickDialog
 * and revokeWithPassword are reused by other test classes, so their behaviour is part of those
 * tests too. Each started screen is reached by taking the next started intent from the shadow and
 * starting it explicitly.
 */
package com.elravo.ifa.app.standard.ui.invest;

import static com.elravo.ifa.app.standard.ui.Index.FirstFragmentTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public.PublicInvestmentListActivityTest;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public.PublicTradeDetailActivity;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public.PublicTradeRecordActivity;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class TradeRecordActivityTest extends BackendTestBase {

    /** 登录，并清掉登录后启动的页面，只留下测试里的操作所启动的 */
    public static void signIn() {
        Activity login = login();
        // getNextStartedActivity removes one intent per call, so the empty loop drains the queue
        // until it returns null. After that, the first intent a caller reads is one that its own
        // actions started.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // 手势密码设置等
        }
    }

    /**
     * Depth-first search that checks the view itself before walking the children in index order.
     * It returns the first ListView found, or null when the subtree holds none.
     */
    static ListView firstList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = firstList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Scans the backend's orders for PHONE and returns the state of the first order with this id,
     * or null when the id is unknown.
     */
    static String state(String orderId) {
        for (JsonObject o : server.ordersOf(PHONE)) {
            if (orderId.equals(o.get("orderId").getAsString())) {
                return o.get("state").getAsString();
            }
        }
        return null;
    }

    /** 点最近弹出的确认框上写着 text 的按钮 */
    public static void clickDialog(String text) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Only the OK and cancel buttons of the common confirm dialog are tried, OK first. A
        // button this dialog lacks comes back null and is skipped.
        for (int id : new int[]{R.id.common_confirm_dialog_ok_btn, R.id.common_confirm_dialog_cancel_btn}) {
            android.widget.TextView b = (android.widget.TextView) d.findViewById(id);
            if (b != null && text.equals(b.getText().toString())) {
                b.performClick();
                // idle runs the work posted by the click, so callers can assert on order state
                // right after this returns.
                idle();
                return;
            }
        }
        // Reached only when neither button carries the text, so a wrong label fails the test
        // instead of passing silently.
        throw new AssertionError("no button " + text);
    }

    static TradeDetailActivity detail(String orderId) {
        return start(TradeDetailActivity.class, new Intent().putExtra("transactionId", orderId));
    }

    @Test
    public void recordOpensDetailWhereUnpaidOrderIsCancelled() {
        signIn();
        // The order is placed without paying, which leaves it in the unpaid state the cancel flow
        // below relies on.
        String orderId = rpc("order.place_order", "{\"productId\":\"P1003\",\"amount\":\"10000000\"}").getAsJsonObject().get("orderId").getAsString();
        TradeRecordActivity records = start(TradeRecordActivity.class, new Intent().putExtra("tabindex", 0));
        ListView list = firstList(records.findViewById(R.id.container));
        // The first data row sits after any header views, so both the child taken and the position
        // passed are offset by getHeaderViewsCount. The order just placed is expected to be that
        // row.
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        Intent next = shadowOf(records).getNextStartedActivity();
        assertEquals(TradeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("transactionId"));

        TradeDetailActivity detail = start(TradeDetailActivity.class, next);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linll_pay).getVisibility());
        click(detail, R.id.cancel_order_btn);
        clickDialog("取消订单");
        assertEquals("cancelled", state(orderId));
    }

    /** 页签下的指示条：布局没给颜色时用主色画出 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabIndicatorBarShows() {
        signIn();
        TradeRecordActivity records = start(TradeRecordActivity.class, new Intent().putExtra("tabindex", 0));
        View indicator = records.findViewById(R.id.indicator);
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        // Samples the bottom row one pixel in from the left and expects the main colour there. The
        // native graphics mode on this test is what makes draw fill the bitmap with real pixels.
        assertEquals(records.getResources().getColor(R.color.com_main_A), bitmap.getPixel(1, bitmap.getHeight() - 1));
    }

    /** 标题右侧“公募交易”打开公募交易记录 */
    @Test
    public void paidOrderIsRevokedWithTradePassword() {
        signIn();
        String orderId = placePaidOrder("P1003", 10000000);
        TradeDetailActivity detail = detail(orderId);
        click(detail, R.id.btn_revoke);
        clickDialog("确认");
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(InvestRevokeActivity.class.getName(), next.getComponent().getClassName());

        InvestRevokeActivity revoke = start(InvestRevokeActivity.class, next);
        // A wrong trade password must start nothing and leave the order paid. Only then is the
        // right password typed on the same screen.
        type(revoke, R.id.pay_password, "000000");
        click(revoke, R.id.btn_revoke_next);
        assertNull(shadowOf(revoke).getNextStartedActivity());
        assertEquals("paid", state(orderId));

        type(revoke, R.id.pay_password, TRADE_PASSWORD);
        click(revoke, R.id.btn_revoke_next);
        assertEquals(InvestRevokeResultActivity.class.getName(), shadowOf(revoke).getNextStartedActivity().getComponent().getClassName());
        assertEquals("cancelled", state(orderId));
    }

    /** 在交易明细点 button，进入撤单/悔单页，输交易密码提交，返回下一个页面的类名 */
    static String revokeWithPassword(String orderId, int button, String actionState) {
        TradeDetailActivity detail = detail(orderId);
        click(detail, button);
        Intent next = shadowOf(detail).getNextStartedActivity();
        // Callers pass 6 for the revoke button and 12 for the regret button, so a mismatch fails
        // before any password is typed.
        assertEquals(actionState, next.getStringExtra("actionState"));
        InvestRevokeActivity revoke = start(InvestRevokeActivity.class, next);
        type(revoke, R.id.pay_password, TRADE_PASSWORD);
        click(revoke, R.id.btn_revoke_next);
        // If nothing was started, getComponent is called on null and throws. A rejected password
        // therefore surfaces as an exception rather than a class name.
        return shadowOf(revoke).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void publicFundRecordOpensItsDetail() {
        signIn();
        // Buying a public fund first gives the public trade record list a row to show.
        PublicInvestmentListActivityTest.buyFund("1000");
        // 交易记录页的标题按钮 → 公募交易记录 → 第一行（刚买的基金）→ 详情
        TradeRecordActivity records = start(TradeRecordActivity.class, new Intent().putExtra("tabindex", 0));
        click(records, R.id.common_head_right);
        PublicTradeRecordActivity pub = start(PublicTradeRecordActivity.class, shadowOf(records).getNextStartedActivity());
        ListView list = ((com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView) pub.findViewById(R.id.list)).getRefreshableView();
        int first = list.getHeaderViewsCount();
        // The row view is built straight from the adapter, so the click works even when the list
        // has laid out no children.
        list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
        Intent next = shadowOf(pub).getNextStartedActivity();
        List<JsonObject> orders = server.ordersOf(PHONE);
        // The last entry in the backend's order list is taken as the fund just bought, and the
        // first public record row must carry its orderId.
        assertEquals(orders.get(orders.size() - 1).get("orderId").getAsString(), next.getStringExtra("orderId"));
        PublicTradeDetailActivity detail = start(PublicTradeDetailActivity.class, next);
        assertTrue(shows(detail.getWindow().getDecorView(), "稳健债券A"));
    }

    @Test
    public void redemptionIsCancelledAndSharesReturn() {
        signIn();
        String orderId = rpc("order.redemption_apply", "{\"assetId\":\"A10001-P1001\",\"redemptionShare\":\"100000\",\"payPassword\":\""
                + TRADE_PASSWORD + "\"}").getAsJsonObject().get("orderId").getAsString();
        assertEquals(InvestRevokeResultActivity.class.getName(), revokeWithPassword(orderId, R.id.btn_revoke, "6"));
        assertEquals("cancelled", state(orderId));
        // After the revoke, the holding's share is expected to be 1000000. It is compared as a
        // double with a 0.001 tolerance.
        assertEquals(1000000, server.holdingsOf(PHONE).get(0).get("share").getAsDouble(), 0.001);
    }

    @Test
    public void revisitedOrderIsRegretted() {
        signIn();
        String orderId = placePaidOrder("P1002", 100000000);
        // The revisit is recorded by RPC before the detail screen opens, and the regret section is
        // then expected to be visible.
        rpc("order.revisit_type_add", "{\"orderId\":\"" + orderId + "\",\"visitType\":\"1\",\"mobilePhone\":\"" + PHONE + "\"}");
        assertEquals(View.VISIBLE, detail(orderId).findViewById(R.id.ll_regret).getVisibility());
        assertEquals(InvestRevokeResultActivity.class.getName(), revokeWithPassword(orderId, R.id.btn_regret, "12"));
        assertEquals("cancelled", state(orderId));
    }
}
