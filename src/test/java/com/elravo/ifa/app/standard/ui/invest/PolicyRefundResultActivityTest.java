/*
 * Checks that the refund result page's detail button starts the trade detail page carrying the
 * same `transactionId` the result page was started with.
 */
package com.elravo.ifa.app.standard.ui.invest;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;

import org.junit.Test;

public class PolicyRefundResultActivityTest extends BackendTestBase {

    /** 退保受理页：返回被屏蔽，“查看交易明细”是唯一出口 */
    @Test
    public void detailButtonOpensTheTradeDetail() {
        // "T1" matters only as the value that must pass through unchanged.
        PolicyRefundResultActivity result = start(PolicyRefundResultActivity.class, new Intent().putExtra("transactionId", "T1"));
        click(result, R.id.btn_revoke_confirm);
        assertEquals("T1", next(result, TradeDetailActivity.class).getStringExtra("transactionId"));
    }
}
