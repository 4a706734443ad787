/*
 * Shared steps for the order and pay tests: logging in and filling the order confirm page,
 * following each started activity to the next page, and answering the trade password dialog. They
 * also choose a payment method in the pay page's list and read the newest order from the test
 * server. Each step starts the next activity from the intent the previous page started, so the
 * steps must run in flow order.
 */
package com.elravo.ifa.app.standard.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.google.gson.JsonObject;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** 下单、支付各测试共用的步骤 */
public abstract class PayFlowTestBase extends BackendTestBase {

    /**
     * Logs in, loads the home page, opens the confirm page for the product and submits the typed
     * amount. The caller checks what happened next.
     */
    static OrderConfirmActivity orderConfirm(String productId, String amount) {
        login();
        // 登录后首页载入客户信息
        start(MainActivity.class, new Intent());
        OrderConfirmActivity confirm = start(OrderConfirmActivity.class, new Intent().putExtra("product_id", productId));
        type(confirm, R.id.edit_investMoney, amount);
        click(confirm, R.id.btn_next);
        return confirm;
    }

    protected static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        // Starts the activity of class cls from the intent next returns for from.
        return start(cls, next(from, cls));
    }

    /** 下单后同意风险揭示和交易协议，到支付验证页 */
    static PayValidateActivity toPayment(String productId, String amount) {
        // Each page is started from the intent the previous page started, and clicking the root
        // view and then next moves past the risk and agreement pages.
        RiskInvestActivity risk = startNext(orderConfirm(productId, amount), RiskInvestActivity.class);
        click(risk, R.id.risk_root);
        click(risk, R.id.btn_next);
        AgreementInvestActivity agreement = startNext(risk, AgreementInvestActivity.class);
        click(agreement, R.id.agreement_root);
        click(agreement, R.id.btn_next);
        return startNext(agreement, PayValidateActivity.class);
    }

    /**
     * The next button opens the password dialog, where the password is typed and committed. idle
     * then lets the backend answer before the caller asserts.
     */
    protected static void payWith(PayValidateActivity pay, String password) {
        click(pay, R.id.account_next);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.trade_pwd)).setText(password);
        dialog.findViewById(R.id.commit).performClick();
        idle();
    }

    protected static void assertNotStarted(Activity from, Class<?> cls) {
        // Each getNextStartedActivity call removes one intent, so the loop checks every started
        // activity and leaves the queue empty.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            assertNotEquals(cls.getName(), i.getComponent().getClassName());
        }
    }

    protected static JsonObject lastOrder() {
        // Throws when the phone has no orders yet.
        List<JsonObject> orders = server.ordersOf(PHONE);
        return orders.get(orders.size() - 1);
    }

    /** 在支付方式列表里点选一种支付方式 */
    static void choosePayment(PayValidateActivity pay, String type) {
        RecyclerView list = (RecyclerView) pay.findViewById(R.id.recyclerview_valid_payment);
        int i = 0;
        // Finds the first payment whose type matches. A type that is not in the list runs i past
        // the end, and get throws.
        while (!type.equals(pay.validPayments.get(i).getType())) {
            i++;
        }
        // 支付方式列表在后台取回后重排，至多等 20 轮，等到该行排出
        View item = null;
        // Position i must be laid out before it can be tapped. After 20 rounds without it, item is
        // still null and the touch below fails.
        for (int n = 0; n < 20 && item == null; n++) {
            list.scrollToPosition(i);
            idle();
            item = list.getLayoutManager().findViewByPosition(i);
        }
        long t = SystemClock.uptimeMillis();
        // A down and an up 20 ms apart, one pixel inside the row's top-left corner, make a tap.
        // Both events go to the list, so the coordinates are relative to the list.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, item.getLeft() + 1, item.getTop() + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, item.getLeft() + 1, item.getTop() + 1, 0));
        idle();
    }
}
