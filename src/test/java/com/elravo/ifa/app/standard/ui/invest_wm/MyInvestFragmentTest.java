/*
 * Tests the invest tab of the main screen: the asset total and its hide toggle, a category row's
 * amount against the list it opens, the pending-order badge fed by the polling service, and
 * opening that tab from a push intent. Each test signs in and starts MainActivity with pageFlag
 * invest. Backend data carries over between tests in this class, as the note before the second
 * total shows.
 */
package com.elravo.ifa.app.standard.ui.invest_wm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeRecordActivity;

import com.elravo.ifa.app.standard.service.RotateService;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class MyInvestFragmentTest extends BackendTestBase {

    /**
     * Signs in and opens the main screen directly on the invest tab.
     */
    private MainActivity mineTab() {
        com.elravo.ifa.app.standard.ui.invest.TradeRecordActivityTest.signIn();
        return start(MainActivity.class, new Intent().putExtra("pageFlag", "invest"));
    }

    @Test
    public void showsAssetSumAndHidesAmounts() {
        MainActivity main = mineTab();
        TextView amounts = (TextView) main.findViewById(R.id.txt_invest_amounts);
        // 种子：固定收益持仓 100 万 + 现金宝余额 5 万
        assertEquals("1,050,000.00", amounts.getText().toString());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerview_invest);
        assertEquals(4, list.getAdapter().getItemCount());

        click(main, R.id.img_invest_eye);
        assertEquals("****", amounts.getText().toString());
        // A second tap must bring back the exact same formatted total, so the eye toggles between
        // only two states.
        click(main, R.id.img_invest_eye);
        assertEquals("1,050,000.00", amounts.getText().toString());
        assertRowEqualsItsList(main, 2);

        // 追加买入固收 100 万后（保理已被本类另一测试留了未付订单）：总额是持仓与现金各计一次，理财行仍等于它的列表
        placePaidOrder("P1001", 100000000);
        // A fresh MainActivity is started so the total is loaded again: 1,050,000 plus the
        // 1,000,000 just paid gives 2,050,000.00.
        main = start(MainActivity.class, new Intent().putExtra("pageFlag", "invest"));
        assertEquals("2,050,000.00", ((TextView) main.findViewById(R.id.txt_invest_amounts)).getText().toString());
        assertRowEqualsItsList(main, 2);
    }

    /** 我的页签第 row 行的金额等于它打开的存续列表里各持仓的持有金额之和 */
    private static void assertRowEqualsItsList(MainActivity main, int row) {
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.recyclerview_invest);
        // Measuring with zero specs and laying out at 480 by 2000 creates the view holders.
        // findViewHolderForAdapterPosition returns null for rows that have not been laid out.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        View item = rows.findViewHolderForAdapterPosition(row).itemView;
        String sum = ((TextView) item.findViewById(R.id.txt_account)).getText().toString();
        item.findViewById(R.id.ll_item).performClick();
        idle();
        MyInvestmentActivity list = start(MyInvestmentActivity.class, shadowOf(main).getNextStartedActivity());
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        BigDecimal total = BigDecimal.ZERO;
        // Only data rows between the header and footer views are summed. Each row view is built
        // from the adapter, so rows off screen still count.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            TextView value = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_user_invest_num);
            // Grouping commas are stripped before parsing, so 1,000,000.00 becomes 1000000.00.
            total = total.add(new BigDecimal(value.getText().toString().replace(",", "")));
        }
        // BigDecimal equality also compares scale, so the row text and the summed list must carry
        // the same number of decimals.
        assertEquals(new BigDecimal(sum.replace(",", "")), total);
    }

    @Test
    public void pendingOrderShowsBadgeAndOpensUnpaidTab() {
        MainActivity main = mineTab();
        rpc("order.place_order", "{\"productId\":\"P1003\",\"amount\":\"10000000\"}");
        // 应用在前台（RotateService 每 10 秒查一次待办笔数）
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 1, null);
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(proc));
        // Tasks and processes are set on the ActivityManager shadow before the service is built,
        // so any foreground check it makes already sees this app on top.
        ServiceController<RotateService> service = Robolectric.buildService(RotateService.class).create().startCommand(0, 1);
        idle();
        TextView badge = (TextView) main.findViewById(R.id.txt_red_point);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Exactly one unpaid order was placed in this test, so the badge must read 1.
        assertEquals("1", badge.getText().toString());

        click(main, R.id.txt_invest_record);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TradeRecordActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing tabindex extra fail instead of passing as 0.
        assertEquals(1, next.getIntExtra("tabindex", -1));
        service.destroy();
    }

    /** 推送带着 pageFlag 打开主界面（fromJpush）：首页碎片还没加上时也切到“我的”页签 */
    @Test
    public void pushOpensMineTab() {
        com.elravo.ifa.app.standard.ui.invest.TradeRecordActivityTest.signIn();
        MainActivity main = start(MainActivity.class, new Intent().putExtra("pageFlag", "invest").putExtra("fromJpush", true));
        // Index 2 is the tab that pageFlag invest is expected to select, even when started with
        // fromJpush.
        assertEquals(2, ((android.support.v4.app.FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
