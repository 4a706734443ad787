/*
 * Drives insurance purchases from product detail through policy confirm, invest confirm and
 * payment to the policy result screens. It uses helpers from PayFlowTestBase such as login,
 * startNext, lastOrder and payWith. confirmFromDetail logs in, opens the main screen and drains
 * the queued start requests, so that later startNext calls see only the detail screen's own
 * launches. The validation tests start PolicyConfirmActivity directly with a product_id extra and
 * check the address tip, the minimum amount and the first-payment share. Assertions compare
 * on-screen text with the server order fields that lastOrder returns.
 */
package com.elravo.ifa.app.standard.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.pay.InvestConfirmActivity;
import com.elravo.ifa.app.standard.ui.pay.PayFlowTestBase;
import com.elravo.ifa.app.standard.ui.pay.PayValidateActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailNewActivity;
import com.elravo.ifa.app.standard.ui.wheelview.WheelView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 从保险产品详情投保：投保确认 → 投资确认 → 支付 → 保单结果 */
public class PolicyConfirmActivityTest extends PayFlowTestBase {

    /** 登录后从产品详情点投保，到投保确认页 */
    private static PolicyConfirmActivity confirmFromDetail(String productId) {
        login();
        start(MainActivity.class, new Intent());
        // Without this drain, the next started activity would be the queued post-login screen and
        // not the policy page.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // 登录后排队的手势页
        }
        ProductDetailNewActivity detail = start(ProductDetailNewActivity.class, new Intent().putExtra("id", productId));
        click(detail, R.id.bottom_panel);
        // bottom_panel is the detail screen's action area. Clicking it for this product must lead
        // to PolicyConfirmActivity, which startNext opens from the recorded Intent.
        return startNext(detail, PolicyConfirmActivity.class);
    }

    /**
     * Casts the view to TextView, so id must point at a TextView or the cast throws
     * ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void insuranceIsOrderedInYuanPaidAndConfirmed() {
        PolicyConfirmActivity confirm = confirmFromDetail("P1004");
        // P1004 is priced in yuan, so the 20000 typed next means 20000 yuan. The order amount
        // check of 20000.0 confirms this.
        assertEquals("元", text(confirm, R.id.txt_unit));
        type(confirm, R.id.edit_investMoney, "20000");
        click(confirm, R.id.btn_next);
        InvestConfirmActivity invest = startNext(confirm, InvestConfirmActivity.class);
        // The server order already exists once the invest confirm screen opens, so its amount can
        // be checked before payment.
        assertEquals(20000.0, lastOrder().get("amount").getAsDouble(), 0.001);
        click(invest, R.id.ll_checkAgreement);
        click(invest, R.id.btn_next);
        PayValidateActivity pay = startNext(invest, PayValidateActivity.class);
        payWith(pay, TRADE_PASSWORD);
        // 保单结果页（J29）：首次投保，确认保单（order.visit_policy）后看交易明细
        PolicyPayResultActivity result = startNext(pay, PolicyPayResultActivity.class);
        // The policy number on the result is BD followed by the orderId; for example, order 123
        // would show 保单号：BD123.
        String contno = "BD" + lastOrder().get("orderId").getAsString();
        assertEquals("保单号：" + contno, text(result, R.id.txt_policyId));
        assertEquals("paid", lastOrder().get("state").getAsString());
        click(result, R.id.btn_next);
        // Pressing next on the result first records the visit on the server, so visited reads "1"
        // before the dialog is answered.
        assertEquals("1", lastOrder().get("visited").getAsString());
        // Confirming the latest dialog is the step that leads on to the trade detail screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_confirm_view).performClick();
        startNext(result, TradeDetailActivity.class);
    }

    /** 首次投保、需填地址的产品：改选投保地区、填地址后下单支付，到二类保险的结果页 */
    @Test
    public void insuranceWithAddressIsOrderedPaidAndShown() {
        PolicyConfirmActivity confirm = confirmFromDetail("P1007");
        // Checks P1007's default area before the picker changes it, so the later text proves the
        // change.
        assertEquals("北京市 北京市", text(confirm, R.id.txt_area));
        click(confirm, R.id.txt_area);
        // provincePicker is read straight from the activity field to reach its popup content view.
        View picker = confirm.provincePicker.getContentView();
        ((WheelView) picker.findViewById(R.id.options1)).setCurrentItem(1);
        picker.findViewById(R.id.btn_confirm).performClick();
        // idle runs the posted UI work so that the area label is updated before it is read.
        idle();
        assertEquals("投保地区为上海市 上海市", text(confirm, R.id.txt_area));
        type(confirm, R.id.edit_address, "上海市浦东新区示例路2号3楼");
        type(confirm, R.id.edit_investMoney, "20000");
        click(confirm, R.id.btn_next);
        InvestConfirmActivity invest = startNext(confirm, InvestConfirmActivity.class);
        JsonObject order = lastOrder();
        // Joins province code, city code and address with slashes so that all three server fields
        // are compared in one assertion.
        assertEquals("310000/310100/上海市浦东新区示例路2号3楼", order.get("provinceCode").getAsString() + "/"
                + order.get("cityCode").getAsString() + "/" + order.get("address").getAsString());
        click(invest, R.id.ll_checkAgreement);
        click(invest, R.id.btn_next);
        PayValidateActivity pay = startNext(invest, PayValidateActivity.class);
        payWith(pay, TRADE_PASSWORD);
        PolicyPayResultTaiKangActivity result = startNext(pay, PolicyPayResultTaiKangActivity.class);
        assertEquals("保单号：BD" + order.get("orderId").getAsString(), text(result, R.id.tv_code));
        // The amount is shown with a thousands separator and two decimals: 20000 becomes
        // 20,000.00元.
        assertEquals("20,000.00元", text(result, R.id.tv_amount));
        assertEquals("paid", lastOrder().get("state").getAsString());
        click(result, R.id.btn_next);
        // The trade detail screen must be opened with the same transactionId that the server
        // stored on the order.
        assertEquals(order.get("transactionId").getAsString(),
                startNext(result, TradeDetailActivity.class).getIntent().getStringExtra("transactionId"));
    }

    @Test
    public void tooShortAddressShowsTip() {
        login();
        PolicyConfirmActivity confirm = start(PolicyConfirmActivity.class, new Intent().putExtra("product_id", "P1007"));
        type(confirm, R.id.edit_address, "上海市浦东新区示例路2号3楼");
        // A full-length address hides the tip first, so the later VISIBLE check proves that the
        // shorter text turned it on.
        assertEquals(View.GONE, confirm.findViewById(R.id.txt_addressTip).getVisibility());
        // 地址不足 12 字
        type(confirm, R.id.edit_address, "上海市浦东新区");
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.txt_addressTip).getVisibility());
    }

    @Test
    public void amountBelowMinimumIsRefused() {
        login();
        PolicyConfirmActivity confirm = start(PolicyConfirmActivity.class, new Intent().putExtra("product_id", "P1004"));
        type(confirm, R.id.edit_investMoney, "5000");
        click(confirm, R.id.btn_next);
        // 5000 is below P1004's minimum of 10000, so the tip names the minimum and
        // InvestConfirmActivity is never started.
        assertEquals("低于起投金额10000元", text(confirm, R.id.txt_amountTip));
        assertNotStarted(confirm, InvestConfirmActivity.class);
    }

    /** 分类 3、首期缴款 50% 的产品：输入 20 万，合计只付首期 10 万 */
    @Test
    public void firstPaymentShareIsTheAmountToPay() {
        // Product data on the test server is shared, so firstPayment is restored to 100 in finally
        // even when an assertion fails.
        server.setProduct("P1003", "firstPayment", "50");
        try {
            login();
            PolicyConfirmActivity confirm = start(PolicyConfirmActivity.class, new Intent().putExtra("product_id", "P1003"));
            type(confirm, R.id.edit_investMoney, "20");
            // Input 20 with a 50% first payment gives a total of 100,000.00, formatted with
            // separators and two decimals.
            assertEquals("100,000.00", text(confirm, R.id.pay_money_all));
        } finally {
            server.setProduct("P1003", "firstPayment", "100");
        }
    }
}
