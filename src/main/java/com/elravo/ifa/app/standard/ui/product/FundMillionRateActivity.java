/*
 * Same screen, request and list as FundHistoryRateActivity; only the title and page name differ.
 */
package com.elravo.ifa.app.standard.ui.product;

/**
 * 货币基金的历史收益（日期、万份收益、七日年化），列表与 FundHistoryRateActivity 相同，extra: fund_code
 */
public class FundMillionRateActivity extends FundHistoryRateActivity {

    @Override
    protected String getPageTitle() {
        return "万份收益";
    }
}
