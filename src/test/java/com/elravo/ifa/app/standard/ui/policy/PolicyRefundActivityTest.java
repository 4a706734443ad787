/*
 * Covers four ways of leaving or checking a paid insurance policy: a full refund in the hesitation
 * period, the step rule for partial refunds, a withdrawal for a policy without hesitation, and
 * share redemption plus net-value history for an invest-linked policy. Each test places a paid
 * order with placePaidOrder and keeps its id in the static orderId. order() later reads that order
 * back from the server to check its state or policyValue. Refunds and withdrawals are reached from
 * a button in the last row of the holding's policy list. Both end with a confirm dialog followed
 * by a trade-password dialog.
 */
package com.elravo.ifa.app.standard.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest.HistoricalNetActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeRecordActivityTest;
import com.elravo.ifa.app.standard.ui.policy.insurance_invest.CancellResultActivity;
import com.elravo.ifa.app.standard.ui.policy.insurance_invest.CancellationInsuranceActivity;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PolicyRefundActivityTest extends BackendTestBase {

    /**
     * Set by detail and by the redemption test. order() reads it, so a test must place an order
     * before calling order().
     */
    private static String orderId;

    /** 买一份保险并支付，在其持仓详情的保单列表上点 button，返回下一个页面的 Intent */
    private static Intent fromPolicyList(String productId, long fen, int button) {
        ProjectPolicyActivity detail = detail(productId, fen);
        // 按钮在保单列表的行里（本单是最后一行）
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.list2)).getRefreshableView();
        // Builds the row for position count − 1 straight from the adapter, so the button is
        // clicked even though the row is never laid out on screen.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(button).performClick();
        // idle lets the work posted by the click finish, so the start request is recorded before
        // it is read.
        idle();
        return shadowOf(detail).getNextStartedActivity();
    }

    /** 买一份并支付，按我的投资（类型 4）的方式打开其持仓详情 */
    private static ProjectPolicyActivity detail(String productId, long fen) {
        TradeRecordActivityTest.signIn();
        orderId = placePaidOrder(productId, fen);
        // If several holdings match, the last one wins. If none match, assetId stays null and is
        // passed as the investId extra.
        String assetId = null;
        for (JsonObject h : server.holdingsOf(PHONE)) {
            if (productId.equals(h.get("productId").getAsString())) {
                assetId = h.get("assetId").getAsString();
            }
        }
        return start(ProjectPolicyActivity.class, new Intent().putExtra("investId", assetId).putExtra("assetType", "4"));
    }

    /**
     * Returns null when orderId is not among the phone's orders, so a caller's get() would then
     * throw NullPointerException.
     */
    private static JsonObject order() {
        for (JsonObject o : server.ordersOf(PHONE)) {
            if (orderId.equals(o.get("orderId").getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** 试算后的确认框点 ok，再在交易密码框输密码提交 */
    private static void confirmWithPassword(String ok) {
        // Order matters: the password dialog is the latest dialog only after the confirm dialog's
        // ok button has been clicked.
        TradeRecordActivityTest.clickDialog(ok);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.trade_pwd)).setText(TRADE_PASSWORD);
        d.findViewById(R.id.commit).performClick();
        idle();
    }

    @Test
    public void policyIsRefundedInHesitationPeriod() {
        // 1000000 fen is 10,000 yuan, so refunding 10000 covers the whole policy.
        PolicyRefundActivity refund = start(PolicyRefundActivity.class, fromPolicyList("P1004", 1000000, R.id.btn_cancel));
        type(refund, R.id.refund_amount, "10000");
        click(refund, R.id.btn_refund_next);
        confirmWithPassword("确认退保");
        Intent next = shadowOf(refund).getNextStartedActivity();
        assertEquals(PolicyRefundResultActivity.class.getName(), next.getComponent().getClassName());
        // The result screen receives the refunded orderId as its transactionId extra.
        assertEquals(orderId, next.getStringExtra("transactionId"));
        assertEquals("refunded", order().get("state").getAsString());
    }

    @Test
    public void partialRefundMustBeMultipleOfStep() {
        PolicyRefundActivity refund = start(PolicyRefundActivity.class, fromPolicyList("P1004", 2000000, R.id.btn_cancel));
        type(refund, R.id.refund_amount, "1500");
        click(refund, R.id.btn_refund_next);
        // The order is 20,000 yuan and 1500 is not a multiple of the 1000 step. Only a toast
        // appears, no screen starts, and the order stays paid.
        assertEquals("部分退保金额必须为1000元的整数倍", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(refund).getNextStartedActivity());
        assertEquals("paid", order().get("state").getAsString());
    }

    @Test
    public void investLinkedPolicyShowsNetValueHistory() {
        ProjectPolicyActivity detail = detail("P1008", 1000000);
        assertEquals("最新净值（2024-03-29更新）：", ((TextView) detail.findViewById(R.id.newest_net_time)).getText().toString());
        assertEquals("1.1060", ((TextView) detail.findViewById(R.id.newest_net_value)).getText().toString());
        detail.findViewById(R.id.rll_newest_net).performClick();
        HistoricalNetActivity history = start(HistoricalNetActivity.class, shadowOf(detail).getNextStartedActivity());
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.list)).getRefreshableView();
        // Counts only data rows by subtracting the header and footer views that the
        // pull-to-refresh list adds, which leaves the 4 history entries.
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Position getHeaderViewsCount() is the first data row, and it must match the newest net
        // value shown on the detail screen.
        assertEquals("1.1060", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.net_value)).getText().toString());
    }

    @Test
    public void investLinkedSharesAreRedeemedFromTheAccount() {
        TradeRecordActivityTest.signIn();
        orderId = placePaidOrder("P1008", 1000000); // 10,000 元 / 净值 1.1060 = 9,041.59 份
        // Opens the redemption screen directly with ORDER_ID, COUNT_NUMBER and USER_COUNT extras
        // built from the order id, skipping the holding list.
        CancellationInsuranceActivity page = start(CancellationInsuranceActivity.class, new Intent()
                .putExtra("ORDER_ID", orderId).putExtra("COUNT_NUMBER", "PL" + orderId).putExtra("USER_COUNT", orderId));
        assertEquals("优选投资连结保险", ((TextView) page.findViewById(R.id.insurance_name)).getText().toString());
        // The maximum is shown to two decimals: 10000 / 1.1060 = 9041.59.
        assertEquals("最多可赎回9041.59份", ((TextView) page.findViewById(R.id.cancell_max_desc)).getText().toString());
        type(page, R.id.cancell_num, "4520");
        click(page, R.id.cancell_confirm);
        // Confirming opens a pay dialog, and the trade password goes into that dialog's
        // p_et_password field.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.p_et_password)).setText(TRADE_PASSWORD);
        d.findViewById(R.id.p_tv_pay).performClick();
        idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CancellResultActivity.class.getName(), next.getComponent().getClassName());
        // 4520 × 1.1060 = 4999.12, so the policy value falls from 10000 to 5000.88.
        assertEquals(10000 - 4999.12, order().get("policyValue").getAsDouble(), 0.001); // 4520 份 × 1.1060
        CancellResultActivity result = start(CancellResultActivity.class, next);
        // The arrival text is matched by a pattern (预计, then a yyyy-MM-dd date, then 到账) and not
        // by a fixed date.
        assertTrue(((TextView) result.findViewById(R.id.cancell_end_time)).getText().toString().matches("预计\\d{4}-\\d{2}-\\d{2}到账"));
    }

    @Test
    public void policyWithoutHesitationIsWithdrawn() {
        // 10000 fen is 100 yuan. For P1005 the list row offers btn_drawing, which must open
        // PolicyWithdrawActivity.
        Intent next = fromPolicyList("P1005", 10000, R.id.btn_drawing);
        assertEquals(PolicyWithdrawActivity.class.getName(), next.getComponent().getClassName());
        PolicyWithdrawActivity withdraw = start(PolicyWithdrawActivity.class, next);
        type(withdraw, R.id.refund_amount, "100");
        click(withdraw, R.id.btn_refund_next);
        confirmWithPassword("确认提款");
        assertEquals(PolicyRefundResultActivity.class.getName(), shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());
        // Withdrawing the whole 100 yuan leaves the policy value at 0.
        assertEquals(0, order().get("policyValue").getAsDouble(), 0.001);
    }

    @Test
    public void withdrawScreenShowsItsTips() {
        PolicyWithdrawActivity withdraw = start(PolicyWithdrawActivity.class, fromPolicyList("P1005", 10000, R.id.btn_drawing));
        assertEquals("部分提款须保留最低保单价值", ((TextView) withdraw.findViewById(R.id.desc)).getText().toString());
    }
}
