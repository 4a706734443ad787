/*
 * Drives the contract-sending screen from a holding. A signed-in user opens the asset management
 * contracts page, taps the email link, and the test follows the started intent into the send
 * screen. Each test then types an address, taps next and reads back the first holding the backend
 * keeps for PHONE. That holding must either gain the typed address or stay exactly as it was.
 */
package com.elravo.ifa.app.standard.ui.invest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.google.gson.JsonObject;

import org.junit.Test;

public class SendAgreementActivityTest extends BackendTestBase {

    /** 从持仓的资产管理合同页进入发送合同页（持仓详情打开合同页时传 investId、fundType） */
    private static SendAgreementActivity open() {
        // Signing in drains the intents started during login, so the only started intent read
        // below is the one from the email link.
        TradeRecordActivityTest.signIn();
        AssetManagementContractsActivity contracts = start(AssetManagementContractsActivity.class,
                new Intent().putExtra("investId", "A10001-P1001").putExtra("fundType", "3"));
        click(contracts, R.id.txt_jumpToEmail);
        Intent next = shadowOf(contracts).getNextStartedActivity();
        // The contracts page must forward its investId under the key assetId, and the send screen
        // is started from that same intent.
        assertEquals("A10001-P1001", next.getStringExtra("assetId"));
        return start(SendAgreementActivity.class, next);
    }

    private static JsonObject holding() {
        return server.holdingsOf(PHONE).get(0);
    }

    @Test
    public void contractIsSentToTypedAddress() {
        SendAgreementActivity send = open();
        // 上次用过的邮箱已填入
        assertEquals("zhangsan@mail.example", ((EditText) send.findViewById(R.id.edit_email)).getText().toString());
        type(send, R.id.edit_email, "li.si@example.com");
        click(send, R.id.btn_next);
        assertEquals("li.si@example.com", holding().get("contractSentTo").getAsString());
    }

    @Test
    public void emptyAddressIsNotSent() {
        SendAgreementActivity send = open();
        // The whole holding is captured as JSON text, so a change to any field fails the
        // comparison, not just a change to contractSentTo.
        String before = holding().toString();
        type(send, R.id.edit_email, "");
        click(send, R.id.btn_next);
        assertEquals(View.VISIBLE, send.findViewById(R.id.txt_emailTip).getVisibility());
        assertEquals(before, holding().toString());
    }
}
