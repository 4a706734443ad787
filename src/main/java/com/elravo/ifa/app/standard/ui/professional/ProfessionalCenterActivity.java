/*
 * Shows an ordered checklist of account-setup steps and sends each tapped step to the screen that
 * completes it. The steps are planner binding or identity check, risk test, bank card, occupation
 * and address, and optionally professional-investor status. buildItems derives each step's done or
 * pending state from UserSession.userInfo and UserSession.userStatus, and the adapter renders it.
 * onResume either rebuilds from the cached session or, when AppPrefs flags stale data, calls
 * loadData. loadData sends one batched JSON-RPC request for status and info, stores the replies in
 * UserSession and then rebuilds. handleItemClick reads the same session fields to pick a
 * destination.
 */
package com.elravo.ifa.app.standard.ui.professional;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.ProfessionalCenterItemModel;
import com.elravo.ifa.app.standard.model.UserInfoModel;
import com.elravo.ifa.app.standard.model.UserStatusModel;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.VisitWebActivity;
import com.elravo.ifa.app.standard.ui.account.BindCardActivity;
import com.elravo.ifa.app.standard.ui.account.IdCardConfirmActivity;
import com.elravo.ifa.app.standard.ui.account.PrivateIndexActivity;
import com.elravo.ifa.app.standard.ui.account.PrivateReviewActivity;
import com.elravo.ifa.app.standard.ui.account.TradePasswordActivity;
import com.elravo.ifa.app.standard.ui.professional.institution.InstitutionIndexActivity;
import com.elravo.ifa.app.standard.ui.setting.SettingAccountActivity;
import com.elravo.ifa.app.standard.ui.setting.SettingFinancialActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import android.support.v7.widget.LinearLayoutManager;
import com.elravo.king.framework.util.StringUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证中心
 */
public class ProfessionalCenterActivity extends BaseHeadActivity {
    /**
     * initViews runs here, before the first onResume, so the adapter exists by the time
     * refreshItems calls notifyDataSetChanged on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A pageType of "1" swaps the first step from identity check to planner binding and
        // appends the professional-investor step; any other value, including null, gives the
        // five-step identity variant.
        pageType =getIntent().getStringExtra("pageType");

        // isInstitution is set only here; it stays false when userInfo is still null at creation,
        // and a later loadData does not recompute it.
        if(UserSession.userInfo != null){
            isInstitution = "2".equals(UserSession.userInfo.getNoahAccountType());
        }

        setTitleText("认证中心");
        setPageName("认证中心");
        initViews();
    }

    /**
     * True when the session account type is "2"; it switches the address step and the
     * professional-investor step to their institution flows.
     */
    private boolean isInstitution;
    String pageType;

    /**
     * Both icons are given explicit bounds in initViews because setCompoundDrawables draws a
     * drawable only within its bounds.
     */
    Drawable finishedIcon;
    Drawable arrowIcon;

    private void initViews() {
         finishedIcon = getResources().getDrawable(R.drawable.private_finished_icon);
        // The check icon is sized 16 by 16 through dip2px; the arrow below is 9 wide by 16 high.
        finishedIcon.setBounds(0,0, CommonUtil.dip2px(getBaseContext(),16f),CommonUtil.dip2px(getBaseContext(),16f));
         arrowIcon = getResources().getDrawable(R.mipmap.icon_arrow_right3);

        arrowIcon.setBounds(0,0, CommonUtil.dip2px(getBaseContext(),9f),CommonUtil.dip2px(getBaseContext(),16f));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        // The adapter is bound to the items list itself, so buildItems must refill that same list
        // instead of replacing it.
        adapter = new CommonAdapter<ProfessionalCenterItemModel>(ProfessionalCenterActivity.this,R.layout.professionalcenteractivity_item,items) {
            @Override
            protected void convert(ViewHolder holder, final ProfessionalCenterItemModel item, int position) {
                holder.setText(R.id.tv_name,item.getName());
                holder.setText(R.id.tv_status,item.getStatusDetail());

                final TextView tv = (TextView) holder.getView(R.id.tv_status);

                // Rows are recycled, so the listener and status drawables are cleared first;
                // otherwise a reused row could keep the arrow or click target of an earlier step.
                holder.setOnClickListener(R.id.ll_item,null);
                tv.setCompoundDrawables(null, null, null, null);

                // Status "1" means the step is done and is shown with the check icon and no click
                // handler, even though the clickable loop may have marked it unclickable anyway.
                if ("1".equals(item.getStatus())){
                    tv.setCompoundDrawables(finishedIcon, null, null, null);
                    holder.setImageDrawable(R.id.iv_icon, getResources().getDrawable(item.getIcon()));
                    tv.setTextColor(getResources().getColor(R.color.com_assist_B));
                    holder.setTextColor(R.id.tv_name, getResources().getColor(R.color.com_font_A));
                } else if (item.isClickable()){
                    tv.setCompoundDrawables(null, null, arrowIcon, null);
                    tv.setTextColor(getResources().getColor(R.color.com_font_A));
                    holder.setTextColor(R.id.tv_name, getResources().getColor(R.color.com_font_A));
                    holder.setImageDrawable(R.id.iv_icon, getResources().getDrawable(item.getIcon()));

                    // Only the row chosen as clickable by buildItems gets a listener, so the user
                    // can act on just one pending step at a time.
                    holder.setOnClickListener(R.id.ll_item, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            handleItemClick(item);
                        }
                    });
                } else {
                    // Pending steps that are not next in line are greyed out and use the hit icon
                    // variant.
                    holder.setTextColor(R.id.tv_name, getResources().getColor(R.color.com_font_C));
                    holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.com_font_C));
                    holder.setImageDrawable(R.id.iv_icon, getResources().getDrawable(item.getIcon_hit()));
                    holder.setOnClickListener(R.id.ll_item,null);
                }
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Dispatches on the step type given to the ProfessionalCenterItemModel constructor in
     * buildItems; an unknown type does nothing.
     */
    private void handleItemClick(ProfessionalCenterItemModel item) {
        switch(item.getType()){   //1:绑定理财师 2:风险测试 3:绑定银行卡 4：填写资料 5:专业投资者状态 6:身份验证
            case 1 ://绑定理财师
                Intent intent = new Intent(this,SettingFinancialActivity.class);
                intent.putExtra("new_regisier_agoactivity", true);
                startActivity(intent);
                break;
            case 2 ://风险评测
                Intent intent1 = new Intent(this, CommonWebActivity.class);
                // An empty configured risk URL falls back to a built-in page address; a non-empty
                // one is used as is.
                if("".equals(AppConfig.riskEvaluationUrl)) {
                    intent1.putExtra("url", "https://static.app.example/appview/riskevaluation/index.html");
                }else{
                    intent1.putExtra("url", AppConfig.riskEvaluationUrl);
                }
                intent1.putExtra("wherefrom","PersonalCenterActivity");
                intent1.putExtra("title","风险评测");
                startActivity(intent1);
                break;
            case 3://绑定银行卡
                // With no trade password set ("0"), or with bank state "6", the user goes to the
                // trade-password screen first; otherwise straight to card binding. Both screens
                // receive pageStyleTag 2.
                if ("0".equals(UserSession.userStatus.getIsSetTradePassword())||"6".equals(UserSession.userStatus.getIsBindBank())){
                    Intent intent2 = new Intent(this, TradePasswordActivity.class);
                    intent2.putExtra("pageStyleTag",2);
                    startActivity(intent2);
                }else{
                    Intent bindCardIntent = new Intent(this, BindCardActivity.class);
                    bindCardIntent.putExtra("pageStyleTag",2);
                    startActivity(bindCardIntent);
                }
                break;
            case 4://填写资料
                // Institution accounts cannot edit occupation and address here and only get a
                // dialog telling them to contact their planner.
                if(isInstitution){
                    showTextDialog("","请联系您的理财师走线下变更流程","我知道了");
                }else{
                    Intent settingAccountIntent = new Intent(ProfessionalCenterActivity.this,SettingAccountActivity.class);
                    startActivity(settingAccountIntent);
                }
                break;
            case 5://专业投资者状态
                // Already certified users (status "1") get no action; the branches below key off
                // the self-declaration status "0", "1" or "2", and any other value also does
                // nothing.
                if(!"1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorStatus())){
                    // Self status "0" means not yet declared, so the user first fills in the
                    // declaration form.
                    if("0".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorSelfStatus())){//认定与审核状态
                        //—未认定:请填写资料

                        Intent selfIntent = new Intent(ProfessionalCenterActivity.this,ProfessionalSelfActivity.class);
                        startActivity(selfIntent);

                    }else if("1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorSelfStatus())){

                        // Declared but questionnaire status "0" opens the web questionnaire with
                        // the fromapp=funduser query appended; a questionnaire status other than
                        // "0" or "1" does nothing.
                        if("0".equals(UserSession.userStatus.getMProfessionalModel().getUserProfessionalQuestionStatus())){//未填问卷:→去答题
                            Intent questionnaireIntent = new Intent(ProfessionalCenterActivity.this,VisitWebActivity.class);
                            // A configured questionnaire URL must carry no query string of its
                            // own, since "?fromapp=funduser" is appended directly.
                            if (!"".equals(AppConfig.questionnaireUrl)) {
                                questionnaireIntent.putExtra("url", AppConfig.questionnaireUrl+ "?fromapp=funduser");
                            }else{
                                questionnaireIntent.putExtra("url", "https://static.app.example/static/authcenter/quest.html?fromapp=funduser");
                            }
                            startActivity(questionnaireIntent);
                        }else if("1".equals(UserSession.userStatus.getMProfessionalModel().getUserProfessionalQuestionStatus())){
                            //已填问卷
                            if(!isInstitution && "1".equals(UserSession.userStatus.getAccreditedInvestorStatus())){
                                // A natural person whose accredited-investor status is "1" is
                                // treated as already under review and only sees the waiting
                                // message.
                                showMessageDialog("","您的专业投资者申请正在审核中，将在1个交易日内完成审核，请耐心等待。");
                            }else if(!"0".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())
                                    && !"1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())
                                    && !"11".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())){
                                //未申请:→可点击去申请--表单填
                               if(isInstitution){
                                   // Apply status other than "0", "1" or "11" counts as no
                                   // application yet, so the upload screen opens with isReview
                                   // "0"; those three values lead to the review screens below.
                                   Intent applicationIntent = new Intent(ProfessionalCenterActivity.this,InstitutionIndexActivity.class);
                                   applicationIntent.putExtra("isReview","0");
                                   applicationIntent.putExtra("title","上传资料");
                                   startActivity(applicationIntent);
                               }else{
                                   Intent applicationIntent = new Intent(ProfessionalCenterActivity.this,PrivateIndexActivity.class);
                                   startActivity(applicationIntent);
                               }
                            }else{
                                //有申请
                                if(isInstitution){
                                    Intent applicationIntent = new Intent(ProfessionalCenterActivity.this,InstitutionIndexActivity.class);
                                    applicationIntent.putExtra("isReview","1");
                                    applicationIntent.putExtra("title","审核中");
                                    startActivity(applicationIntent);
                                }else{
                                    Intent applicationIntent = new Intent(ProfessionalCenterActivity.this,PrivateReviewActivity.class);
                                    applicationIntent.putExtra("title","审核中");
                                    startActivity(applicationIntent);
                                }

                            }
                        }
                    }else if("2".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorSelfStatus())){
                        // Self status "2" follows the same apply or review split as status "1" but
                        // skips the questionnaire check.
                        if(!isInstitution && "1".equals(UserSession.userStatus.getAccreditedInvestorStatus())){
                            showMessageDialog("","您的专业投资者申请正在审核中，将在1个交易日内完成审核，请耐心等待。");
                        }else if(isInstitution){
                            //机构
                            if(!"0".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())
                                    && !"1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())
                                    && !"11".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())){
                                //未申请专业投资:
                                Intent applicationIntent = new Intent(ProfessionalCenterActivity.this,InstitutionIndexActivity.class);
                                applicationIntent.putExtra("isReview","0");
                                applicationIntent.putExtra("title","上传资料");
                                startActivity(applicationIntent);
                            }else{
                                //有申请
                                Intent applicationIntent = new Intent(ProfessionalCenterActivity.this,InstitutionIndexActivity.class);
                                applicationIntent.putExtra("isReview","1");
                                applicationIntent.putExtra("title","审核中");
                                startActivity(applicationIntent);
                            }
                        }else{
                            //自然人
                            if(!"0".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())
                                    && !"1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())
                                    && !"11".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorApplyStatus())){
                                //未申请专业投资:
                                Intent applicationIntent = new Intent(ProfessionalCenterActivity.this,PrivateIndexActivity.class);
                                startActivity(applicationIntent);
                            }else {
                                //有申请
                                Intent applicationIntent = new Intent(ProfessionalCenterActivity.this,PrivateReviewActivity.class);
                                applicationIntent.putExtra("title","审核中");
                                startActivity(applicationIntent);

                            }
                        }
                    }

                }
                break;
            case 6://身份验证
                // Identity verification is shown only when pageType is not "1" and opens the
                // ID-card confirmation screen.
                Intent intent2 = new Intent(ProfessionalCenterActivity.this,IdCardConfirmActivity.class);
                startActivity(intent2);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A stale-data flag in AppPrefs forces a network reload, which clears the flag once user
        // info arrives; otherwise the list is rebuilt from the session already in memory.
        if(AppPrefs.isNeedUserInfoAndStatus(this)){
            loadData();
        }else {
            refreshItems();
        }
    }



    /**
     * Set up in initViews and reused for every rebuild.
     */
    RecyclerView recyclerView;
    CommonAdapter<ProfessionalCenterItemModel> adapter;
    /**
     * Rebuilt in place on each refresh; its order is the order of the steps, which the clickable
     * pass depends on.
     */
    List<ProfessionalCenterItemModel> items = new ArrayList<ProfessionalCenterItemModel>();

    /**
     * Must run on the main thread because it notifies the adapter; loadData routes its calls
     * through runOnUiThread for that reason.
     */
    final void refreshItems(){
        buildItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the list and creates fresh models, so nothing carries over from an earlier refresh.
     */
    private void buildItems(){
        items.clear();

        if("1".equals(pageType)){
            final ProfessionalCenterItemModel item_1 = new ProfessionalCenterItemModel(1);//绑定理财师

            item_1.setName("绑定理财师");
            item_1.setIcon_hit(R.mipmap.icon_acount_hit);
            item_1.setIcon(R.mipmap.icon_acount);

            // Binding is shown as done only when userInfo exists and faId is non-empty; every
            // other case, including a null userInfo, reads as unbound.
            if(UserSession.userInfo != null && "0".equals(UserSession.userInfo.applyFa)
                    && StringUtils.isEmpty((UserSession.userInfo.faId))){
                item_1.setStatusDetail("未绑定");
                item_1.setStatus("-1");

            }else if(UserSession.userInfo != null && !StringUtils.isEmpty((UserSession.userInfo.faId))){
                item_1.setStatusDetail("已绑定");
                item_1.setStatus("1");
            }else{
                item_1.setStatusDetail("未绑定");
                item_1.setStatus("-1");
            }

            items.add(item_1);
        }else{
            final ProfessionalCenterItemModel item_1 = new ProfessionalCenterItemModel(6);//身份验证

            item_1.setName("身份验证");
            item_1.setIcon_hit(R.mipmap.icon_acount_hit);
            item_1.setIcon(R.mipmap.icon_acount);

            // Only customer type "9" counts as unverified; a null userInfo counts as verified.
            if (UserSession.userInfo != null && "9".equals(UserSession.userInfo.getNoahCustomerType())) {
                item_1.setStatusDetail("未验证");
                item_1.setStatus("-1");

            }else{
                item_1.setStatusDetail("已验证");
                item_1.setStatus("1");
            }

            items.add(item_1);
        }


        final ProfessionalCenterItemModel item_2 = new ProfessionalCenterItemModel(2);//风险评测
        item_2.setIcon(R.mipmap.icon_risk);
        item_2.setIcon_hit(R.mipmap.icon_risk_hit);
        item_2.setName("风险评测");

        // Any risk flag other than "0" counts as tested, while a null userInfo counts as untested.
        if(UserSession.userInfo != null && !"0".equals(UserSession.userInfo.getIsTestRisk())){
            item_2.setStatus("1");
            item_2.setStatusDetail("已评测");
        }else{
            item_2.setStatus("-1");
            item_2.setStatusDetail("未评测");
        }

        items.add(item_2);

        final ProfessionalCenterItemModel item_3 = new ProfessionalCenterItemModel(3);//绑定银行卡
        item_3.setName("绑定银行卡");
        item_3.setIcon_hit(R.mipmap.icon_bank_hit);
        item_3.setIcon(R.mipmap.icon_bank);

        if(UserSession.userStatus != null){
            String isBindBank = UserSession.userStatus.getIsBindBank();
            // Bank states "1", "8" and "-1" count as bound; any other value, or a null userStatus,
            // is unbound.
            if ("1".equals(isBindBank) || "8".equals(isBindBank) || "-1".equals(isBindBank)){
                item_3.setStatus("1");
                item_3.setStatusDetail("已绑定");
            }else{
                item_3.setStatus("-1");
                item_3.setStatusDetail("未绑定");
            }
        }else{
            item_3.setStatus("-1");
            item_3.setStatusDetail("未绑定");
        }

        items.add(item_3);

        final ProfessionalCenterItemModel item_4 = new ProfessionalCenterItemModel(4);//填写职业和地址
        item_4.setName("填写职业和地址");
        item_4.setIcon_hit(R.mipmap.icon_address_hit);
        item_4.setIcon(R.mipmap.icon_address);

        // A null userStatus counts as filled in here, unlike the bank step above, so with no
        // status loaded this step never blocks the next one.
        if(UserSession.userStatus != null && !"1".equals(UserSession.userStatus.getIsSetUserInfo())){//设置客户信息，1：已设置
            item_4.setStatus("-1");
            item_4.setStatusDetail("未填写");
        }else{
            item_4.setStatus("1");
            item_4.setStatusDetail("已填写");
        }

        items.add(item_4);

        // The professional-investor step is last and exists only in the pageType "1" variant.
        if("1".equals(pageType)){
            //专业投资者认定
            final ProfessionalCenterItemModel item_5 = new ProfessionalCenterItemModel(5);

            item_5.setName("专业投资者认定");
            item_5.setIcon_hit(R.mipmap.icon_professional_hit);
            item_5.setIcon(R.mipmap.icon_professional);

            // Status "0" is uncertified, "1" certified and "2" expired; with any other value or a
            // null userStatus, setStatus is never called, so the step is neither done nor pending.
            if(UserSession.userStatus != null && "0".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorStatus())){
                //0:未认定 1:已认定 2:已过期
                item_5.setStatus("-1");
                item_5.setStatusDetail("未认定");
            }else if(UserSession.userStatus != null && "1".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorStatus()) ){
                item_5.setStatus("1");
                item_5.setStatusDetail("已认定");
            }else if(UserSession.userStatus != null && "2".equals(UserSession.userStatus.getMProfessionalModel().getProfessionalInvestorStatus()) ){
                item_5.setStatus("-1");

                item_5.setStatusDetail("已过期");
            }

            items.add(item_5);
        }

        //设置clickable
        for(int i = 0; i < items.size(); i++){
            // The loop marks the first item with status "-1" clickable and stops. Every item
            // before it is set unclickable, and later items keep their constructed value. Example:
            // statuses 1, -1, -1, 1 give item 0 unclickable and item 1 clickable, then stop.
            if(i == 0){
                if("-1".equals(items.get(i).getStatus())){
                    items.get(i).setClickable(true);
                    break;
                }else{
                    items.get(i).setClickable(false);
                    continue;
                }
            }

            // When this point is reached the previous item was always just set unclickable, since
            // a clickable one ends the loop, so in effect only the "-1" test decides.
            if("-1".equals(items.get(i).getStatus()) && !items.get(i-1).isClickable()){
                items.get(i).setClickable(true);
                break;
            }else{
                items.get(i).setClickable(false);
                continue;
            }
        }

    }


    /**
     * Last parsed reply summary; index 0 is checked as an error code, 1 as a message and 2 as a
     * dialog title by onDataLoaded.
     */
    String[] results;

    /**
     * The batched request is built by buildRequestParams and its replies are matched back by their
     * ids 6011 and 6012.
     */
    private void loadData(){
        runInBackground(new ListRequestTask(buildRequestParams(),true) {
            @Override
            protected void onEmptyResult() {
                // With no reply data, the list is still rebuilt from cached session objects, but
                // only when both exist.
                if(UserSession.userInfo != null && UserSession.userStatus != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshItems();
                        }
                    });
                }
                super.onEmptyResult();
            }

            @Override
            protected void onDataLoaded(List<JSONObject> results) {
                hideLoading();
                try {
                    // The field is qualified because the callback parameter has the same name and
                    // would otherwise shadow it.
                    ProfessionalCenterActivity.this.results = CommonUtil.parseResult(results);

                    // When handleErrorCode reports it handled the code, the method returns before
                    // parsing, so the session and the list stay unchanged.
                    if (handleErrorCode(ProfessionalCenterActivity.this.results[0])) {
                        return;
                    }

                    // A non-blank message aborts parsing. If both session objects exist, message 3
                    // is sent first, and then the dialog uses index 2 as its title.
                    if (!StringUtils.isBlank(ProfessionalCenterActivity.this.results[1])) {
                        String errorMessage = ProfessionalCenterActivity.this.results[1];

                        if(UserSession.userInfo != null && UserSession.userStatus != null) {
                            // Sent only when both cached session objects exist, right before the
                            // result dialog.
                            sendEmptyMessage(3);
                        }
                        showResultDialog(ProfessionalCenterActivity.this.results[2], errorMessage);
                        return;
                    }

                    // Replies are matched by id, not by position, so their order in the batch
                    // response does not matter.
                    for (JSONObject o : results) {
                        switch (o.getInt("id")) {
                            case 6011:
                                String represat = o.optString("result");
                                // A reply that fails to parse into a model leaves the previous
                                // userStatus in place.
                                UserStatusModel userStatusModel = JsonUtils.fromJson(represat,UserStatusModel.class);

                                if(userStatusModel != null){
                                    UserSession.userStatus = userStatusModel;
                                }
                                break;
                            case 6012:
                                String user = o.optString("result");
                                hideLoading();

                                // Only a parsed user info is stored in the session and in prefs,
                                // and only then is the stale flag cleared; a failure here means
                                // the next onResume reloads again.
                                UserInfoModel model = JsonUtils.fromJson(user, UserInfoModel.class);
                                if(model != null) {
                                    UserSession.userInfo = model;
                                    AppPrefs.setUserInfo(ProfessionalCenterActivity.this, user);
                                    if(AppPrefs.isNeedUserInfoAndStatus(ProfessionalCenterActivity.this)){
                                        AppPrefs.setNeedUserInfoAndStatus(ProfessionalCenterActivity.this,false);
                                    }
                                }

                                break;
                        }
                    }

                    // The rebuild goes through the main thread because it notifies the adapter.
                    runOnUiThread(new  Runnable(){
                        @Override
                        public void run() {
                            refreshItems();
                        }
                    });

                } catch (JSONException e) {
                    // A JSONException, for example from getInt when a reply lacks "id", skips the
                    // rebuild, although replies handled before it may already have updated the
                    // session.
                    sendEmptyMessage(5);
                    return;
                }

            }
        });
    }



    /**
     * The ids, methods and params lists are index-aligned: 6011 pairs with user.get_user_status
     * and 6012 with user.get_user_info, both with empty parameter maps.
     */
    private String buildRequestParams() {
        List<String> ids = new ArrayList<String>(2);
        ids.add("6011");
        ids.add("6012");
        List<String> methods = new ArrayList<String>(2);
        methods.add("user.get_user_status");
        methods.add("user.get_user_info");
        List<Map<String, Object>> params = new ArrayList<Map<String, Object>>(2);
        // The two maps stay empty; 1 and 4 are only initial capacities.
        params.add(new HashMap<String, Object>(1));
        params.add(new HashMap<String, Object>(4));
        return JsonRpc.buildBatchRequest(ids,methods,params);
    }

}
