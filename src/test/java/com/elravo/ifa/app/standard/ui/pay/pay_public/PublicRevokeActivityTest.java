/*
 * Checks that a newly bought public-fund order can be cancelled from its trade detail screen. The
 * purchase is made through rpc calls, not the UI: AT004 returns a trade token, then AT008 places a
 * 1000 purchase with that token and the trade password. AT008 also returns the orderId and
 * applyserial that the detail screen is opened with. The test then goes from revoke to password to
 * result and confirms that the server marks the order cancelled.
 */
package com.elravo.ifa.app.standard.ui.pay.pay_public;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest.TradeRecordActivityTest;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public.PublicTradeDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

public class PublicRevokeActivityTest extends BackendTestBase {

    /**
     * Builds the JSON body by joining strings: method fills javaMethod and fundCode is fixed at
     * 000001. more must be empty or begin with a comma, so that its fields land inside the same
     * object.
     */
    private static JsonObject fund(String method, String more) {
        return rpc("product.fund_need_login_pass", "{\"javaMethod\":\"" + method + "\",\"fundCode\":\"000001\"" + more + "}").getAsJsonObject();
    }

    @Test
    public void boughtFundIsRevokedFromItsTradeDetail() {
        TradeRecordActivityTest.signIn();
        // AT004 must run first because its tradeToken is passed into the AT008 purchase.
        String token = fund("AT004", "").get("tradeToken").getAsString();
        JsonObject bought = fund("AT008", ",\"applySum\":\"1000\",\"tradePassword\":\"" + TRADE_PASSWORD + "\",\"tradeToken\":\"" + token + "\"");
        String orderId = bought.get("orderId").getAsString();
        PublicTradeDetailActivity detail = start(PublicTradeDetailActivity.class, new Intent()
                .putExtra("orderId", orderId).putExtra("applyserial", bought.get("applyserial").getAsString()));
        click(detail, R.id.tv_revoke);
        // The detail screen starts revoke for a result, so the Intent is taken from
        // getNextStartedActivityForResult and not from getNextStartedActivity.
        Intent next = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("4", next.getStringExtra("type_revoke"));

        PublicRevokeActivity revoke = start(PublicRevokeActivity.class, next);
        type(revoke, R.id.et_password, TRADE_PASSWORD);
        click(revoke, R.id.tv_commit);
        Intent result = shadowOf(revoke).getNextStartedActivityForResult().intent;
        assertEquals(PublicTradeResultActivity.TYPE_REVOKE_WITH_CASH, result.getIntExtra(PublicTradeResultActivity.KEY_RESULT_TYPE, 0));
        // Reads the first order listed for the phone, which the test expects to be the purchase it
        // just revoked.
        assertEquals("cancelled", server.ordersOf(PHONE).get(0).get("state").getAsString());
    }
}
