/*
 * Shows a prompt to complete identity information, and a tap opens IdCardConfirmActivity. Its
 * visibility comes from UserSession and is worked out again on resume and whenever the home page
 * calls refresh.
 */
package com.elravo.ifa.app.standard.ui.Index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.account.IdCardConfirmActivity;
import com.elravo.king.framework.app.BaseFragment;

public class IndexCompleteInfoFragment extends BaseFragment {
    private LayoutInflater layoutInflater;
    private View rootView;
    private LinearLayout completeInfoLayout;

    /**
     * The prompt is visible only when hideCompleteInfo is false and the user info has customer
     * type "9". Null user info hides it. rootView must exist, so this method needs onCreateView to
     * have run.
     */
    private void updateVisibility(){
        if(UserSession.hideCompleteInfo){
            rootView.setVisibility(View.GONE);
        } else{
            if(UserSession.userInfo!=null&&"9".equals(UserSession.userInfo.getNoahCustomerType())){
                rootView.setVisibility(View.VISIBLE);
            } else{
                rootView.setVisibility(View.GONE);
            }
        }
    }

    public void refresh() {
        updateVisibility();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused on later calls.
        if (rootView == null) {

            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rootView = inflater.inflate(R.layout.index_info_fragment, container, false);

            completeInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_complete_info);


            completeInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the tap for analytics before starting the identity confirmation
                    // screen.
                    PiwikTracking.trackEvent("home", "perfect");
                    IndexCompleteInfoFragment.this.startActivity(new Intent(IndexCompleteInfoFragment.this.getActivity(), IdCardConfirmActivity.class));
                }
            });

        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }
}
