/*
 * Fetches the user's investor record with the user.view_professional_investor call, parses the
 * result and its nested template, and keeps the income and assets texts. The background callback
 * posts message 1001 to a Handler, which reveals the root layout and picks the tip text, showing
 * the rejection reason when one applies. The two buttons open IncomeActivity or AssetsActivity
 * with the matching template text and the whole investor model. On resume the screen closes once
 * PhotoSelectionState.selectedIndex equals 1001.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.AccreditedInvestorModel;
import com.elravo.ifa.app.standard.model.AccreditedInvestorTemplateModel;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class PrivateIndexActivity extends BaseHeadActivity implements View.OnClickListener {

    private LinearLayout rootLayout;
    private TextView tipsText;
    private RelativeLayout incomeLayout;
    private RelativeLayout assetsLayout;
    private ImageView incomeButton;
    private ImageView assetsButton;
    private int screenHeight;
    /**
     * Stays null until the request succeeds; the handler and both buttons read it.
     */
    AccreditedInvestorModel investorModel;
    String income;
    String assets;

    private void initViews() {
        setTitleText("上传资料");
        setPageName("上传资料");
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        tipsText = (TextView) findViewById(R.id.txt_tips);
        incomeLayout = (RelativeLayout) findViewById(R.id.income_layout);
        assetsLayout = (RelativeLayout) findViewById(R.id.assets_layout);
        // Each section gets a quarter of the display height, e.g. a 1920-pixel-high display gives
        // two 480-pixel rows.
        incomeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 4));
        assetsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 4));
        incomeButton = (ImageView) findViewById(R.id.btn_income);
        assetsButton = (ImageView) findViewById(R.id.btn_assets);
        incomeButton.setOnClickListener(this);
        assetsButton.setOnClickListener(this);
        loadInvestorInfo();
    }

    private void loadInvestorInfo() {
        // The call takes no parameters.
        String requestString = JsonRpc.buildRequest("1", "user.view_professional_investor", new HashMap<String, String>());
        runInBackground(new BaseActivity.MapRequestTask(requestString) {
            @Override
            protected void onSuccess(Map<?, ?> jsonObject) {
                hideLoading();
                // The result is turned into a string and parsed into the model; its investor
                // template is itself a JSON string, so it is parsed a second time.
                String result = jsonObject.get("result").toString();
                investorModel = JsonUtils.fromJson(result, AccreditedInvestorModel.class);
                AccreditedInvestorTemplateModel model = JsonUtils.fromJson(investorModel.getInvestorTemplate(), AccreditedInvestorTemplateModel.class);
                income = model.getIncome();
                assets = model.getAssets();
                // income and assets are set before 1001 is posted, so they are in place once the
                // handler and the buttons use them.
                handler.sendEmptyMessage(1001);
            }

            @Override
            protected void onFailure(Map<?, ?> jsonObject) {
                super.onFailure(jsonObject);
                hideLoading();
            }
        });
    }

    /**
     * Runs on the main thread, so the views are changed here rather than in the background
     * callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    rootLayout.setVisibility(View.VISIBLE);
                    // The rejection text appears only when the status isn't "1", the apply status
                    // is "2", "4" or "12" and a failure reason exists; for example status "1" or
                    // apply status "3" falls through to the default notice.
                    if (!"1".equals(investorModel.getProfessionalInvestorStatus())) {
                        if ("2".equals(investorModel.getProfessionalInvestorApplyStatus())
                                || "4".equals(investorModel.getProfessionalInvestorApplyStatus())
                                || "12".equals(investorModel.getProfessionalInvestorApplyStatus())) {
                            if (!TextUtils.isEmpty(investorModel.getFailureReason())) {
                                // Html.fromHtml renders the reason in red and turns the br tags
                                // into line breaks.
                                tipsText.setText(Html.fromHtml("<font color='#f24848'>您上传的材料因以下原因未通过审核：“"
                                        + investorModel.getFailureReason() + "”</font><br />" +
                                        "请您提供符合条件的材料，可选择以下任意一种证明方式。<br />" +
                                        "交易日15:00前提交，当日审核完成；交易日15:00后提交，下个交易日审核完成。"));
                                // Returning skips the default notice below, which would otherwise
                                // replace the rejection text.
                                return;
                            }
                        }
                    }
                    tipsText.setText(getResources().getString(R.string.investor_income_notice3));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_income:
                Intent intent = new Intent(PrivateIndexActivity.this, IncomeActivity.class);
                intent.putExtra("income", income);
                // Both screens receive the same full model under the key "result", along with
                // their own template text.
                intent.putExtra("result", investorModel);
                startActivity(intent);
                break;
            case R.id.btn_assets:
                Intent assetsIntent = new Intent(PrivateIndexActivity.this, AssetsActivity.class);
                assetsIntent.putExtra("assets", assets);
                assetsIntent.putExtra("result", investorModel);
                startActivity(assetsIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event is tracked on every creation, before the views are set up.
        PiwikTracking.trackEvent("pcenter", "qualified");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 判断回调
        if (PhotoSelectionState.selectedIndex == 1001) {
            finish();
            System.gc();
        }
    }
}
