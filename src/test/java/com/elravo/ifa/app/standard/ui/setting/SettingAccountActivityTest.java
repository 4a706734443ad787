/*
 * Tests the account details screen reached from the personal center. An empty address is not
 * saved, while a new address is saved with a success toast. The job, stored and shown by its name,
 * keeps its value through the save. address reads the saved value straight from the backend's user
 * info.
 */
package com.elravo.ifa.app.standard.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** 个人资料：修改联系地址后保存到后台；地址为空不提交 */
public class SettingAccountActivityTest extends BackendTestBase {

    private static String address() {
        return server.userOf(PHONE).getAsJsonObject("info").get("address").getAsString();
    }

    @Test
    public void addressIsSavedAndEmptyAddressIsRefused() {
        shadowOf(login()).getNextStartedActivity();
        PersonalCenterActivity center = start(PersonalCenterActivity.class, new Intent());
        click(center, R.id.setting_account_btn);
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(SettingAccountActivity.class.getName(), next.getComponent().getClassName());
        SettingAccountActivity account = start(SettingAccountActivity.class, next);
        // 职业按名称存、按名称显示
        assertEquals("企业职员", ((TextView) account.findViewById(R.id.txt_job)).getText().toString());
        String before = address();
        type(account, R.id.txt_address, "");
        click(account, R.id.common_head_right);
        // After the empty address is refused, the backend still holds the earlier value.
        assertEquals(before, address());
        type(account, R.id.txt_address, "北京市东城区示例路2号");
        click(account, R.id.common_head_right);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("北京市东城区示例路2号", address());
        // After the save, the job is still stored by its name.
        assertEquals("企业职员", server.userOf(PHONE).getAsJsonObject("info").get("position").getAsString());
    }
}
