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

import org.junit.Test;

public class ProjectDetailTest extends BackendTestBase {

    private static ContractsActivity contracts() {
        ProjectDetailFixedActivity detail = start(ProjectDetailFixedActivity.class,
                new Intent().putExtra("investId", "A10001-P1001").putExtra("assetType", "1"));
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
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(contracts).getNextStartedActivity();
        assertEquals(AssetManagementContractsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("investId"));

        AssetManagementContractsActivity contract = start(AssetManagementContractsActivity.class, next);
        assertEquals("稳盈一号固定收益计划", ((TextView) contract.findViewById(R.id.project_name)).getText().toString());
        click(contract, R.id.btn);
        Intent open = shadowOf(contract).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith(".pdf"));
    }

    @Test
    public void marketDetailListsNetValues() {
        signIn();
        placePaidOrder("P1002", 100000000);
        ProjectDetailMarketActivity detail = start(ProjectDetailMarketActivity.class, new Intent().putExtra("investId", "A10001-P1002")
                .putExtra("assetType", "2").putExtra("productId", "P1002"));
        click(detail, R.id.rll_worth);
        NetValueListActivity values = start(NetValueListActivity.class, shadowOf(detail).getNextStartedActivity());
        ListView list = ((com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView) values.findViewById(R.id.worth_list)).getRefreshableView();
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
