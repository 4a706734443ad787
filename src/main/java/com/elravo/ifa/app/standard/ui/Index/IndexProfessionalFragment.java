/*
 * Shows a fixed home-page prompt inviting the user to complete professional investor
 * accreditation, and opens the accreditation center when tapped. Visibility is taken from
 * UserSession.userStatus each time refresh runs; refresh does nothing until onCreateView has built
 * the text view, and onCreateView calls it once itself.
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

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.professional.ProfessionalCenterActivity;
import com.elravo.king.framework.app.BaseFragment;

/**
 * 首页专业投资者认定提示：开通了认定且尚未认定时显示，点击进认定中心
 */
public class IndexProfessionalFragment extends BaseFragment {

    private TextView professionalText;

    /**
     * The view does not watch the session, so the prompt reflects a changed userStatus only after
     * this runs again.
     */
    public void refresh() {
        if (professionalText == null) {
            return;
        }
        // Shown only when the feature flag is "1" and the accreditation status is anything but
        // "1", including null; a null userStatus hides the prompt.
        if (UserSession.userStatus != null
                && "1".equals(UserSession.userStatus.getIsEnableAccreditedInvestor())
                && !"1".equals(UserSession.userStatus.getAccreditedInvestorStatus())) {
            professionalText.setVisibility(View.VISIBLE);
        } else {
            professionalText.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (professionalText == null) {
            int padding = (int) (10 * getResources().getDisplayMetrics().density);
            professionalText = new TextView(getActivity());
            professionalText.setPadding(padding, padding, padding, padding);
            professionalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            professionalText.setTextColor(Color.parseColor("#7f8298"));
            professionalText.setText("完成专业投资者认定，购买更多产品");
            professionalText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PiwikTracking.trackEvent("home", "professional");
                    Intent intent = new Intent(getActivity(), ProfessionalCenterActivity.class);
                    // pageType is always sent as "1" from this entry point.
                    intent.putExtra("pageType", "1");
                    startActivity(intent);
                }
            });
            refresh();
        }
        return professionalText;
    }
}
