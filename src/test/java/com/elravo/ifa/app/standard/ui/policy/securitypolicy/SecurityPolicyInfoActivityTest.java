/*
 * Tests the accident-insurance purchase that starts from an H5 product page. A JS-bridge message
 * makes the web screen open the policy info screen, then come auto-renewal, the health notice,
 * payment and the policy result. info() handles login and the bridge step and presses next, so
 * each test carries on from the renewal screen. One test pays and checks the order fields stored
 * on the server. The other answers yes to a health question and checks that the purchase is
 * refused without creating an order.
 */
package com.elravo.ifa.app.standard.ui.policy.securitypolicy;

import static com.elravo.ifa.app.standard.ui.Index.FirstFragmentTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.pay.PayFlowTestBase;
import com.elravo.ifa.app.standard.ui.pay.PayResultSecurityActivity;
import com.elravo.ifa.app.standard.ui.pay.PayValidateActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailWebActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 意外险（H5 详情页"bzx"）：投保信息 → 自动续保 → 健康告知 → 支付 → 保单结果 */
public class SecurityPolicyInfoActivityTest extends PayFlowTestBase {

    /** 登录后在产品 H5 页点投保：桥接消息 nativeNext 打开投保信息页 */
    private static SecurityPolicyInfoActivity info() {
        login();
        start(MainActivity.class, new Intent());
        // Without this drain, startNext would pick up the queued post-login screen and not the
        // info page.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // 登录后排队的手势页
        }
        ProductDetailWebActivity web = start(ProductDetailWebActivity.class,
                new Intent().putExtra("productweburl", server.baseUrl() + "/h5/product_P1005.html"));
        WebView view = (WebView) web.findViewById(R.id.webview_left);
        // The bridge payload names the page and product. JSONObject.quote turns it into a JSON
        // string, so it nests as the data field of the message.
        String data = "{\"webviewname\":\"bzx\",\"productId\":\"P1005\"}";
        // Delivers the message as a page navigation would, through the WebViewClient's
        // shouldOverrideUrlLoading. The URL carries the URL-encoded message, and handlerName
        // nativeNext selects the native handler.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "noah://__WVJB_QUEUE_MESSAGE__?message="
                + Uri.encode("{\"handlerName\":\"nativeNext\",\"callbackId\":\"cb1\",\"data\":" + JSONObject.quote(data) + "}"));
        // idle lets the handler's posted work run, so the info screen's start is recorded before
        // startNext reads it.
        idle();
        SecurityPolicyInfoActivity info = startNext(web, SecurityPolicyInfoActivity.class);
        assertTrue(info.findViewById(R.id.scroll_main).isShown());
        assertEquals("张三", ((TextView) info.findViewById(R.id.txt_name)).getText().toString());
        assertTrue(info.findViewById(R.id.btn_next).isEnabled()); // 本人投保，无需填写受保人
        click(info, R.id.btn_next);
        return info;
    }

    @Test
    public void policyIsOrderedWithRenewalCardAndHealthNoticeThenPaid() {
        AutomaticRenewActivity renew = startNext(info(), AutomaticRenewActivity.class);
        assertEquals("示例银行", ((TextView) renew.findViewById(R.id.bank_name)).getText().toString());
        assertTrue(renew.findViewById(R.id.btn).isEnabled());
        // Accepting renewal keeps the bank card, which later appears as bankNum on the order.
        click(renew, R.id.btn);
        HealthNotificationActivity health = startNext(renew, HealthNotificationActivity.class);
        click(health, R.id.notifition_next_btn);
        PayValidateActivity pay = startNext(health, PayValidateActivity.class);
        // The order exists on the server once the payment screen opens, so its stored fields are
        // checked before paying.
        JsonObject order = lastOrder();
        assertEquals(100.0, order.get("amount").getAsDouble(), 0.001);
        assertEquals("00", order.get("relation").getAsString());
        assertEquals("6222000011112222", order.get("bankNum").getAsString());
        assertEquals("H1:0", order.get("notice").getAsString());
        payWith(pay, TRADE_PASSWORD);
        PayResultSecurityActivity result = startNext(pay, PayResultSecurityActivity.class);
        assertEquals("paid", lastOrder().get("state").getAsString());
        assertEquals("保单号：BD" + order.get("orderId").getAsString(),
                ((TextView) result.findViewById(R.id.txt_policyId)).getText().toString());
    }

    @Test
    public void insuredNotInGoodHealthCannotBuy() {
        // The order count taken before the flow lets the final assertion prove that no order was
        // created.
        int before = server.ordersOf(PHONE).size();
        AutomaticRenewActivity renew = startNext(info(), AutomaticRenewActivity.class);
        click(renew, R.id.cancel); // 不续保
        HealthNotificationActivity health = startNext(renew, HealthNotificationActivity.class);
        ((ListView) health.findViewById(R.id.notifition_question_listview)).getChildAt(0).findViewById(R.id.rb_yes).performClick();
        click(health, R.id.notifition_next_btn);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "被保人未达到健康要求，暂时无法购买此产品"));
        assertNotStarted(health, PayValidateActivity.class);
        assertEquals(before, server.ordersOf(PHONE).size());
    }
}
