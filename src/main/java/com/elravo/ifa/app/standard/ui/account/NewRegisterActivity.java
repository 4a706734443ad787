/*
 * Hosts a three-page registration flow: basic info, trade password and card binding fragments swap
 * in one container. Fragments receive `stepHandler`, and the message codes they post move the flow
 * forward, launch a risk test, or toggle overlays. The starting page comes from the intent extra
 * `newRegisterFLag` (7176, 7177 or 7178). A fragment restored by the FragmentManager after
 * recreation overrides that value. On the first page, a qualified-investor overlay collects one of
 * three choices and forwards it to the basic-info fragment. A finished risk test advances to page
 * two and saves the session id and phone number.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.widget.CommonConfirmDialog;

/**
 * The activity is the single click listener for the header back button, the three investor rows
 * and the confirm button, all routed by view id in onClick.
 */
public class NewRegisterActivity extends FragmentActivity implements View.OnClickListener {
    private BasicInfoFragment basicInfoFragment = null;//第一页面
    private TradePasswordFragment tradePasswordFragment = null;//第二页面
    private BindCardFragment bindCardFragment = null;//第三页面

    /**
     * Request code for the risk test activity; onActivityResult matches it to advance the flow.
     */
    private static final int REQUESTCODE_RISK_TEST = 100;

    private RelativeLayout titleLayout;//顶部布局
    private LinearLayout beyondThreeHundredsLayout;//300万以上
    private LinearLayout beyondFiftyLayout;
    private LinearLayout investLayout;

    private ImageView imgBeyondThreeHundreds;
    private ImageView imgBeyondFifty;
    private ImageView imgInvest;

    private FrameLayout fragmentParent;//fragment拖管

    private TextView headTitle;//标题
    private TextView stepOneText;//第一步
    private TextView stepTwoText;//第二步
    private TextView stepThreeText;//第三步

    private ImageView imgStepOne;
    private ImageView imgStepTwo;
    private ImageView imgStepThree;

    private View stepOneLine;
    private View stepTwoLine;
    private View stepTwoTwoLine;

    /**
     * Shown on message 135791 and hidden on 135790. While visible, its touch listener consumes
     * every touch so the header cannot be tapped during a fragment switch.
     */
    private View windowBackView;//在fragment切换时禁止用户再次点击头部的按钮

    private View stepOneBar;

    /**
     * 7176, 7177 and 7178 mark the first, second and third page. onClick and onKeyDown read this
     * value to decide how back behaves.
     */
    private int currentStep = 7176;//初始化为第一页

    private boolean fromPreviousActivity=false;

    private Button headBackButton;//头部的取消按钮

    private RelativeLayout headBackPanel;//头部取消按钮

    private FragmentManager fragmentManager;//fragment管理器

    private ScrollView qualifiedScroll;//合格投资者滑动框体

    private Button qualifiedConfirmButton;//合格投资者确认按钮

    private CommonConfirmDialog cancelDialog;

    /**
     * Exposed through isBackEnabled. It becomes false when the flow starts past page one, unless
     * skipAllowed is set.
     */
    private boolean backAllowed =true;
    private boolean skipAllowed =false;

    private FrameLayout frameContainer;

    /**
     * Decides whether showStep reveals the header back panel, and whether the back key on later
     * pages falls through to the default handling.
     */
    private boolean showBackButton=false;

    private int unusedCounter=0;

    //合格投资者
    private int selectedIndex = -1;


    /**
     * Every fragment gets this handler. The message codes here are the only path that advances
     * pages or toggles the overlays.
     */
    private Handler stepHandler=new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Page one is done: mark page two and replace the container's fragment.
                // onActivityResult also posts 789 after the risk test.
                case 789:
                    //第一页注册完成，显示第二页
                    showStep(1);
                    fragmentManager.beginTransaction().replace(R.id.fl_fragmentParent, tradePasswordFragment).commit();
                    break;
                case 798:
                    //开始绑定界面
                    showStep(2);
                    fragmentManager.beginTransaction().replace(R.id.fl_fragmentParent, bindCardFragment).commit();
                    break;
                // Opens the risk test for a result, with a slide-in-from-bottom animation. The
                // result comes back in onActivityResult.
                case 1789:
                    Intent intent = new Intent(NewRegisterActivity.this, NewRegisterRiskTestActivity.class);
                    startActivityForResult(intent, REQUESTCODE_RISK_TEST);
                    overridePendingTransition(R.anim.timepicker_anim_enter_bottom, R.anim.timepicker_anim_exit_bottom);
                    break;
                case 135791:
                    windowBackView.setVisibility(View.VISIBLE);
                    break;
                case 135790:
                    windowBackView.setVisibility(View.GONE);
                    break;
                // Hides the qualified-investor overlay once it is no longer needed.
                case 2789:
                    qualifiedScroll.setVisibility(View.GONE);
                    break;
            }
        }

    };
    /**
     * Argument 1 selects page two and 2 selects page three; other values change nothing. It sets
     * currentStep and paints the later step labels, icons and connector lines orange. Page one's
     * indicators are left untouched.
     */
    private void showStep(int i) {
        switch (i) {
            case 1:
                currentStep = 7177;
                if(showBackButton){
                    headBackPanel.setVisibility(View.VISIBLE);
                    headBackButton.setBackgroundResource(R.drawable.head_back_btn);
                }else {
                    headBackPanel.setVisibility(View.GONE);
                }
                stepTwoText.setTextColor(getResources().getColor(R.color.new_register_orange));
                imgStepTwo.setImageResource(R.drawable.step_selected);
                stepOneLine.setBackgroundColor(getResources().getColor(R.color.new_register_orange));
                stepTwoLine.setBackgroundColor(getResources().getColor(R.color.new_register_orange));

                break;
            case 2:
                currentStep = 7178;
                if(showBackButton){
                    headBackPanel.setVisibility(View.VISIBLE);
                    headBackButton.setBackgroundResource(R.drawable.head_back_btn);
                }else {
                    headBackPanel.setVisibility(View.GONE);
                }
                stepTwoText.setTextColor(getResources().getColor(R.color.new_register_orange));
                stepThreeText.setTextColor(getResources().getColor(R.color.new_register_orange));
                imgStepTwo.setImageResource(R.drawable.step_selected);
                imgStepThree.setImageResource(R.drawable.step_selected);
                stepOneLine.setBackgroundColor(getResources().getColor(R.color.new_register_orange));
                stepTwoLine.setBackgroundColor(getResources().getColor(R.color.new_register_orange));
                stepTwoTwoLine.setBackgroundColor(getResources().getColor(R.color.new_register_orange));
                break;
        }
    }

    /**
     * Extras are read only when a bundle exists. Without one, currentStep stays 7176 and both
     * flags stay false.
     */
    private void loadIntentExtras() {
        Intent intent= getIntent();
        if(intent!=null&&intent.getExtras()!=null){
            currentStep=intent.getIntExtra("newRegisterFLag",7176);
            fromPreviousActivity= intent.getBooleanExtra("new_regisier_agoactivity", false);
            skipAllowed= intent.getBooleanExtra("canShowSkip",false);
        }
    }

    private void initViews() {
        loadIntentExtras();//获取intent传递过来的参数,如果为空则是未指定

        //非第一个注册页面
        if(currentStep!=7176){
            backAllowed=false;
            //显示取消按钮
            showBackButton=true;
        }

        //特殊情况
        if(skipAllowed){
            backAllowed=true;
            showBackButton=false;
        }

        // Confirming in the dialog dismisses it and finishes the activity, leaving the
        // registration flow.
        cancelDialog = new CommonConfirmDialog(this, getString(R.string.newRegister_cancelDialog_title), getString(R.string.newRegister_cancelDialog_content), getString(R.string.newRegister_cancelDialog_ok), getString(R.string.newRegister_cancelDialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
                finish();//确认后退出注册流程
            }
        }, false);

        qualifiedScroll = (ScrollView)findViewById(R.id.scroll_qualified);//合格投资者滑动页面
        qualifiedConfirmButton = (Button)findViewById(R.id.btn_qualifiedConfirm);//合格投资者确认按钮

        // 300万以上
        beyondThreeHundredsLayout = (LinearLayout)findViewById(R.id.ll_beyondThreeHundreds);

        frameContainer = (FrameLayout)findViewById(R.id.fl_mainContainer);

        //50万以上
        beyondFiftyLayout = (LinearLayout)findViewById(R.id.ll_beyondFifty);

        //投资经验
        investLayout = (LinearLayout)findViewById(R.id.ll_invest);

        titleLayout = (RelativeLayout)findViewById(R.id.ll_title);

        fragmentParent = (FrameLayout)findViewById(R.id.fl_fragmentParent);

        imgBeyondThreeHundreds = (ImageView)findViewById(R.id.img_beyondThreeHundreds);
        imgBeyondFifty = (ImageView)findViewById(R.id.img_beyondFifty);

        headBackPanel = (RelativeLayout)findViewById(R.id.common_head_back_panel);
        imgInvest = (ImageView)findViewById(R.id.img_invest);

        beyondThreeHundredsLayout.setOnClickListener(this);
        beyondFiftyLayout.setOnClickListener(this);
        investLayout.setOnClickListener(this);
        qualifiedConfirmButton.setOnClickListener(this);

        headBackButton = (Button)findViewById(R.id.common_head_back);
        headBackButton.setBackgroundResource(R.drawable.head_cancel_btn);
        headTitle = (TextView)findViewById(R.id.common_head_title);

        stepOneText = (TextView)findViewById(R.id.txt_stepOne);
        stepTwoText = (TextView)findViewById(R.id.txt_stepTwo);
        stepThreeText = (TextView)findViewById(R.id.txt_stepThree);

        imgStepOne = (ImageView)findViewById(R.id.img_stepOne);
        imgStepTwo = (ImageView)findViewById(R.id.img_stepTwo);
        imgStepThree = (ImageView)findViewById(R.id.img_stepThree);

        stepOneBar = findViewById(R.id.view_stepOne);

        stepOneLine = findViewById(R.id.view_stepOneOne);
        stepTwoLine = findViewById(R.id.view_stepTwo);
        stepTwoTwoLine = findViewById(R.id.view_stepTwoTwo);
        windowBackView = findViewById(R.id.view_windowBack);

        //屏蔽主窗体滑动效果
        windowBackView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(windowBackView.getVisibility()==View.VISIBLE) {
                    return true;
                }
                return false;
            }
        });

        headBackButton.setOnClickListener(this);
        headTitle.setText(getString(R.string.newRegister_title));

        // Fresh fragments are created and wired first; a restored fragment below replaces the
        // matching one.
        basicInfoFragment = new BasicInfoFragment();
        tradePasswordFragment = new TradePasswordFragment();
        bindCardFragment = new BindCardFragment();

        basicInfoFragment.setParentHandler(stepHandler);
        tradePasswordFragment.setResultHandler(stepHandler);
        bindCardFragment.setHandler(stepHandler);



        fragmentManager = getSupportFragmentManager();

        //恢复系统重建时已存在的fragment
        Fragment restored = fragmentManager.findFragmentById(R.id.fl_fragmentParent);
        if (restored instanceof BasicInfoFragment) {
            basicInfoFragment = (BasicInfoFragment) restored;
            basicInfoFragment.setParentHandler(stepHandler);
            currentStep = 7176;
        } else if (restored instanceof TradePasswordFragment) {
            tradePasswordFragment = (TradePasswordFragment) restored;
            tradePasswordFragment.setResultHandler(stepHandler);
            currentStep = 7177;
        } else if (restored instanceof BindCardFragment) {
            bindCardFragment = (BindCardFragment) restored;
            bindCardFragment.setHandler(stepHandler);
            currentStep = 7178;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();



        // A fragment is added only when nothing was restored, so the container never gets a second
        // stacked fragment. The qualified overlay is shown on page one even after a restore.
        switch (currentStep) {
            case 7176:
                if (restored == null) {
                    transaction.add(R.id.fl_fragmentParent, basicInfoFragment);
                }
                qualifiedScroll.setVisibility(View.VISIBLE);
                break;
            case 7177:
                showStep(1);
                if (restored == null) {
                    transaction.add(R.id.fl_fragmentParent, tradePasswordFragment);
                }
                break;
            case 7178:
                showStep(2);
                if (restored == null) {
                    transaction.add(R.id.fl_fragmentParent, bindCardFragment);
                }
                break;
        }


        transaction.commit();


    }

    public boolean isFromPreviousActivity() {
        return fromPreviousActivity;
    }

    public boolean isBackEnabled(){
        return backAllowed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any return from the risk test, whatever its resultCode, moves to page two. It also
            // stores the session id and the user's mobile phone in AppPrefs, so
            // UserSession.userInfo must be set by then.
            case REQUESTCODE_RISK_TEST:
                LogUtil.debug("xyz test4","saveSid"+UserSession.sessionId);
                stepHandler.sendEmptyMessage(789);

                AppPrefs.setSd(getApplicationContext(), UserSession.sessionId);
                AppPrefs.setLoginPhone(getApplicationContext(), UserSession.userInfo.mobilePhone);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_head_back:
                // On page one the header button asks for confirmation. On later pages it finishes
                // at once.
                if (currentStep == 7176) {//当前为第一页
                    cancelDialog.show();
                } else {//非第一页,finish()
                    finish();
                }
                break;
            case R.id.ll_beyondThreeHundreds:
                // Picking any row enables confirm. The radio images are redrawn only when the
                // choice changes, so tapping the same row again just re-enables the button.
                qualifiedConfirmButton.setEnabled(true);
                if (selectedIndex != 0) {
                    selectedIndex = 0;
                    imgBeyondThreeHundreds.setImageResource(R.drawable.radio_checked);
                    imgBeyondFifty.setImageResource(R.drawable.radio_unchecked);
                    imgInvest.setImageResource(R.drawable.radio_unchecked);
                }
                break;
            case R.id.ll_beyondFifty:
                qualifiedConfirmButton.setEnabled(true);
                if (selectedIndex != 1) {
                    selectedIndex = 1;
                    imgBeyondThreeHundreds.setImageResource(R.drawable.radio_unchecked);
                    imgBeyondFifty.setImageResource(R.drawable.radio_checked);
                    imgInvest.setImageResource(R.drawable.radio_unchecked);
                }

                break;
            case R.id.ll_invest:
                qualifiedConfirmButton.setEnabled(true);
                if (selectedIndex != 2) {
                    selectedIndex = 2;
                    imgBeyondThreeHundreds.setImageResource(R.drawable.radio_unchecked);
                    imgBeyondFifty.setImageResource(R.drawable.radio_unchecked);
                    imgInvest.setImageResource(R.drawable.radio_checked);
                }

                break;
            case R.id.btn_qualifiedConfirm:
                AnalyticsFacade.onEvent(NewRegisterActivity.this, "RegQualifiedIdentify");
                AnalyticsFacade.onEvent(NewRegisterActivity.this, "RegQualifiedIdentify_suc");

                Message message = new Message();
                message.what = 101;
                //合格投资者与接口字段之间的对应关系
                message.obj = (selectedIndex + 1) + "";

                // The choice is delivered as message 101 to the basic-info fragment's
                // investorLevelHandler. The fragment instance must be the one in the container,
                // which the restore step keeps true.
                basicInfoFragment.investorLevelHandler.sendMessage(message);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.newregisteractivity);

        // Analytics debug mode is switched off before the views and fragments are set up.
        AnalyticsFacade.setDebugMode(false);//程序不运行在开发环境下 表示程序已经正式发布了
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On page one the back key is always consumed, and the cancel dialog appears only when the
        // qualified overlay is hidden. On later pages the key is swallowed unless showBackButton
        // is true, in which case default back handling runs.
        if (keyCode==KeyEvent.KEYCODE_BACK&&currentStep==7176) {
            if ( qualifiedScroll.getVisibility()!= View.VISIBLE) {
                cancelDialog.show();
            }
            return true;
        }else if(keyCode==KeyEvent.KEYCODE_BACK&&!showBackButton){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
