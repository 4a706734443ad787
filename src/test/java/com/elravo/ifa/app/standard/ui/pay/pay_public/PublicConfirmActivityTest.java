package com.elravo.ifa.app.standard.ui.pay.pay_public;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PublicConfirmActivityTest extends BackendTestBase {

    private static PublicConfirmActivity buy(String sum, String password) {
        login();
        start(MainActivity.class, new Intent());
        PublicConfirmActivity confirm = start(PublicConfirmActivity.class, new Intent().putExtra("fundCode", "000001"));
        type(confirm, R.id.et_sum, sum);
        click(confirm, R.id.tv_confirm);
        type(confirm, R.id.p_et_password, password);
        click(confirm, R.id.p_tv_pay);
        return confirm;
    }

    @Test
    public void fundIsBoughtWithTradePassword() {
        PublicConfirmActivity confirm = buy("2000", TRADE_PASSWORD);
        Intent next = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(PublicTradeResultActivity.class.getName(), next.getComponent().getClassName());
        start(PublicTradeResultActivity.class, next);
        JsonObject order = server.ordersOf(PHONE).get(0);
        assertEquals("paid", order.get("state").getAsString());
        assertEquals(2000.0, order.get("amount").getAsDouble(), 0.001);
    }

    @Test
    public void wrongTradePasswordIsRefused() {
        buy("1000", "000000");
        assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
    }
}
