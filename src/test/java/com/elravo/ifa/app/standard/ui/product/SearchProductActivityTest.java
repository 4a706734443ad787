/*
 * Tests product search. Typing a keyword fills a result layout grouped by category, and an unknown
 * keyword shows the no-product view. The more link opens a second screen that lists the whole
 * category. Results are checked through the shared shows helper, and opened screens through the
 * intent the search screen started.
 */
package com.elravo.ifa.app.standard.ui.product;

import static com.elravo.ifa.app.standard.ui.Index.FirstFragmentTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;

import org.junit.Test;

public class SearchProductActivityTest extends BackendTestBase {

    @Test
    public void keywordShowsMatchingProductsByCategory() {
        login();
        SearchProductActivity search = start(SearchProductActivity.class, new Intent());
        // idle after typing lets the search request finish and the results render.
        type(search, R.id.search_productinput, "稳");
        idle();
        assertTrue(shows(search.findViewById(R.id.search_result_layout), "稳盈一号固定收益计划"));
        assertTrue(shows(search.findViewById(R.id.search_result_layout), "稳健债券A"));
        assertTrue(shows(search.findViewById(R.id.search_result_layout), "私募"));
        // 公募一组在前：基金打开基金页
        ListView funds = (ListView) search.findViewById(R.id.search_result_layout).findViewById(R.id.result_list);
        // findViewById returns the first result_list in the layout, which is the public group; its
        // row 0 is the fund, and it is opened by its fund code 000001 under the id extra.
        funds.performItemClick(funds.getAdapter().getView(0, null, funds), 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductPublicOfferingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("000001", open.getStringExtra("id"));
    }

    @Test
    public void unknownKeywordShowsNoProduct() {
        login();
        SearchProductActivity search = start(SearchProductActivity.class, new Intent());
        type(search, R.id.search_productinput, "不存在的产品");
        idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_product).getVisibility());
    }

    @Test
    public void moreShowsTheWholeCategory() {
        // The original plus 2 copies gives three matches; the third is left off the first screen,
        // which shows only part of the category.
        server.copyProduct("P1003", 2); // 应收宝保理计划 2、3
        login();
        SearchProductActivity search = start(SearchProductActivity.class, new Intent());
        type(search, R.id.search_productinput, "应收宝");
        idle();
        assertFalse(shows(search.findViewById(R.id.search_result_layout), "应收宝保理计划 3"));
        search.findViewById(R.id.search_more).performClick();
        Intent more = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchProductTwoActivity.class.getName(), more.getComponent().getClassName());
        // The more screen receives the typed keyword under SEARCH_KEY_WORD, and its list then
        // includes the third copy.
        assertEquals("应收宝", more.getStringExtra("SEARCH_KEY_WORD"));
        SearchProductTwoActivity two = start(SearchProductTwoActivity.class, more);
        assertTrue(shows(two.findViewById(R.id.product_result_list), "私募"));
        assertTrue(shows(two.findViewById(R.id.product_result_list), "应收宝保理计划 3"));
    }
}
