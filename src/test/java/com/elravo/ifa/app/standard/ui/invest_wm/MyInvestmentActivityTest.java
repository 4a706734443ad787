/*
 * Tests the holding screens reached from the invest tab. Category rows open holding lists, holding
 * rows open private, cash and policy details, and the history screen is reached from the list's
 * title button. Further tests cover the transaction list paging that retries failed pages and
 * transaction fragments that keep their rows across recreation. mineRow and clickRow are public
 * helpers used by other classes; both work through the real UI and return the next started intent
 * for the caller to start.
 */
package com.elravo.ifa.app.standard.ui.invest_wm;

import static com.elravo.ifa.app.standard.ui.invest.TradeRecordActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.Index.FirstFragmentTest;
import com.elravo.ifa.app.standard.model.ProductCategoryModel;
import com.elravo.ifa.app.standard.ui.invest.CashPurseDetailsActivity;
import com.elravo.ifa.app.standard.ui.invest.StockAssetActivity;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail.InvestProjectDetailActivity;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail.InvestTabFragment;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail.InvestTransactionDetailListFragment;
import com.elravo.ifa.app.standard.ui.policy.ProjectPolicyTaiKangActivity;
import com.elravo.ifa.app.standard.ui.view.HeaderAndFooterRecyclerViewAdapter;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

// 各测试共用本类的替身：寿险退保后理财的历史投资不再为空，故按名称顺序在现金宝之后跑
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MyInvestmentActivityTest extends BackendTestBase {

    /** 我的页签上点第 row 行资产类别，返回启动的页面 */
    public static Intent mineRow(int row) {
        return mineRow(row, null);
    }

    /** 同上；fundYuan 不为空时先申购这么多公募基金 */
    public static Intent mineRow(int row, String fundYuan) {
        signIn();
        // A null fundYuan skips the purchase, and the one-argument overload always passes null.
        if (fundYuan != null) {
            com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public.PublicInvestmentListActivityTest.buyFund(fundYuan);
        }
        MainActivity main = start(MainActivity.class, new Intent().putExtra("pageFlag", "invest"));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerview_invest);
        // The forced layout at 480 by 2000 makes the row's view holder exist. Without it,
        // findViewHolderForAdapterPosition returns null and the click throws.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ll_item).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    public static Intent clickRow(Activity a, int row) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
        // row counts data rows only. With one header view, row 0 is adapter position 1 and row 1
        // is position 2.
        int pos = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** 列表滑到底并停下：交给列表的滚动监听 */
    @SuppressWarnings("unchecked")
    static void scrollToEnd(RecyclerView list) throws Exception {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // The list's private scroll listener list is read by reflection. Each listener is then
        // called directly, first with a zero scroll and then with the idle state.
        java.lang.reflect.Field f = RecyclerView.class.getDeclaredField("mScrollListeners");
        f.setAccessible(true);
        for (RecyclerView.OnScrollListener l : (List<RecyclerView.OnScrollListener>) f.get(list)) {
            l.onScrolled(list, 0, 0);
            l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        }
        idle();
    }

    static int rows(RecyclerView list) {
        // Counts only the wrapped inner adapter's items, so header and footer views added by
        // HeaderAndFooterRecyclerViewAdapter are not included.
        return ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getInnerAdapter().getItemCount();
    }

    // 以 transaction 开头的测试排在最后，多下的固收订单不影响前面的测试；本测试要恰好 21 笔交易，排在下一个之前
    @Test
    public void transactionPagesThatFailAreAskedAgain() throws Exception {
        signIn();
        // 21 paid orders give pages of 10, 10 and 1. The first screen shows 10, and the later page
        // loads must bring the count to 20 and then 21.
        for (int i = 0; i < 21; i++) {
            placePaidOrder("P1001", 100000000);
        }
        InvestProjectDetailActivity detail = start(InvestProjectDetailActivity.class, new Intent().putExtra("investId", "A10001-P1001"));
        RecyclerView trades = (RecyclerView) detail.findViewById(R.id.fl_history_info).findViewById(R.id.recyclerview);
        assertEquals(10, rows(trades));

        // 第二页连不上后台（连接被拒），再滑到底重取第二页
        String url = AppConfig.apiBaseUrl;
        AppConfig.apiBaseUrl = "http://127.0.0.1:1";
        scrollToEnd(trades);
        // The URL is restored right after the failing scroll so the retry on the next scroll
        // reaches the backend. Reaching 20 rows then shows that page two was fetched again rather
        // than skipped.
        AppConfig.apiBaseUrl = url;
        scrollToEnd(trades);
        assertEquals(20, rows(trades));

        // 第三页后台报错（会话换成了不持有该资产的客户），换回后再滑到底重取第三页
        rpc("user.unified_login", "{\"account\":\"13800251002\",\"password\":\"" + PASSWORD + "\"}");
        scrollToEnd(trades);
        // Logging back in as PHONE before the last scroll restores access to the asset. Reaching
        // 21 rows shows that page three was asked for again.
        rpc("user.unified_login", "{\"account\":\"" + PHONE + "\",\"password\":\"" + PASSWORD + "\"}");
        scrollToEnd(trades);
        assertEquals(21, rows(trades));
    }

    @Test
    public void transactionsKeepTheirAssetWhenTheListIsRecreated() {
        assertRowsKeptAfterRecreate(new InvestTransactionDetailListFragment("A10001-P1001"));
    }

    @Test
    public void transactionTabKeepsItsAssetWhenTheDetailTabsAreRecreated() {
        assertRowsKeptAfterRecreate(new InvestTabFragment("A10001-P1001", "P1001", false));
    }

    /** 已付一笔固收订单，交易明细由 fragment 显示；系统重建后仍显示同样多的交易 */
    private static void assertRowsKeptAfterRecreate(Fragment fragment) {
        signIn();
        placePaidOrder("P1001", 100000000);
        // A bare FragmentActivity hosts the fragment, so after recreate only the fragment's own
        // state can carry the asset id.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();
        int shown = rows((RecyclerView) controller.get().findViewById(R.id.recyclerview));
        // Requiring more than zero rows keeps the later comparison from passing as 0 equals 0.
        assertTrue(shown > 0);
        // recreate destroys the activity and its fragments and rebuilds them, as a configuration
        // change would.
        controller.recreate();
        idle();
        assertEquals(shown, rows((RecyclerView) controller.get().findViewById(R.id.recyclerview)));
    }

    @Test
    public void privateHoldingOpensItsDetail() {
        Intent next = mineRow(1);
        assertEquals(MyInvestmentActivity.class.getName(), next.getComponent().getClassName());
        MyInvestmentActivity list = start(MyInvestmentActivity.class, next);
        next = clickRow(list, 0);
        assertEquals(InvestProjectDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A10001-P1001", next.getStringExtra("investId"));
        InvestProjectDetailActivity detail = start(InvestProjectDetailActivity.class, next);
        assertEquals("稳盈一号固定收益计划", ((TextView) detail.findViewById(R.id.common_head_title)).getText().toString());
    }

    @Test
    public void cashRowOpensCashPurseAndEmptyHistoryOffersProducts() {
        MyInvestmentActivity list = start(MyInvestmentActivity.class, mineRow(2));
        Intent next = clickRow(list, 1); // 私募产品的持仓在前
        assertEquals(CashPurseDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P1006", next.getStringExtra("productId"));

        click(list, R.id.common_head_right);
        MyInvestmentHistoryActivity history = start(MyInvestmentHistoryActivity.class, shadowOf(list).getNextStartedActivity());
        // 没有已结束的投资：列表换成去看产品的提示
        assertEquals(View.VISIBLE, history.findViewById(R.id.go_product_list_layout).getVisibility());
        // The list itself is hidden, so the prompt is the only thing shown.
        assertEquals(View.GONE, history.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void lifePolicyOpensItsDetailFromListAndHistory() {
        signIn();
        String orderId = placePaidOrder("P1007", 1000000);
        MyInvestmentActivity list = start(MyInvestmentActivity.class, mineRow(2));
        Intent next = clickRow(list, 1); // 种子的固收持仓在前
        assertEquals(ProjectPolicyTaiKangActivity.class.getName(), next.getComponent().getClassName());
        ProjectPolicyTaiKangActivity detail = start(ProjectPolicyTaiKangActivity.class, next);
        assertEquals("康宁终身寿险", ((TextView) detail.findViewById(R.id.common_head_title)).getText().toString());
        assertTrue(FirstFragmentTest.shows(detail.findViewById(R.id.fl_invest_info), "10,000.00"));

        // 全部退保后只在历史投资里
        rpc("order.refund_policy", "{\"orderId\":\"" + orderId + "\",\"payPassword\":\"" + TRADE_PASSWORD + "\",\"amount\":\"10000\"}");
        click(list, R.id.common_head_right);
        // History is opened from the same holdings list after the refund, and its first row is
        // expected to be the refunded policy.
        next = clickRow(start(MyInvestmentHistoryActivity.class, shadowOf(list).getNextStartedActivity()), 0);
        assertEquals(ProjectPolicyTaiKangActivity.class.getName(), next.getComponent().getClassName());
        // Matching investId with the detail opened from the live list ties both routes to the same
        // holding.
        assertEquals(next.getStringExtra("investId"), detail.getIntent().getStringExtra("investId"));
    }

    /** 持有现金宝的客户看存量资产（全部）：首行是现金宝，点开进现金宝详情 */
    @Test
    public void stockAssetsListTheCashPurseFirst() {
        signIn();
        ProductCategoryModel all = new ProductCategoryModel();
        all.categoryName = "全部";
        all.categoryId = "0";
        // The category object is passed as the intent extra, and row 0 of that list must be the
        // cash purse product P1006.
        Intent next = clickRow(start(StockAssetActivity.class, new Intent().putExtra("category", all)), 0);
        assertEquals(CashPurseDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P1006", next.getStringExtra("productId"));
    }
}
