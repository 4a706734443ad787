package com.elravo.ifa.app.standard.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.setting.PersonalCenterActivity;
import com.elravo.king.framework.util.AppPrefs;

import org.junit.Test;

public class RegistProtocalActivityTest extends BackendTestBase {

    /** 登录并让应用取回用户信息（个人中心页会取） */
    private RegistProtocalActivity open(int isNeedUpload) {
        shadowOf(login()).getNextStartedActivity();
        start(PersonalCenterActivity.class, new Intent());
        return start(RegistProtocalActivity.class, new Intent().putExtra("isNeedUpload", isNeedUpload));
    }

    @Test
    public void signProtocolFromProductList() {
        RegistProtocalActivity page = open(1002);
        click(page, R.id.account_commit_btn);
        assertTrue(page.isFinishing());
        assertEquals("1", AppPrefs.getInvestorSelfForPhone(page));
        assertEquals("1", UserSession.userInfo.getAccountStatusModel().getAccreditInverstorSelf());
        assertTrue(UserSession.accountReady);
    }

    @Test
    public void signProtocolFromTradeDetailOpensPrivateIndex() {
        RegistProtocalActivity page = open(1001);
        click(page, R.id.account_commit_btn);
        assertEquals(PrivateIndexActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notQualifiedClosesWithoutSigning() {
        RegistProtocalActivity page = open(1002);
        click(page, R.id.i_am_not);
        assertTrue(page.isFinishing());
        assertEquals("", AppPrefs.getInvestorSelfForPhone(page));
    }
}
