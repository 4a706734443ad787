/*
 * Tests the qualified-investor pledge page RegistProtocalActivity, opened with an isNeedUpload
 * extra that picks where signing leads. With 1002, signing finishes the page and records the
 * pledge in AppPrefs and UserSession; with 1001 it opens PrivateIndexActivity. Declining only
 * closes the page. The last test reaches the page from a private product's buy button and checks
 * that, once the server has the pledge, the same button opens order confirmation.
 */
package com.elravo.ifa.app.standard.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.pay.OrderConfirmActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailNewActivity;
import com.elravo.ifa.app.standard.ui.setting.PersonalCenterActivity;
import com.elravo.king.framework.util.AppPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegistProtocalActivityTest extends BackendTestBase {

    /** 登录并让应用取回用户信息（个人中心页会取） */
    private RegistProtocalActivity open(int isNeedUpload) {
        shadowOf(login()).getNextStartedActivity();
        // The opened personal center is not used further; it is started only for the user info it
        // fetches.
        start(PersonalCenterActivity.class, new Intent());
        return start(RegistProtocalActivity.class, new Intent().putExtra("isNeedUpload", isNeedUpload));
    }

    @Test
    public void signProtocolFromProductList() {
        RegistProtocalActivity page = open(1002);
        click(page, R.id.account_commit_btn);
        assertTrue(page.isFinishing());
        // Both the phone-scoped preference and the in-memory account status show the pledge.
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
        // The not-qualified button closes the page without signing.
        click(page, R.id.i_am_not);
        assertTrue(page.isFinishing());
        assertEquals("", AppPrefs.getInvestorSelfForPhone(page));
    }

    /** 尚未自认合格投资者的客户买私募产品：先签承诺（后台记下），再买就进下单页 */
    @Test
    public void privateProductAsksForTheQualifiedInvestorPledgeFirst() {
        String phone = "13800251003";
        LoginIndexActivity login = login(phone);
        // Login may start more than one activity for this client; draining them all, with idle
        // between, keeps them from being read as the product page's next start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            idle();
        }
        ProductDetailNewActivity detail = start(ProductDetailNewActivity.class, new Intent().putExtra("id", "P1001"));
        click(detail, R.id.bottom_panel);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(RegistProtocalActivity.class.getName(), next.getComponent().getClassName());
        // The buy flow asks with 1001, the value that in the test above opens PrivateIndexActivity
        // after signing.
        assertEquals(1001, next.getIntExtra("isNeedUpload", 0));
        RegistProtocalActivity page = start(RegistProtocalActivity.class, next);
        click(page, R.id.account_commit_btn);
        assertEquals("1", server.userOf(phone).getAsJsonObject("info").getAsJsonObject("accountStatusList").get("accreditInverstorSelf").getAsString());
        // A second tap on the same detail page now goes to order confirmation.
        click(detail, R.id.bottom_panel);
        assertEquals(OrderConfirmActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
