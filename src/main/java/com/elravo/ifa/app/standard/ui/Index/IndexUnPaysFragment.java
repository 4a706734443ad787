/*
 * Shows a home-page prompt with the number of orders awaiting payment and opens the trade record
 * page when tapped. The count comes from RotateModel events published through
 * InvestEventDispatcher: the fragment registers in its constructor, stores each RotateModel and
 * redraws on the UI thread, and it unregisters in onDestroy. refresh reads the stored model and
 * does nothing until onCreateView has built the view.
 */
package com.elravo.ifa.app.standard.ui.Index;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.ifa.app.standard.model.RotateModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.invest.InvestEventDispatcher;
import com.elravo.ifa.app.standard.ui.invest.InvestEventListener;
import com.elravo.ifa.app.standard.ui.invest.TradeRecordActivity;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.StringUtils;

/**
 * 首页待支付订单提示：数量来自角标轮询（RotateModel），点击进交易记录
 */
public class IndexUnPaysFragment extends BaseFragment implements InvestEventListener {

    private TextView unPayText;
    private RotateModel rotateModel;

    /**
     * Registration happens at construction, before any view exists, so early events are kept in
     * rotateModel and shown once onCreateView runs.
     */
    public IndexUnPaysFragment() {
        InvestEventDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onEvent(Object event) {
        // Other event types on the shared dispatcher are ignored.
        if (event instanceof RotateModel) {
            rotateModel = (RotateModel) event;
            // refresh touches the view, so it is posted to the UI thread; with no activity
            // attached the model is still stored for the next refresh.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }
    }

    public void refresh() {
        if (unPayText == null) {
            return;
        }
        // Hidden when there is no model or the purchase count is empty or "0"; a count of "2", for
        // example, shows the prompt with 2 as the number of unpaid orders.
        if (rotateModel == null || StringUtils.isEmpty(rotateModel.getPurchase()) || "0".equals(rotateModel.getPurchase())) {
            unPayText.setVisibility(View.GONE);
        } else {
            unPayText.setVisibility(View.VISIBLE);
            unPayText.setText("您有" + rotateModel.getPurchase() + "笔订单待支付，请尽快完成支付");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (unPayText == null) {
            int padding = (int) (10 * getResources().getDisplayMetrics().density);
            unPayText = new TextView(getActivity());
            unPayText.setPadding(padding, padding, padding, padding);
            unPayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            unPayText.setTextColor(Color.parseColor("#f5a623"));
            unPayText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PiwikTracking.trackEvent("home", "unpay");
                    Intent intent = new Intent(getActivity(), TradeRecordActivity.class);
                    // rotateModel is non-null here, since the prompt stays hidden and so cannot be
                    // tapped while it is null.
                    intent.putExtra("unpaid", rotateModel);
                    startActivity(intent);
                }
            });
            refresh();
        }
        return unPayText;
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops the dispatcher from holding and calling this fragment after it
        // is destroyed.
        InvestEventDispatcher.getInstance().removeListener(this);
        super.onDestroy();
    }
}
