/*
 * Two-tab area under a holding detail. isPublic decides the tab labels and which pair of list
 * fragments is shown, and selectTab swaps the chosen fragment into fl_tab_content through the
 * child fragment manager while marking the matching tab. Constructor values are mirrored into the
 * arguments and read back in onCreate, so a fragment recreated through the no-argument constructor
 * gets them back. The view and both child fragments are built once and then reused.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public.InvestDayProfitListFragment;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail_public.InvestPublicTransactionDetailListFragment;
import com.elravo.king.framework.app.BaseFragment;

/**
 * 存续详情下方的两个页签
 * 公募（fundCode）：每日收益 / 交易明细；私募（assetId）：交易明细 / 产品动态
 */
public class InvestTabFragment extends BaseFragment {

    private String code;
    private String productId;
    private boolean isPublic;
    private View rootView;
    private TextView tabOne;
    private TextView tabTwo;
    private Fragment fragmentOne;
    private Fragment fragmentTwo;

    public InvestTabFragment() {
    }

    public InvestTabFragment(String code, boolean isPublic) {
        // productId is passed as null here; only the private-fund second tab uses it.
        this(code, null, isPublic);
    }

    public InvestTabFragment(String code, String productId, boolean isPublic) {
        this.code = code;
        this.productId = productId;
        this.isPublic = isPublic;
        // This bundle is what onCreate reads back, which is how the fields survive the system
        // recreating the fragment.
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("productId", productId);
        bundle.putBoolean("isPublic", isPublic);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fields keep their defaults: null code and productId, and isPublic
        // false, which selects the private-fund tabs.
        if (getArguments() != null) {
            code = getArguments().getString("code");
            productId = getArguments().getString("productId");
            isPublic = getArguments().getBoolean("isPublic");
        }
    }

    /**
     * Index 0 marks tabOne and shows fragmentOne. Any other index shows fragmentTwo, but only
     * index 1 also marks tabTwo.
     */
    private void selectTab(int index) {
        tabOne.setSelected(index == 0);
        tabTwo.setSelected(index == 1);
        // Each switch replaces the content with one of the two cached instances, so returning to a
        // tab reuses its earlier fragment object.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_tab_content, index == 0 ? fragmentOne : fragmentTwo)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.invest_tab_fragment, container, false);
            tabOne = (TextView) rootView.findViewById(R.id.tv_tab_one);
            tabTwo = (TextView) rootView.findViewById(R.id.tv_tab_two);
            // The public-fund tabs are built from code alone; the private-fund product-dynamics
            // tab also needs productId.
            if (isPublic) {
                tabOne.setText("每日收益");
                tabTwo.setText("交易明细");
                fragmentOne = new InvestDayProfitListFragment(code);
                fragmentTwo = new InvestPublicTransactionDetailListFragment(code);
            } else {
                tabOne.setText("交易明细");
                tabTwo.setText("产品动态");
                fragmentOne = new InvestTransactionDetailListFragment(code);
                fragmentTwo = new InvestProductDynamicListFragment(code, productId);
            }
            tabOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(0);
                }
            });
            tabTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(1);
                }
            });
            // The first tab is selected only when the view is first built; a cached view keeps
            // whichever tab was last chosen.
            selectTab(0);
        }
        return rootView;
    }
}
