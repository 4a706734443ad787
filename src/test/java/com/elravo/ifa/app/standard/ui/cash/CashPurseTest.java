/*
 * Drives the cash purse screens in Robolectric against the shared `server` backend, covering
 * deposits, withdrawals, the income and record pages, and the amount checks on the entry screens.
 * Each flow logs in, starts an activity with a `productId` extra, clicks a control, and starts the
 * next screen from the Intent that `next` returns for the expected class. Results are checked
 * against `server`'s own records, not only against what the screens draw. Tests that change the
 * purse status or the product maximum put them back in `finally` blocks, so later tests do not
 * inherit the changed values.
 */
package com.elravo.ifa.app.standard.ui.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest.CashPurseDetailsActivity;
import com.elravo.ifa.app.standard.ui.invest.CashPurseIncomeActivity;
import com.elravo.ifa.app.standard.ui.invest.CashRecordActivity;
import com.elravo.ifa.app.standard.ui.pay.ConfirmDialog;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CashPurseTest extends BackendTestBase {

    /**
     * Reads `cashBalance` from `server`'s record for `PHONE`, so tests assert on the backend's
     * figure rather than on a label.
     */
    private static double balance() {
        return server.userOf(PHONE).get("cashBalance").getAsDouble();
    }

    /**
     * Precondition: the most recently created dialog is the trade password dialog. Otherwise
     * `findViewById` yields null and the call throws. The trailing `idle` lets queued work run
     * before the caller asserts.
     */
    private static void payWith(String password) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.trade_pwd)).setText(password);
        d.findViewById(R.id.commit).performClick();
        idle();
    }

    @Test
    public void depositRaisesThePurseBalance() {
        login();
        // The balance is captured first so the check is relative. Starting at 500.00, a deposit of
        // 100 must leave 600.00, within 1e-6.
        double before = balance();
        Intent in = new Intent().putExtra("productId", "P1006");
        CashPurseDetailsActivity detail = start(CashPurseDetailsActivity.class, in);
        click(detail, R.id.btn_in);
        DepositConfirmActivity confirm = start(DepositConfirmActivity.class, next(detail, DepositConfirmActivity.class));
        type(confirm, R.id.edit_investMoney, "100");
        // An amount of 100 passes the confirm screen's checks. Amounts that fail them leave
        // `btn_next` disabled, as the 60000 case further down shows.
        assertTrue(confirm.findViewById(R.id.btn_next).isEnabled());
        confirm.buttonOnclick(confirm.findViewById(R.id.btn_next));
        DepositValidateActivity validate = start(DepositValidateActivity.class, next(confirm, DepositValidateActivity.class));
        click(validate, R.id.account_next);
        payWith(TRADE_PASSWORD);
        Intent done = next(validate, DepositCompleteActivity.class);
        // The withdraw flow below opens the same complete activity. On the deposit path the intent
        // must carry `isDeposit` true.
        assertTrue(done.getBooleanExtra("isDeposit", false));
        assertEquals(before + 100, balance(), 1e-6);
    }

    @Test
    public void pendingDepositStopsQueryingAtTheTimeout() {
        login();
        server.setCashStatus(PHONE, "2"); // 一直确认中
        // Status "3" is restored in `finally` even when an assertion fails, so no other test
        // starts with a pending purse.
        try {
            DepositConfirmActivity confirm = start(DepositConfirmActivity.class, new Intent().putExtra("productId", "P1006"));
            type(confirm, R.id.edit_investMoney, "100");
            confirm.buttonOnclick(confirm.findViewById(R.id.btn_next));
            DepositValidateActivity validate = start(DepositValidateActivity.class, next(confirm, DepositValidateActivity.class));
            click(validate, R.id.account_next);
            payWith(TRADE_PASSWORD);
            idle();
            idle(); // 倒计时用完：超时对话框
            // The newest dialog must now be a `ConfirmDialog` that is still showing, not the
            // password dialog from `payWith`.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
            // Each call to `getNextStartedActivity` removes one queued intent. The empty loop
            // therefore runs until the queue is empty, and the later null check only sees intents
            // started after this point.
            while (shadowOf(validate).getNextStartedActivity() != null) {
                // 清掉登录等先前打开的页面
            }
            // The status flips to a final state after the timeout. If polling had kept going, the
            // next `idle` would start the complete page.
            server.setCashStatus(PHONE, "3");
            idle();
            assertNull(shadowOf(validate).getNextStartedActivity()); // 超时后不再查询，不会在对话框下打开完成页
        } finally {
            server.setCashStatus(PHONE, "3");
        }
    }

    @Test
    public void leavingWhilePendingShowsNoTimeoutDialog() {
        login();
        server.setCashStatus(PHONE, "2"); // 一直确认中
        try {
            DepositConfirmActivity confirm = start(DepositConfirmActivity.class, new Intent().putExtra("productId", "P1006"));
            type(confirm, R.id.edit_investMoney, "100");
            confirm.buttonOnclick(confirm.findViewById(R.id.btn_next));
            // Built through `ActivityController` instead of `start` so the test can drive this
            // activity's lifecycle down to `destroy`.
            ActivityController<DepositValidateActivity> validate = Robolectric.buildActivity(DepositValidateActivity.class, next(confirm, DepositValidateActivity.class)).setup();
            click(validate.get(), R.id.account_next);
            payWith(TRADE_PASSWORD);
            // The dialog showing before leaving is kept, so identity can be compared after the
            // clock has moved on.
            Dialog shown = ShadowDialog.getLatestDialog();
            validate.pause().stop().destroy(); // 轮询中返回离开
            // Ten seconds of main-looper time are run, so any callbacks delayed within that window
            // come due after the activity is destroyed.
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
            assertSame(shown, ShadowDialog.getLatestDialog()); // 离开后不再弹出超时对话框
        } finally {
            server.setCashStatus(PHONE, "3");
        }
    }

    @Test
    public void withdrawLowersThePurseBalance() {
        login();
        double before = balance();
        Intent in = new Intent().putExtra("productId", "P1006");
        CashPurseDetailsActivity detail = start(CashPurseDetailsActivity.class, in);
        click(detail, R.id.btn_out);
        CashOutActivity out = start(CashOutActivity.class, next(detail, CashOutActivity.class));
        type(out, R.id.edit_investMoney, "50");
        click(out, R.id.btn_next);
        payWith(TRADE_PASSWORD);
        // Unlike the deposit path, the complete screen is started here so its amount label can be
        // read.
        DepositCompleteActivity done = start(DepositCompleteActivity.class, next(out, DepositCompleteActivity.class));
        // The amount is shown with two decimals and the 元 suffix: 50 becomes "50.00元".
        assertEquals("50.00元", ((TextView) done.findViewById(R.id.txt_amount)).getText().toString());
        // The backend balance falls by exactly the withdrawn amount.
        assertEquals(before - 50, balance(), 1e-6);
    }

    @Test
    public void detailOpensIncomeAndRecords() {
        login();
        CashPurseDetailsActivity detail = start(CashPurseDetailsActivity.class, new Intent().putExtra("productId", "P1006"));
        ViewGroup income = (ViewGroup) detail.findViewById(R.id.income_content);
        // The first child of `income_content` holds the `ll_1` area whose click opens the income
        // page.
        income.getChildAt(0).findViewById(R.id.ll_1).performClick();
        Intent next = next(detail, CashPurseIncomeActivity.class);
        assertEquals("2", next.getStringExtra("show_tag"));
        CashPurseIncomeActivity page = start(CashPurseIncomeActivity.class, next);
        ViewPager pager = (ViewPager) page.findViewById(R.id.container);
        // A `show_tag` of "2" selects pager index 1.
        assertEquals(1, pager.getCurrentItem());
        // This relies on page 1's view being the pager's second child, so the pager must already
        // have created it.
        ListView rows = ((PullToRefreshListView) pager.getChildAt(1).findViewById(R.id.list)).getRefreshableView();
        assertEquals(8, rows.getAdapter().getCount()); // 顶部汇总 + 7 日
        detail.findViewById(R.id.cash_record).performClick();
        CashRecordActivity records = start(CashRecordActivity.class, next(detail, CashRecordActivity.class));
        // Counts every order on `server` for `PHONE` whose `productId` is P1006.
        long cashOrders = server.ordersOf(PHONE).stream().filter(o -> "P1006".equals(o.get("productId").getAsString())).count();
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.trade_record_list)).getRefreshableView();
        // The record list fills at most 10 rows on first load: 13 cash orders expect 10, 4 expect
        // 4. Header and footer views are subtracted because the adapter count includes them.
        assertEquals(Math.min(cashOrders, 10), list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /** 已绑卡、已设基本信息、身份证有效的客户在收益页点投资，进入转入页 */
    @Test
    public void investFromIncomeOpensDeposit() {
        login();
        CashPurseIncomeActivity page = start(CashPurseIncomeActivity.class, new Intent().putExtra("productId", "P1006"));
        click(page, R.id.to_invest);
        // The `productId` passes unchanged from the income page to the deposit page.
        assertEquals("P1006", next(page, DepositConfirmActivity.class).getStringExtra("productId"));
    }

    /** 在列表上往下拉到底，松手刷新 */
    private static void pullDown(PullToRefreshListView list) {
        // All four events share down time `t`. The drag runs from y 0 to y 1000 at a fixed x of
        // 10.
        long t = SystemClock.uptimeMillis();
        // Events go straight to the intercept and touch handlers, bypassing `dispatchTouchEvent`.
        // The down only reaches intercept, the move reaches both, and the up ends the drag in
        // `onTouchEvent`.
        list.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        MotionEvent move = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 1000, 0);
        list.onInterceptTouchEvent(move);
        list.onTouchEvent(move);
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    /** 收益页三个列表下拉刷新：后台收到答复后、主线程处理前，列表里还是原来的行 */
    @Test
    public void incomeRefreshChangesTheListsOnlyOnTheMainThread() throws Exception {
        login();
        // `show_tag` "2" opens the page on its middle tab, but all three pager pages are reached
        // through `getChildAt`.
        CashPurseIncomeActivity page = start(CashPurseIncomeActivity.class, new Intent().putExtra("productId", "P1006").putExtra("show_tag", "2"));
        ViewPager pager = (ViewPager) page.findViewById(R.id.container);
        ListView[] rows = new ListView[3];
        Object[] shown = new Object[3];
        synchronized (server) { // 替身先不作答，等三个请求都发出
            for (int i = 0; i < 3; i++) {
                PullToRefreshListView list = (PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.list);
                rows[i] = list.getRefreshableView();
                // The first item of each list is recorded by reference. `assertSame` and then
                // `assertNotSame` show the data is replaced only once the main looper runs.
                shown[i] = rows[i].getAdapter().getItem(0);
                pullDown(list);
            }
            // `pendingRequests` is polled from the test thread. This first wait ends once all
            // three requests are in flight, still inside the lock.
            while (page.pendingRequests < 3) {
                Thread.sleep(10);
            }
        }
        // This second wait ends once the replies have been taken, but before any main-thread work
        // has been run.
        while (page.pendingRequests > 0) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 3; i++) {
            assertSame(shown[i], rows[i].getAdapter().getItem(0));
        }
        // `idle` runs the posted main-thread work, after which every list's first item must be a
        // different object.
        idle();
        for (int i = 0; i < 3; i++) {
            assertNotSame(shown[i], rows[i].getAdapter().getItem(0));
        }
    }

    @Test
    public void amountAboveCardQuotaShowsTheBankLimit() {
        login();
        DepositConfirmActivity confirm = start(DepositConfirmActivity.class, new Intent().putExtra("productId", "P1006"));
        // 60000 is over the bound card's single-transaction limit. The next button is disabled and
        // the tip names the 50,000 card limit.
        type(confirm, R.id.edit_investMoney, "60000");
        assertFalse(confirm.findViewById(R.id.btn_next).isEnabled());
        assertEquals("您绑定的银行卡最高仅支持单笔5万元", ((TextView) confirm.findViewById(R.id.txt_amountTip)).getText().toString());
    }

    @Test
    public void depositAmountIsShownInChineseCapitals() {
        login();
        DepositConfirmActivity confirm = start(DepositConfirmActivity.class, new Intent().putExtra("productId", "P1006"));
        // 10500 is written in Chinese capital numerals, with 零 marking the empty thousands place.
        type(confirm, R.id.edit_investMoney, "10500");
        assertEquals("壹万零伍佰元整", ((TextView) confirm.findViewById(R.id.txt_upperAmount)).getText().toString());
    }

    @Test
    public void productWithoutMaximumTakesTheAmount() {
        // The product is changed before `login`, so every screen opened afterwards reads the
        // altered maximum.
        server.setProduct("P1006", "max", "0"); // maxMoney 0：不设上限
        try {
            login();
            DepositConfirmActivity confirm = start(DepositConfirmActivity.class, new Intent().putExtra("productId", "P1006"));
            type(confirm, R.id.edit_investMoney, "100");
            assertTrue(confirm.findViewById(R.id.btn_next).isEnabled());
        } finally {
            // Puts the maximum back to 1000000, so later tests run against that value.
            server.setProduct("P1006", "max", "1000000");
        }
    }

    @Test
    public void amountAboveBalanceDisablesWithdraw() {
        login();
        CashOutActivity out = start(CashOutActivity.class, new Intent().putExtra("productId", "P1006"));
        // An amount above the withdrawable maximum both disables `btn_next` and fills the tip
        // text.
        type(out, R.id.edit_investMoney, "99999999");
        assertFalse(out.findViewById(R.id.btn_next).isEnabled());
        assertEquals("转出金额超出最大可转出金额", ((TextView) out.findViewById(R.id.txt_amountTip)).getText().toString());
    }
}
