/*
 * Displays a single fund announcement: onCreate reads the FundNoticeModel sent by the notice list
 * as the serializable fund_notice extra and fills the title, date and body views from it. When the
 * extra is missing, the views keep their layout contents.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.os.Bundle;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.FundNoticeModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.king.framework.app.BaseHeadActivity;

/**
 * 新闻公告详情
 */

public class FundNoticeDetailActivity extends BaseHeadActivity {
    
    private FundNoticeModel notice = null;
    
    private TextView titleView;
    
    private TextView dateView;
    
    private TextView detailView;
    
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("");
        updateTitle("");
        if(getIntent() != null){
            // The cast expects the object put here by FundNoticeActivity's item click;
            // getSerializableExtra returns null when the extra is absent, which the check below
            // handles.
            notice = (FundNoticeModel)getIntent().getSerializableExtra("fund_notice");
        }
        titleView = (TextView)findViewById(R.id.found_notice_title);
        dateView = (TextView)findViewById(R.id.found_notice_date);
        detailView = (TextView)findViewById(R.id.found_notice_detail);
        if(notice != null){
            titleView.setText(notice.getTitle());
            dateView.setText(notice.getAffichedate());
            detailView.setText(notice.getAfficheinfo());
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFacade.setChannel("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsFacade.setChannel("");
    }

}
