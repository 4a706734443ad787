/*
 * Covers the public fund detail page and the screens reached from it: profile, notices,
 * performance, share, the per-ten-thousand rates, a single notice and the fund manager. fund signs
 * in through the home screen and opens fund F0001. open clicks a control and starts the activity
 * that the click launched for the given class, so each sub-screen is built from the intent the
 * fund page actually sent. Separate tests build the notice and share screens directly from a
 * fund_code extra, to check the error view for an unreadable notice list and that share tabs keep
 * their code after recreation. The last test opens the profile page with an almost empty base
 * model.
 */
package com.elravo.ifa.app.standard.ui.product;

import static com.elravo.ifa.app.standard.ui.Index.FirstFragmentTest.shows;
import static com.elravo.ifa.app.standard.ui.Index.FirstFragmentTest.home;
import static com.elravo.ifa.app.standard.ui.product.ProductDetailNewActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.FundBaseInfoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class ProductPublicOfferingActivityTest extends BackendTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 登录后经首页进入：首页取回客户信息和状态，购买前的检查用它们 */
    private static ProductPublicOfferingActivity fund() {
        home();
        // The page is keyed by the id extra; here it is F0001, the product whose fund code shows
        // up as 000001 on the confirm screen.
        return start(ProductPublicOfferingActivity.class, new Intent().putExtra("id", "F0001"));
    }

    /** 在基金页点一处，打开它启动的页面 */
    private static <T extends Activity> T open(ProductPublicOfferingActivity fund, int id, Class<T> cls) {
        click(fund, id);
        // next is given the class that the click should have launched, and the intent it returns
        // is used to build that activity.
        return start(cls, next(fund, cls));
    }

    @Test
    public void fundDetailShowsTheStandInFund() {
        ProductPublicOfferingActivity fund = fund();
        assertEquals("稳健债券A", text(fund, R.id.common_head_title));
        assertEquals("1.0520", text(fund, R.id.fund_net_assert_value));
        assertEquals("1000.00", text(fund, R.id.fund_buy_need_number));
        assertEquals("0.60%", text(fund, R.id.fund_buy_rates));
        // With one fund in the category the rank reads 1/1. The return shown next, +0.29%, comes
        // from (1.0520 - 1.0490) / 1.0490, which is about 0.00286, rounded to two decimals.
        assertEquals("同类季排名:1/1", text(fund, R.id.fund_rank));
        // 收益走势：近一月净值 1.0490 → 1.0520
        assertEquals("+0.29%", text(fund, R.id.txt_areaValue));
        // 立即购买：客户风险等级不低于基金的，直接到确认订单
        click(fund, R.id.offering_go_buy);
        // Buying goes straight to the confirm-order screen, and that intent carries the fund code
        // rather than the product id.
        assertEquals("000001", next(fund, com.elravo.ifa.app.standard.ui.pay.pay_public.PublicConfirmActivity.class).getStringExtra("fundCode"));
    }

    @Test
    public void subScreensShowTheFundsData() {
        ProductPublicOfferingActivity fund = fund();
        FundBaseInfoActivity info = open(fund, R.id.fund_go_profile, FundBaseInfoActivity.class);
        assertEquals("示例基金管理有限公司", text(info, R.id.fund_manger_user));
        // The manager name is compared after trim, so whitespace around the text in that view does
        // not matter.
        assertEquals("王稳健", text(info, R.id.fund_manger_name).trim());
        FundNoticeActivity notices = open(fund, R.id.fund_go_notice, FundNoticeActivity.class);
        assertTrue(shows(notices.findViewById(R.id.notice_list), "稳健债券A分红公告"));
        FundPerformanceActivity performance = open(fund, R.id.fund_rank_layout, FundPerformanceActivity.class);
        assertTrue(shows(performance.findViewById(R.id.performance_list), "近一月"));
        FundShareActivity share = open(fund, R.id.fund_go_share, FundShareActivity.class);
        assertTrue(shows(share.getWindow().getDecorView(), "每10份派0.10元"));
        // 货币类（fundCategory 2）看万份收益
        FundMillionRateActivity rates = open(fund, R.id.fund_go_other, FundMillionRateActivity.class);
        assertTrue(shows(rates.findViewById(R.id.fund_rate_list), "2024-03-29"));

        ListView list = (ListView) fund.findViewById(R.id.fund_announcement_list);
        // Clicking the first announcement on the fund page itself opens the notice detail, which
        // shows that notice's body text.
        list.performItemClick(list.getChildAt(0), 0, 0);
        FundNoticeDetailActivity notice = start(FundNoticeDetailActivity.class, next(fund, FundNoticeDetailActivity.class));
        assertTrue(shows(notice.getWindow().getDecorView(), "本基金每10份派发现金红利0.10元。"));

        ((ViewPager) fund.findViewById(R.id.product_manager_viewpager)).getChildAt(0).performClick();
        // Clicking the first page of the manager pager opens the manager screen, which lists that
        // manager's products, including this fund.
        FundMangersActivity manager = start(FundMangersActivity.class, next(fund, FundMangersActivity.class));
        assertEquals("王稳健", text(manager, R.id.manager_name));
        assertTrue(shows(manager.findViewById(R.id.manager_product_list), "稳健债券A"));
    }

    @Test
    public void unreadableNoticeListShowsTheRetryView() {
        // The copy made here is addressed as F0001-2 and as fund code 000001-2, and its notices
        // are set empty.
        server.copyProduct("F0001", 1);
        server.setProduct("F0001-2", "fundCategory", "1"); // 另一类，免得本类的同类排名变成 1/2
        server.setProduct("F0001-2", "fundNotices", "");
        FundNoticeActivity notices = start(FundNoticeActivity.class, new Intent().putExtra("fund_code", "000001-2"));
        // When the notice list can't be read, the error view is left visible so the user can
        // retry.
        assertEquals(View.VISIBLE, notices.findViewById(R.id.fund_notice_network_error).getVisibility());
    }

    @Test
    public void recreatedShareTabsKeepTheirFundCode() {
        // A controller is kept so the same activity can be recreated; setup takes it through
        // create, start and resume.
        ActivityController<FundShareActivity> controller = Robolectric.buildActivity(FundShareActivity.class,
                new Intent().putExtra("fund_code", "000001")).setup();
        idle();
        controller.recreate();
        idle();
        // After recreate, the fragment manager restores the tabs, so there must still be exactly
        // 2; a higher count would mean tabs were added again on top of the restored ones.
        assertEquals(2, controller.get().getSupportFragmentManager().getFragments().size());
        for (Fragment tab : controller.get().getSupportFragmentManager().getFragments()) {
            // fundCode is read by reflection from each tab, and every restored tab must still hold
            // the code from the intent.
            assertEquals("000001", ReflectionHelpers.getField(tab, "fundCode"));
        }
    }

    @Test
    public void profileWithoutInvestTextsStillOpens() {
        signIn();
        // Only the fund name is set on the model and every other field keeps its default; this is
        // the case the profile page must tolerate.
        FundBaseInfoModel base = new FundBaseInfoModel();
        base.setFundName("稳健债券A");
        FundBaseInfoActivity info = start(FundBaseInfoActivity.class,
                new Intent().putExtra("fund_code", "000001").putExtra("fund_baseinfor", base));
        assertEquals("稳健债券A", text(info, R.id.fund_name));
    }
}
