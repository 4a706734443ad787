/*
 * Drives identity confirmation from the personal center to the web page that follows it, then
 * reads the result back from the server. The first test logs in a client whose yht status starts
 * at 0. It follows the unverified entry to IdCardConfirmActivity and submits a name with a
 * 17-character ID number. It then expects a CommonWebActivity whose url ends in type=home, an ID
 * stored with X appended, a customer type of 1, a status of 1 and a flag set in AppPrefs. The
 * second test shows that an ID number the page rejects gives a toast and starts nothing.
 */
package com.elravo.ifa.app.standard.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.setting.PersonalCenterActivity;
import com.elravo.king.framework.util.AppPrefs;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class IdCardConfirmActivityTest extends BackendTestBase {

    /** 未实名的客户（客户类型 9）在个人中心只见“未认证”一栏，从那里实名开户，再去风险测评 */
    @Test
    public void unverifiedClientOpensWealthAccountThenRiskQuestionnaire() {
        String phone = "13800251002";
        LoginIndexActivity login = login(phone);
        // Consumes the intent the login started, so it is not what the later
        // getNextStartedActivity calls return.
        shadowOf(login).getNextStartedActivity();
        // Status before confirmation; the same rpc is read again at the end and must have moved
        // from 0 to 1.
        assertEquals("0", rpc("user.get_user_yht_status", "{}").getAsJsonObject().get("isRegisterYht").getAsString());
        PersonalCenterActivity center = start(PersonalCenterActivity.class, new Intent());
        assertEquals(View.VISIBLE, center.findViewById(R.id.setting_unrecogenize).getVisibility());
        click(center, R.id.setting_unrecogenize);
        // The intent the click produced is passed to start, so the page opens with whatever extras
        // the personal center put in it.
        IdCardConfirmActivity page = start(IdCardConfirmActivity.class, shadowOf(center).getNextStartedActivity());
        type(page, R.id.edit_name, "张三");
        type(page, R.id.edit_id_card, "11010519880808100");
        click(page, R.id.btn_next);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("type=home"));
        JsonObject info = server.userOf(phone).getAsJsonObject("info");
        // 17 位号码补 X 后送出
        assertEquals("11010519880808100X", info.get("idCard").getAsString());
        assertEquals("1", info.get("noahCustomerType").getAsString());
        assertEquals("1", rpc("user.get_user_yht_status", "{}").getAsJsonObject().get("isRegisterYht").getAsString());
        assertTrue(AppPrefs.isNeedUserInfoAndStatus(page));
    }

    @Test
    public void wrongIdNumberIsNotSent() {
        shadowOf(login()).getNextStartedActivity();
        IdCardConfirmActivity page = start(IdCardConfirmActivity.class, new Intent());
        type(page, R.id.edit_name, "张三");
        // An 18-digit number that the page refuses, unlike the 17-digit one above, which was
        // padded and sent.
        type(page, R.id.edit_id_card, "110105198808081019");
        click(page, R.id.btn_next);
        assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
