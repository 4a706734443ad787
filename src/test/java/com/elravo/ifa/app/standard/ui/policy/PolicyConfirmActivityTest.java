package com.elravo.ifa.app.standard.ui.policy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailNewActivity;

import org.junit.Test;

public class PolicyConfirmActivityTest extends BackendTestBase {

    @Test
    public void probe() {
        login();
        start(MainActivity.class, new Intent());
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        ProductDetailNewActivity detail = start(ProductDetailNewActivity.class, new Intent().putExtra("id", "P1004"));
        click(detail, R.id.bottom_panel);
        Intent next = shadowOf(detail).getNextStartedActivity();
        System.out.println("PROBE next=" + next + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dlg=" + org.robolectric.shadows.ShadowDialog.getLatestDialog()+ " age=" + com.elravo.ifa.app.standard.UserSession.userInfo.getAge() + " btn=" + ((TextView) detail.findViewById(R.id.btn)).getText());
        PolicyConfirmActivity confirm = start(PolicyConfirmActivity.class, next);
        System.out.println("PROBE unit=" + ((TextView) confirm.findViewById(R.id.txt_unit)).getText()
            + " hint=" + ((TextView) confirm.findViewById(R.id.edit_investMoney)).getHint()
            + " email=" + ((TextView) confirm.findViewById(R.id.edit_email)).getText()
            + " area=" + ((TextView) confirm.findViewById(R.id.txt_area)).getText());
        type(confirm, R.id.edit_investMoney, "20000");
        idle();
        System.out.println("PROBE enabled=" + confirm.findViewById(R.id.btn_next).isEnabled());
        click(confirm, R.id.btn_next);
        System.out.println("PROBE next2=" + shadowOf(confirm).getNextStartedActivity());
        System.out.println("PROBE orders=" + server.ordersOf(PHONE));
    }
}
