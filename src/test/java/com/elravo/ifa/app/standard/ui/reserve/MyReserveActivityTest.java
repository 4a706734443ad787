/*
 * Tests reserving product P1021 from its detail page through the confirm and result screens,
 * replacing an open reservation, and editing one. reserve walks the detail page, types the amount
 * and picks the first pay date, then feeds the date screen's result back by hand. Orders are read
 * from the backend with ordersOf. book creates a reservation through the RPC to set up state
 * directly. Each setup first cancels the customer's booked orders, so a reservation left by one
 * test does not send the next test down the replace path.
 */
package com.elravo.ifa.app.standard.ui.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.elravo.ifa.app.standard.ui.Index.FirstFragmentTest.shows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailNewActivity;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyReserveActivityTest extends BackendTestBase {

    /** 种子里预约认购的产品 */
    private static final String BOOKED = "P1021";

    /** 从产品详情的“立即预约”进入预约页 */
    private MyReserveActivity reserve(String amount) {
        login();
        // This must run before the detail page opens, so the page and the later confirm step see
        // no open reservation.
        cancelBookings();
        ProductDetailNewActivity detail = start(ProductDetailNewActivity.class, new Intent().putExtra("id", BOOKED));
        // The intent started by bottom_panel is used to build the reservation page.
        click(detail, R.id.bottom_panel);
        MyReserveActivity reserve = start(MyReserveActivity.class, shadowOf(detail).getNextStartedActivity());
        type(reserve, R.id.reserve_pay_number, amount);
        // idle lets the amount change be processed before a date is picked.
        idle();
        // 选择预计支付时间
        click(reserve, R.id.reservemethod_select);
        ChooseReserveDateActivity choose = start(ChooseReserveDateActivity.class, shadowOf(reserve).getNextStartedActivity());
        ListView list = (ListView) choose.findViewById(R.id.reserve_date_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // receiveResult hands the date screen's result intent to the reservation page as an
        // onActivityResult with RESULT_OK; the two activities were started separately, so nothing
        // routes the result between them.
        shadowOf(reserve).receiveResult(new Intent(reserve, ChooseReserveDateActivity.class), Activity.RESULT_OK,
                shadowOf(choose).getResultIntent());
        idle();
        return reserve;
    }

    @Test
    public void reserveIsStoredAndResultShown() {
        MyReserveActivity reserve = reserve("100");
        // 100 meets the minimum, so next is enabled.
        assertTrue(reserve.findViewById(R.id.reserve_go_next).isEnabled());
        click(reserve, R.id.reserve_go_next);
        MyReserveConfirmActivity confirm = start(MyReserveConfirmActivity.class, shadowOf(reserve).getNextStartedActivity());
        click(confirm, R.id.reserve_go_next);
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MyReserveResultActivity.class.getName(), next.getComponent().getClassName());
        MyReserveResultActivity result = start(MyReserveResultActivity.class, next);
        JsonObject order = lastOrder();
        assertEquals("booked", order.get("state").getAsString());
        // The typed 100 is stored as 1000000.0, a factor of 10000 between input and stored amount;
        // the 200 and 300 used below follow the same rule.
        assertEquals(1000000.0, order.get("amount").getAsDouble(), 0.001);
        // 查看交易：打开这笔预约的交易详情
        click(result, R.id.reserve_go_next);
        Intent trade = shadowOf(result).getNextStartedActivity();
        assertEquals(TradeDetailActivity.class.getName(), trade.getComponent().getClassName());
        assertEquals(order.get("transactionId").getAsString(), trade.getStringExtra("transactionId"));
        assertTrue(shows(start(TradeDetailActivity.class, trade).getWindow().getDecorView(), "尊享二号固定收益计划"));
    }

    @Test
    public void reservingAgainReplacesTheOpenReservation() {
        MyReserveActivity reserve = reserve("200");
        // This booking is made after reserve has cleared the old ones, so when confirm submits,
        // the backend already holds an open reservation.
        String first = book(1000000);
        click(reserve, R.id.reserve_go_next);
        MyReserveConfirmActivity confirm = start(MyReserveConfirmActivity.class, shadowOf(reserve).getNextStartedActivity());
        click(confirm, R.id.reserve_go_next);
        // 11002：已有预约，确认继续后取消原预约并重新预约
        ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_dialog_cancel_btn).performClick();
        idle();
        // The earlier booking is cancelled, and the new one, typed as 200 and stored as 2000000.0,
        // is the last order and is booked.
        assertEquals("cancelled", order(first).get("state").getAsString());
        assertEquals(2000000.0, lastOrder().get("amount").getAsDouble(), 0.001);
        assertEquals("booked", lastOrder().get("state").getAsString());
    }

    @Test
    public void reservationIsEditedFromItsTradeDetail() {
        login();
        cancelBookings();
        String orderId = book(1000000);
        // The edit page is opened directly from an order id and product id, without going through
        // the reservation flow.
        MyReserveEditActivity edit = start(MyReserveEditActivity.class,
                new Intent().putExtra("orderId", orderId).putExtra("product_id", BOOKED));
        type(edit, R.id.reserve_pay_number, "300");
        idle();
        click(edit, R.id.reserve_go_next);
        // The typed 300 becomes 3000000.0 on the same order id, so the edit updates the existing
        // order.
        assertEquals(3000000.0, order(orderId).get("amount").getAsDouble(), 0.001);
        // 低于起投金额：不提交
        type(edit, R.id.reserve_pay_number, "50");
        idle();
        click(edit, R.id.reserve_go_next);
        assertEquals("该产品的起投金额为100万元", ShadowToast.getTextOfLatestToast());
        // The toast rejects the amount below the minimum, and the stored order keeps 3000000.0.
        assertEquals(3000000.0, order(orderId).get("amount").getAsDouble(), 0.001);
    }

    /** 本类各测试共用一个后台替身：先取消客户已有的预约 */
    private static void cancelBookings() {
        // Only orders in the booked state are cancelled, with one RPC call per order; orders in
        // other states are left alone.
        for (JsonObject o : server.ordersOf(PHONE)) {
            if ("booked".equals(o.get("state").getAsString())) {
                rpc("order.cancel_order", "{\"orderId\":\"" + o.get("orderId").getAsString() + "\"}");
            }
        }
    }

    /** 以应用的请求（fa.super_booking）预约该产品，返回订单号 */
    private static String book(long yuan) {
        // amount is sent as yuan * 100, so book(1000000) sends "100000000"; targetId in the reply
        // is the new order id.
        return rpc("fa.super_booking", "{\"productId\":\"" + BOOKED + "\",\"amount\":\"" + yuan * 100 + "\",\"payTime\":\"1\",\"invoiceType\":\"1\",\"tradeType\":\"1\",\"orderId\":\"\"}")
                .getAsJsonObject().get("targetId").getAsString();
    }

    private static JsonObject order(String orderId) {
        // This is a linear search; an id that is not found throws AssertionError carrying that id,
        // so the test fails with a clear message.
        for (JsonObject o : server.ordersOf(PHONE)) {
            if (orderId.equals(o.get("orderId").getAsString())) {
                return o;
            }
        }
        throw new AssertionError(orderId);
    }

    private static JsonObject lastOrder() {
        List<JsonObject> orders = server.ordersOf(PHONE);
        // This takes the final entry of ordersOf; with no orders, get(-1) throws
        // IndexOutOfBoundsException.
        return orders.get(orders.size() - 1);
    }

    @Test
    public void amountBelowMinimumKeepsNextDisabled() {
        MyReserveActivity reserve = reserve("50");
        // 50 is under the minimum, so next stays disabled and nothing can be submitted.
        assertFalse(reserve.findViewById(R.id.reserve_go_next).isEnabled());
    }
}
