/*
 * Covers the holding detail pages: a fixed holding's contract list and the PDF it opens, a paid
 * order's batch schedule, batch lists that change only on the main thread, and a market holding's
 * net-value list. `fixedDetail` and `contracts` reach the screens from the investment list. Most
 * tests first place a paid order on `server` so that the lists have rows.
 */
package com.elravo.ifa.app.standard.ui.invest;

import static com.elravo.ifa.app.standard.ui.invest.TradeRecordActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.ifa.app.standard.ui.invest_wm.MyInvestmentActivity;
import com.elravo.ifa.app.standard.ui.invest_wm.MyInvestmentActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProjectDetailTest extends BackendTestBase {

    /** 我的页签 → 理财 → 第 row 行的固收持仓 */
    private static ProjectDetailFixedActivity fixedDetail(int row) {
        // `row` indexes the investment list opened through `mineRow(2)`.
        return start(ProjectDetailFixedActivity.class,
                MyInvestmentActivityTest.clickRow(start(MyInvestmentActivity.class, MyInvestmentActivityTest.mineRow(2)), row));
    }

    private static ContractsActivity contracts() {
        ProjectDetailFixedActivity detail = fixedDetail(0); // 种子的固收持仓
        click(detail, R.id.common_head_right);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContractsActivity.class.getName(), next.getComponent().getClassName());
        return start(ContractsActivity.class, next);
    }

    @Test
    public void contractOfAnOrderIsDownloadedAndOpened() {
        signIn();
        // 持仓还没有认购订单：没有合同
        assertEquals(View.VISIBLE, contracts().findViewById(R.id.ll_contract_no).getVisibility());

        String orderId = placePaidOrder("P1001", 100000000);
        ContractsActivity contracts = contracts();
        ListView list = (ListView) contracts.findViewById(R.id.contract_list);
        // Clicks position 0 using a freshly built row view from the adapter.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(contracts).getNextStartedActivity();
        assertEquals(AssetManagementContractsActivity.class.getName(), next.getComponent().getClassName());
        // The contract page receives the paid order's id as `investId`.
        assertEquals(orderId, next.getStringExtra("investId"));

        AssetManagementContractsActivity contract = start(AssetManagementContractsActivity.class, next);
        assertEquals("稳盈一号固定收益计划", ((TextView) contract.findViewById(R.id.project_name)).getText().toString());
        click(contract, R.id.btn);
        Intent open = shadowOf(contract).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The download button starts an `ACTION_VIEW` intent whose data path ends in ".pdf".
        assertTrue(open.getData().getPath().endsWith(".pdf"));
    }

    @Test
    public void batchOfAPaidOrderShowsItsSchedule() {
        server.copyProduct("P1001", 1); // 另一只固收，免得本类的合同测试看到这笔订单
        signIn();
        String orderId = placePaidOrder("P1001-2", 100000000);
        ProjectDetailFixedActivity detail = fixedDetail(server.holdingsOf(PHONE).size() - 1); // 新的持仓排在理财列表最后（现金宝前）
        ListView batches = (ListView) detail.findViewById(R.id.list1);
        // One paid order gives exactly one batch row.
        assertEquals(1, batches.getAdapter().getCount());
        batches.performItemClick(batches.getAdapter().getView(0, null, batches), 0, 0);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(orderId, next.getStringExtra("batchId"));
        BatchDetailActivity batch = start(BatchDetailActivity.class, next);
        assertEquals("稳盈一号固定收益计划 2", ((TextView) batch.findViewById(R.id.project_name)).getText().toString());
        ListView attributes = (ListView) batch.findViewById(R.id.project_attribute);
        assertEquals("65,000.00元", ((ProjectAttribute) attributes.getAdapter().getItem(3)).getValue()); // 100 万 × 6.5% × 12 个月
        ListView plan = (ListView) batch.findViewById(R.id.batch_detail_list);
        assertEquals(5, plan.getAdapter().getCount()); // 起息、三次季度付息、到期还本付息
    }

    /** 批次详情的列表只在主线程上换数据：后台收到答复后、主线程处理前，列表数目不变 */
    @Test
    public void batchListsChangeOnlyOnTheMainThread() throws Exception {
        signIn();
        String orderId = placePaidOrder("P1003", 100000000);
        // `investId` is the account prefix joined to the product id, and `batchId` is the order
        // id.
        Intent in = new Intent().putExtra("investId", "A10001-P1003").putExtra("batchId", orderId);
        BatchDetailActivity batch;
        synchronized (server) { // 替身先不作答，等请求发出
            batch = Robolectric.buildActivity(BatchDetailActivity.class, in).setup().get();
            // This wait ends once the request is in flight, while replies are still held by the
            // lock on `server`.
            while (batch.pendingRequests == 0) {
                Thread.sleep(10);
            }
        }
        // This wait ends after the reply has been taken but before the main looper has run.
        while (batch.pendingRequests > 0) {
            Thread.sleep(10);
        }
        ListView plan = (ListView) batch.findViewById(R.id.batch_detail_list);
        // Before `idle`, the schedule list still has no rows.
        assertEquals(0, plan.getAdapter().getCount());
        idle();
        assertEquals(2, plan.getAdapter().getCount()); // 起息、到期还本付息
    }

    @Test
    public void marketDetailListsNetValues() {
        signIn();
        placePaidOrder("P1002", 100000000);
        // The market page is started directly with `assetType` "2" and matching ids rather than
        // through the list.
        ProjectDetailMarketActivity detail = start(ProjectDetailMarketActivity.class, new Intent().putExtra("investId", "A10001-P1002")
                .putExtra("assetType", "2").putExtra("productId", "P1002"));
        click(detail, R.id.rll_worth);
        NetValueListActivity values = start(NetValueListActivity.class, shadowOf(detail).getNextStartedActivity());
        ListView list = ((com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView) values.findViewById(R.id.worth_list)).getRefreshableView();
        // Header and footer views are subtracted, leaving four net-value rows.
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
