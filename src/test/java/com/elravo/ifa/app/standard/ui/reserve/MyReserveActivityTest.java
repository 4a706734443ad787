package com.elravo.ifa.app.standard.ui.reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.google.gson.JsonObject;

import org.junit.Test;

public class MyReserveActivityTest extends BackendTestBase {

    private MyReserveActivity reserve(String amount) {
        login();
        MyReserveActivity reserve = start(MyReserveActivity.class, new Intent().putExtra("product_id", "P1001"));
        type(reserve, R.id.reserve_pay_number, amount);
        idle();
        // 选择预计支付时间
        click(reserve, R.id.reservemethod_select);
        ChooseReserveDateActivity choose = start(ChooseReserveDateActivity.class, shadowOf(reserve).getNextStartedActivity());
        ListView list = (ListView) choose.findViewById(R.id.reserve_date_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(reserve).receiveResult(new Intent(reserve, ChooseReserveDateActivity.class), Activity.RESULT_OK,
                shadowOf(choose).getResultIntent());
        idle();
        return reserve;
    }

    @Test
    public void reserveIsStoredAndResultShown() {
        MyReserveActivity reserve = reserve("100");
        assertTrue(reserve.findViewById(R.id.reserve_go_next).isEnabled());
        click(reserve, R.id.reserve_go_next);
        MyReserveConfirmActivity confirm = start(MyReserveConfirmActivity.class, shadowOf(reserve).getNextStartedActivity());
        click(confirm, R.id.reserve_go_next);
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MyReserveResultActivity.class.getName(), next.getComponent().getClassName());
        start(MyReserveResultActivity.class, next);
        JsonObject order = server.ordersOf(PHONE).get(0);
        assertEquals("booked", order.get("state").getAsString());
        assertEquals(1000000.0, order.get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void amountBelowMinimumKeepsNextDisabled() {
        MyReserveActivity reserve = reserve("50");
        assertFalse(reserve.findViewById(R.id.reserve_go_next).isEnabled());
    }
}
