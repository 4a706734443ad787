/*
 * Covers the revisit step for a paid private fund order. The shared helper places the order, opens
 * its trade detail, picks a method from the revisit type list and follows the started intent into
 * the phone, email or letter screen. Each test fills that screen, submits it and reads the revisit
 * record the backend keeps on the order.
 */
package com.elravo.ifa.app.standard.ui.invest.revisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.common.activity.AreaSelectorActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.invest.TradeRecordActivityTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RevisitTypeActivityTest extends BackendTestBase {

    /**
     * Static so that revisit can find the order revisitBy placed. Each test calls revisitBy first;
     * otherwise this would hold an earlier test's id or null.
     */
    private static String orderId;

    /** 买一笔私募基金（待回访），从交易明细进入回访方式页，选第 position 种，返回打开的回访页 */
    private static <T extends Activity> T revisitBy(int position, Class<T> cls) {
        TradeRecordActivityTest.signIn();
        start(MainActivity.class, new Intent());
        orderId = placePaidOrder("P1002", 100000000);
        TradeDetailActivity detail = start(TradeDetailActivity.class, new Intent().putExtra("transactionId", orderId));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_revisit).getVisibility());
        click(detail, R.id.btn_revisit);
        RevisitTypeActivity types = start(RevisitTypeActivity.class, shadowOf(detail).getNextStartedActivity());
        ListView list = (ListView) types.findViewById(R.id.revisit_type_list);
        // The item is clicked with a null view and the position reused as the row id. The tests
        // use positions 0, 1 and 2 for phone, email and letter.
        list.performItemClick(null, position, position);
        click(types, R.id.btn_next);
        Intent next = shadowOf(types).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("orderId"));
        return start(cls, next);
    }

    /** 替身记下的本单回访信息，没有时为 null */
    private static JsonObject revisit() {
        for (JsonObject o : server.ordersOf(PHONE)) {
            if (orderId.equals(o.get("orderId").getAsString())) {
                // Returns null both when the matching order has no revisit field yet and, after
                // the loop, when no order matches.
                return o.has("revisit") ? o.getAsJsonObject("revisit") : null;
            }
        }
        return null;
    }

    @Test
    public void phoneRevisitAtChosenTime() {
        PhoneRevisitActivity phone = revisitBy(0, PhoneRevisitActivity.class);
        // Picking the second time slot is expected to be stored as the time text asserted below.
        click(phone, R.id.date2);
        click(phone, R.id.submit_btn);
        assertEquals("1", revisit().get("visitType").getAsString());
        assertEquals(PHONE, revisit().get("mobilePhone").getAsString());
        assertEquals("上午(09:00-12:00)", revisit().get("time").getAsString());
        assertTrue(phone.isFinishing());
        // 回访后交易明细改为可悔单
        assertEquals(View.VISIBLE, start(TradeDetailActivity.class, new Intent().putExtra("transactionId", orderId))
                .findViewById(R.id.ll_regret).getVisibility());
    }

    @Test
    public void wrongPhoneNumberIsRefused() {
        PhoneRevisitActivity phone = revisitBy(0, PhoneRevisitActivity.class);
        // A ten-digit number must be refused with a toast, with nothing stored and the screen left
        // open.
        type(phone, R.id.edit_phonenum, "2380013800");
        click(phone, R.id.submit_btn);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, revisit());
        assertFalse(phone.isFinishing());
    }

    @Test
    public void emailRevisit() {
        EmailRevisitActivity email = revisitBy(1, EmailRevisitActivity.class);
        type(email, R.id.edit_email, "client@example.com");
        click(email, R.id.submit_btn);
        assertEquals("2", revisit().get("visitType").getAsString());
        assertEquals("client@example.com", revisit().get("email").getAsString());
    }

    @Test
    public void letterRevisitToChosenArea() {
        LetterRevisitActivity letter = revisitBy(2, LetterRevisitActivity.class);
        click(letter, R.id.ll_area);
        // The area picker is started for a result, so the test hands the result back through
        // receiveResult instead of running the picker.
        Intent area = shadowOf(letter).getNextStartedActivityForResult().intent;
        assertEquals(AreaSelectorActivity.class.getName(), area.getComponent().getClassName());
        shadowOf(letter).receiveResult(area, Activity.RESULT_OK, new Intent().putExtra("completeAreaName", "北京市 东城区"));
        type(letter, R.id.detail_area_edit, "东长安街1号院2号楼");
        click(letter, R.id.submit_btn);
        assertEquals("3", revisit().get("visitType").getAsString());
        assertEquals("北京市 东城区", revisit().get("region").getAsString());
        // No name is typed on this screen, yet the stored record must carry one.
        assertEquals("张三", revisit().get("name").getAsString());
    }
}
