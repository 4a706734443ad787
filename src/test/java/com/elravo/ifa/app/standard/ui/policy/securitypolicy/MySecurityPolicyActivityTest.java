/*
 * Checks that the policy list reached from the mine tab starts empty. After a paid P1004 order,
 * the list shows a row that opens the policy detail for that order. The same Intent from
 * mineRow(3) opens the list twice, before and after the order, so the second launch reflects the
 * new server state.
 */
package com.elravo.ifa.app.standard.ui.policy.securitypolicy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest_wm.MyInvestmentActivityTest;

import org.junit.Test;

public class MySecurityPolicyActivityTest extends BackendTestBase {

    @Test
    public void policyFromMineTabOpensItsDetail() {
        Intent next = MyInvestmentActivityTest.mineRow(3);
        assertEquals(MySecurityPolicyActivity.class.getName(), next.getComponent().getClassName());
        // 还没有保单：空白提示
        assertEquals(View.GONE, start(MySecurityPolicyActivity.class, next).findViewById(R.id.list).getVisibility());

        // 1000000 fen is 10,000 yuan. The returned orderId is kept to match against the row's
        // Intent.
        String orderId = placePaidOrder("P1004", 1000000);
        MySecurityPolicyActivity list = start(MySecurityPolicyActivity.class, next);
        next = MyInvestmentActivityTest.clickRow(list, 0);
        assertEquals(ProjectSecurityPolicyActivity.class.getName(), next.getComponent().getClassName());
        // The list's row 0 must carry the orderId just placed as its orderId extra.
        assertEquals(orderId, next.getStringExtra("orderId"));
        ProjectSecurityPolicyActivity detail = start(ProjectSecurityPolicyActivity.class, next);
        assertEquals("安心年金保险", ((TextView) detail.findViewById(R.id.txt_name)).getText().toString());
    }
}
