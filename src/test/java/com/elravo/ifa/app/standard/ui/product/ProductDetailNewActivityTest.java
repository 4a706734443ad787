/*
 * Exercises the product detail screen for a signed-in client. It covers the values shown for a
 * product and what the bottom button does in each state: buy, risk warning first, existing unpaid
 * order, reservation and sale reminder. It also covers sharing and document download. Tests that
 * need a variant copy a seeded product with copyProduct, address the copy with a -2 suffix, and
 * change one field with setProduct before opening it. Screen starts are read through next or
 * getNextStartedActivity, and server effects through rpc and userOf.
 */
package com.elravo.ifa.app.standard.ui.product;

import static com.elravo.ifa.app.standard.ui.Index.FirstFragmentTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.pay.OrderConfirmActivity;
import com.elravo.ifa.app.standard.ui.reserve.MyReserveActivity;
import com.elravo.ifa.app.standard.ui.share.ShareDialog;
import com.elravo.king.framework.widget.RiskWarningDialog;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductDetailNewActivityTest extends BackendTestBase {

    /** 登录种子客户，并取走登录后打开的手势设置页 */
    static void signIn() {
        login();
        // Keeps taking start requests, idling after each one, until none remain. Later start
        // checks then see only launches caused by the test.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            idle();
        }
    }

    static ProductDetailNewActivity detail(String id) {
        signIn();
        // The product id goes in the id extra, the same extra used when other tests open this
        // screen.
        return start(ProductDetailNewActivity.class, new Intent().putExtra("id", id));
    }

    @Test
    public void detailShowsTheStandInProduct() {
        ProductDetailNewActivity detail = detail("P1001");
        assertEquals("立即购买", ((TextView) detail.findViewById(R.id.btn)).getText().toString());
        assertTrue(shows(detail.findViewById(R.id.onproduct_information), "按季付息"));
        assertTrue(shows(detail.getWindow().getDecorView(), "产品合同"));
        assertTrue(shows(detail.getWindow().getDecorView(), "剩余额度 8000万元"));
        // 关键数字：收益率模板
        assertEquals("6.50", ((TextView) detail.findViewById(R.id.first_product_first_centerbefore)).getText().toString());
        assertEquals("12个月", ((TextView) detail.findViewById(R.id.first_product_second_centerbefore)).getText().toString());
    }

    @Test
    public void buyOpensTheOrderScreen() {
        ProductDetailNewActivity detail = detail("P1001");
        click(detail, R.id.bottom_panel);
        // The OrderConfirmActivity Intent must carry the same product_id as the detail screen.
        assertEquals("P1001", next(detail, OrderConfirmActivity.class).getStringExtra("product_id"));
    }

    @Test
    public void productRiskAboveTheClientsLevelIsConfirmedFirst() {
        ProductDetailNewActivity detail = detail("P1002"); // 中高风险，客户为平衡型
        click(detail, R.id.bottom_panel);
        // The first click starts nothing; only confirming the RiskWarningDialog leads to the order
        // screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof RiskWarningDialog);
        warning.findViewById(R.id.common_confirm_dialog_ok_btn).performClick(); // 确认购买
        idle();
        assertEquals("P1002", next(detail, OrderConfirmActivity.class).getStringExtra("product_id"));
    }

    @Test
    public void unpaidOrderIsShownInsteadOfANewOne() {
        signIn();
        // Places an order by rpc and leaves it unpaid, so that the detail screen finds it on the
        // next click.
        String orderId = rpc("order.place_order", "{\"productId\":\"P1003\",\"amount\":\"10000000\"}").getAsJsonObject().get("orderId").getAsString();
        ProductDetailNewActivity detail = start(ProductDetailNewActivity.class, new Intent().putExtra("id", "P1003"));
        click(detail, R.id.bottom_panel);
        Dialog unpaid = ShadowDialog.getLatestDialog();
        assertTrue(shows(unpaid.getWindow().getDecorView(), "尚未支付"));
        unpaid.findViewById(R.id.common_confirm_dialog_cancel_btn).performClick(); // 查看订单
        idle();
        // TradeDetailActivity receives the existing unpaid orderId as transactionId, so no new
        // order is made.
        assertEquals(orderId, next(detail, TradeDetailActivity.class).getStringExtra("transactionId"));
    }

    @Test
    public void reserveAndShareButtons() {
        server.copyProduct("P1001", 1);
        // superBooking "1" turns the button into 立即预约, which opens MyReserveActivity and not the
        // order screen.
        server.setProduct("P1001-2", "superBooking", "1");
        ProductDetailNewActivity detail = detail("P1001-2");
        assertEquals("立即预约", ((TextView) detail.findViewById(R.id.btn)).getText().toString());
        click(detail, R.id.bottom_panel);
        assertEquals("P1001-2", next(detail, MyReserveActivity.class).getStringExtra("product_id"));
        click(detail, R.id.common_head_share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void reminderIsSetForAProductNotYetOnSale() {
        server.copyProduct("P1003", 1);
        // onSale "0" turns the button into a sale reminder. Clicking it stores the product id in
        // the user's alarms on the server.
        server.setProduct("P1003-2", "onSale", "0");
        ProductDetailNewActivity detail = detail("P1003-2");
        assertEquals("开售提醒", ((TextView) detail.findViewById(R.id.btn)).getText().toString());
        click(detail, R.id.bottom_panel);
        assertEquals("P1003-2", server.userOf(PHONE).getAsJsonArray("alarms").get(0).getAsString());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已添加购买提醒"));
    }

    /** 产品合同 → 查阅资料：从后台下载后打开；后台没有的文件提示下载失败 */
    @Test
    public void documentIsDownloadedAndOpened() {
        ProductDetailNewActivity detail = detail("P1001");
        ViewGroup links = (ViewGroup) detail.findViewById(R.id.product_agreement);
        // The first child of product_agreement is the contract's link row.
        View link = links.getChildAt(0).findViewById(R.id.link_btn);
        assertEquals("产品合同", ((TextView) link.findViewById(R.id.link_text)).getText().toString());
        link.performClick();
        Intent open = next(detail, AccessDataActivity.class);
        assertEquals("产品合同", open.getStringExtra("data_name"));
        AccessDataActivity data = start(AccessDataActivity.class, open);
        click(data, R.id.data_down);
        // The download ends in an ACTION_VIEW Intent whose path must be a non-empty local file.
        // After that the button reads as already downloaded.
        Intent view = shadowOf(data).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(new File(view.getData().getPath()).length() > 0);
        assertEquals("打开文件(已经下载)", ((TextView) data.findViewById(R.id.data_down)).getText().toString());

        // A data_url that the server lacks starts nothing and shows the download-failed toast.
        AccessDataActivity missing = start(AccessDataActivity.class, new Intent()
                .putExtra("data_url", server.baseUrl() + "/files/none.pdf").putExtra("data_name", "说明"));
        click(missing, R.id.data_down);
        assertNull(shadowOf(missing).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast("下载失败，请重试！"));
    }
}
