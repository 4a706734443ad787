package com.elravo.ifa.app.standard.ui.product;

import static com.elravo.ifa.app.standard.ui.product.ProductDetailNewActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProductDetailWebActivityTest extends BackendTestBase {

    private static WebView webView(ProductDetailWebActivity web) {
        // The product page renders into webview_left, and every helper and assertion reads that
        // view's shadow.
        return (WebView) web.findViewById(R.id.webview_left);
    }

    private static ProductDetailWebActivity page(String productId) {
        signIn();
        String url = server.baseUrl() + "/h5/product_" + productId + ".html";
        ProductDetailWebActivity web = start(ProductDetailWebActivity.class, new Intent().putExtra("productweburl", url));
        // This guards the rest of the test: if the loaded URL differed from the intent extra,
        // later bridge calls would be checked against the wrong page.
        assertEquals(url, shadowOf(webView(web)).getLastLoadedUrl());
        return web;
    }

    /** 页面里点了一个链接（或桥接消息） */
    private static void open(ProductDetailWebActivity web, String url) {
        // Calling the client directly uses the same hook a real WebView uses when the page
        // navigates; idle then runs any request or activity start that the handler posted.
        shadowOf(webView(web)).getWebViewClient().shouldOverrideUrlLoading(webView(web), url);
        idle();
    }

    private static String bridge(String handler, String data) {
        // The data is JSON-quoted, so the handler always receives it as a string; for checkLogic
        // the payload is the string {"productId":"P1005"}, not an object. The callback id is fixed
        // at cb1, which the reply check looks for.
        return "noah://__WVJB_QUEUE_MESSAGE__?message=" + Uri.encode("{\"handlerName\":\"" + handler
                + "\",\"callbackId\":\"cb1\",\"data\":" + JSONObject.quote(data) + "}");
    }

    @Test
    public void pageLoadsAndAnswersItsBridgeCalls() {
        ProductDetailWebActivity web = page("P1005");
        open(web, bridge("showTitle", "综合意外保障计划"));
        assertEquals("综合意外保障计划", ((TextView) web.findViewById(R.id.common_head_title)).getText().toString());
        // 购买前检查通过（无未支付订单）：回调页面
        open(web, bridge("checkLogic", "{\"productId\":\"P1005\"}"));
        // When the check passes, the app answers by loading a javascript: URL back into the page
        // rather than by starting an activity.
        assertTrue(shadowOf(webView(web)).getLastLoadedUrl().startsWith("javascript:ifaBridge._handleMessageFromObjC("));
        assertTrue(shadowOf(webView(web)).getLastLoadedUrl().contains("cb1"));

        open(web, "js://openPdf?url=" + Uri.encode(server.baseUrl() + "/files/info-P1005.pdf") + "&dataName=" + Uri.encode("保险条款"));
        assertEquals("保险条款", next(web, AccessDataActivity.class).getStringExtra("data_name"));
        open(web, "ifastd://web?url=" + Uri.encode(server.baseUrl() + "/h5/notice_N1.html"));
        assertEquals(server.baseUrl() + "/h5/notice_N1.html", next(web, CommonWebActivity.class).getStringExtra("url"));
    }

    @Test
    public void unpaidOrderIsOfferedInsteadOfBuyingAgain() {
        signIn();
        // The order is placed through the RPC before the page opens, so the purchase check finds
        // it still unpaid.
        String orderId = rpc("order.place_order", "{\"productId\":\"P1003\",\"amount\":\"10000000\"}").getAsJsonObject().get("orderId").getAsString();
        ProductDetailWebActivity web = start(ProductDetailWebActivity.class,
                new Intent().putExtra("productweburl", server.baseUrl() + "/h5/product_P1003.html"));
        open(web, bridge("checkLogic", "{\"productId\":\"P1003\"}"));
        Dialog unpaid = ShadowDialog.getLatestDialog();
        unpaid.findViewById(R.id.common_confirm_dialog_cancel_btn).performClick(); // 查看订单
        idle();
        assertEquals(orderId, next(web, TradeDetailActivity.class).getStringExtra("transactionId"));
    }
}
