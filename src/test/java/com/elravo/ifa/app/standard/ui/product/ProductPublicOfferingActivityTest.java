package com.elravo.ifa.app.standard.ui.product;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;

import org.junit.Test;

public class ProductPublicOfferingActivityTest extends BackendTestBase {

    private static String text(ProductPublicOfferingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void fundDetailShowsTheStandInFund() {
        login();
        ProductPublicOfferingActivity fund = start(ProductPublicOfferingActivity.class, new Intent().putExtra("id", "F0001"));
        assertEquals("稳健债券A", text(fund, R.id.common_head_title));
        assertEquals("1.0520", text(fund, R.id.fund_net_assert_value));
        assertEquals("1000.00", text(fund, R.id.fund_buy_need_number));
        assertEquals("0.60%", text(fund, R.id.fund_buy_rates));
    }
}
