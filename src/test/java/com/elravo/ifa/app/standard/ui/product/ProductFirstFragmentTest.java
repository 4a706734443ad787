/*
 * Exercises the products tab of the main screen and the two list screens it opens. openCategory
 * clicks a cell of the category grid and checks which activity was started, and the returned
 * intent is then passed to start to open that list. rows counts products without header and footer
 * views. loadMore presses the adapter's last view, which is the load-more footer. The paging test
 * copies seed products first so that each list holds more than one page.
 */
package com.elravo.ifa.app.standard.ui.product;

import static com.elravo.ifa.app.standard.ui.Index.FirstFragmentTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.HomeDisplayModel;
import com.elravo.ifa.app.standard.ui.MainActivity;

import org.junit.Test;

public class ProductFirstFragmentTest extends BackendTestBase {

    /**
     * position serves as both the child index and the item id; in these tests 0 is public funds, 1
     * is private products and 2 is cash management.
     */
    private static Intent openCategory(MainActivity main, int position, Class<?> expected) {
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.first_title);
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void productsTabShowsCategoriesAndOpensTheirLists() {
        login();
        MainActivity main = start(MainActivity.class, new Intent().putExtra("loginWayFlag", "normallogin"));
        // Index 1 is the products tab, and idle lets its data load before the grid is read.
        main.selectTab(1);
        idle();
        assertEquals(4, ((AdapterView<?>) main.findViewById(R.id.first_title)).getAdapter().getCount());
        assertTrue(shows(main.findViewById(R.id.first_title), "私募"));
        assertTrue(shows(main.findViewById(R.id.product_first_listview), "应收宝保理计划"));

        // 公募基金（分类1）→ 基金列表
        Intent fund = openCategory(main, 0, ProductFundListActivity.class);
        assertEquals("1", ((HomeDisplayModel) fund.getSerializableExtra("home_display")).getCategoryId());
        ProductFundListActivity funds = start(ProductFundListActivity.class, fund);
        assertTrue(shows(funds.findViewById(R.id.product_container), "稳健债券A"));

        // 私募产品 → 产品列表，按子分类分页
        ProductListActivity list = start(ProductListActivity.class, openCategory(main, 1, ProductListActivity.class));
        assertEquals("私募", ((TextView) list.findViewById(R.id.common_head_title)).getText().toString());
        assertTrue(shows(list.findViewById(R.id.product_indicator), "保理"));
        ListView all = (ListView) list.findViewById(R.id.pull_list);
        assertEquals(4, rows(all));
        // 搜索：带上本列表的统计标签
        click(list, R.id.common_head_right_image);
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals("prilist", search.getStringExtra("page"));
        assertEquals("search", search.getStringExtra("action"));
    }

    private static int rows(ListView list) {
        // When headers or footers are added, ListView reports a wrapping adapter that counts them
        // too, so they are subtracted; with one footer and 4 products the adapter count is 5 and
        // rows returns 4.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** 点列表底部的“查看更多” */
    private static void loadMore(ListView list) {
        // This builds a view for the last adapter position instead of reading a laid-out child, so
        // it does not depend on the footer being on screen.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("查看更多", ((TextView) footer).getText().toString());
        footer.performClick();
        idle();
    }

    @Test
    public void listsLoadTheNextPage() {
        server.copyProduct("P1006", 11); // 现金管理 12 只
        server.copyProduct("F0001", 10); // 公募基金 11 只
        login();
        MainActivity main = start(MainActivity.class, new Intent().putExtra("loginWayFlag", "normallogin"));
        main.selectTab(1);
        idle();
        ListView cash = (ListView) start(ProductListActivity.class, openCategory(main, 2, ProductListActivity.class)).findViewById(R.id.pull_list);
        // With 12 cash products the first page holds 10 and the second page the last 2, after
        // which the footer at the last position is hidden.
        assertEquals(10, rows(cash));
        loadMore(cash);
        assertEquals(12, rows(cash));
        assertEquals(View.GONE, cash.getAdapter().getView(cash.getAdapter().getCount() - 1, null, cash).getVisibility());

        ListView funds = (ListView) start(ProductFundListActivity.class, openCategory(main, 0, ProductFundListActivity.class)).findViewById(R.id.pull_list);
        // Funds use the same page size of 10, so 11 rows load as 10 and then 1.
        assertEquals(10, rows(funds));
        loadMore(funds);
        assertEquals(11, rows(funds));
    }
}
