/*
 * Final registration step: it collects a real name and an ID card number, requires two agreement
 * checkboxes to be ticked, and sends the name, ID number and a password passed in from the
 * previous screen to the "user.id_card_verify" JSON-RPC method in the background. On success it
 * records the name and verified flag in UserSession, saves the login phone, and posts a delayed
 * message whose handler opens MainActivity and closes this screen. Leaving through the header back
 * button or the hardware Back key first asks for confirmation.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.AppConfig2;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.IdCardUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterCActivity extends BaseHeadActivity
{


    private EditText accountNameEdit;//账户名

    private EditText idNumberEdit;//证件号

    private LinearLayout ifaProtocolLayout;

    private LinearLayout investorProtocolLayout;

    private ImageView ifaProtocolCheckImage;

    private ImageView investorProtocolCheckImage;

    private Button nextButton;//下一步

    private TextView ifaAgreementText;

    private TextView investorAgreementText;

    /**
     * Shared message code: onSuccess posts it with sendDelayedMessage and handleOtherMessage
     * matches it, so both must use this same value.
     */
    private final int nextMessageWhat = 1001;

    /**
     * Starts ticked; the layout click toggles it, and nextButtonOnclick refuses to submit while it
     * is false.
     */
    private boolean ifaProtocolChecked = true;

    private boolean investorProtocolChecked = true;

    /**
     * Holds this activity, set in onCreate, so the inner listeners and the message handler can
     * call finish on it.
     */
    private BaseHeadActivity baseActivity;

    /**
     * Read from the "password_str" intent extra in onCreate and sent unchanged as the "password"
     * request parameter, even if that extra was absent.
     */
    private String password;


    /**
     * 初始化组件
     */
    private void initViews()
    {

        //账户名
        accountNameEdit = (EditText)findViewById(R.id.account_name);

        //证件号
        idNumberEdit = (EditText)findViewById(R.id.account_id_number);
        //ifa协议
        ifaProtocolLayout = (LinearLayout)findViewById(R.id.ifa_protocol_ll);
        //投资者协议
        investorProtocolLayout = (LinearLayout)findViewById(R.id.ifa_protocol_ll2);
        //ifa协议复选框
        ifaProtocolCheckImage = (ImageView)findViewById(R.id.ifa_protocol_img);
        //投资者协议复选框
        investorProtocolCheckImage = (ImageView)findViewById(R.id.ifa_protocol_img2);
        //下一步
        nextButton = (Button)findViewById(R.id.account_next);


        /**
         * 财富方舟服务协议
         */
        ifaProtocolLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The flag is flipped first, so the drawable chosen below always shows the new
                // state.
                ifaProtocolChecked = !ifaProtocolChecked;
                if(ifaProtocolChecked)
                {
                    ifaProtocolCheckImage.setImageResource(R.drawable.account_checkbox_selected);
                }else{
                    ifaProtocolCheckImage.setImageResource(R.drawable.account_checkbox_normal);
                }
            }
        });

        /**
         * 投资者协议
         */
        investorProtocolLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                investorProtocolChecked = !investorProtocolChecked;
                if(investorProtocolChecked)
                {
                    investorProtocolCheckImage.setImageResource(R.drawable.account_checkbox_selected);
                }else{
                    investorProtocolCheckImage.setImageResource(R.drawable.account_checkbox_normal);
                }
            }
        });

        /**
         * 账户名为空时禁用下一步
         */
        accountNameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Any non-empty text enables the button, including only spaces; nextButtonOnclick
                // trims the name and rejects such input.
                if(editable.toString().length()==0)
                {
                    nextButton.setEnabled(false);
                }else{
                    nextButton.setEnabled(true);
                }
            }
        });

        ifaAgreementText = (TextView) this.findViewById(R.id.register_ifa);
        // The first seven characters are the lead-in before 《, so the clickable span covers only
        // the bracketed agreement title to the end of the text.
        SpannableStringBuilder style = CommonUtil.buildClickableText("我已阅读并同意《财富方舟平台服务协议》",7, "我已阅读并同意《财富方舟平台服务协议》".length(),new ClickableSpan() {
            public void onClick(View widget) {
                // The highlight colour is made transparent so the tapped link does not stay tinted
                // after the tap.
                ifaAgreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
                Intent intent = new Intent(RegisterCActivity.this, CommonWebActivity.class);
                intent.putExtra("url", AppConfig2.SERVICE_AGREEMENT_URL);
                intent.putExtra("title", "财富方舟平台服务协议");
                startActivity(intent);
            }
        });
        ifaAgreementText.setText(style);
        ifaAgreementText.setMovementMethod(LinkMovementMethod.getInstance());

        investorAgreementText = (TextView) this.findViewById(R.id.register_investor);
        // The lead-in is 9 characters and the whole text is 22, so indices 9 to 22 make just the
        // bracketed title clickable.
        SpannableStringBuilder style1 = CommonUtil.buildClickableText("我已阅读并确认符合《私募基金合格投资者认定》",9, 22,new ClickableSpan() {
            public void onClick(View widget) {
                investorAgreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
                Intent intent = new Intent(RegisterCActivity.this, CommonWebActivity.class);
                intent.putExtra("url", AppConfig2.investorProtocolUrl);
                intent.putExtra("title", "私募基金的合格投资者认定");
                startActivity(intent);
            }
        });
        investorAgreementText.setText(style1);
        investorAgreementText.setMovementMethod(LinkMovementMethod.getInstance());


    }

    /**
     * Kept as a field because nextButtonOnclick sets it and the background onSuccess callback
     * reads it later.
     */
    String realName;

    @Override
    protected void handleOtherMessage(final Message msg)
    {
        // Message codes other than nextMessageWhat are ignored here.
        if(msg.what == nextMessageWhat)
        {
            // The flag is set before MainActivity starts, so the new screen can tell it follows a
            // fresh registration.
            UserSession.justRegistered=true;
            startActivity(new Intent(RegisterCActivity.this,MainActivity.class));
            baseActivity.finish();
        }
    }

    public void nextButtonOnclick(final View v)
    {
        realName = accountNameEdit.getText().toString().trim();
        String idCard = idNumberEdit.getText().toString().trim();
        // Checks run in order (service agreement, investor agreement, name, ID number), and only
        // the first failure is shown as a toast.
        if(!ifaProtocolChecked){
            showShortToast("请阅读并同意《财富方舟平台服务协议》");
        }else if(!investorProtocolChecked){
            showShortToast("目前财富方舟平台销售产品为私募产品，请阅读并同意《私募基金合格投资者认定》");

        }else if(StringUtils.isEmpty(realName) || !CommonUtil.isValidName(realName)){
            showShortToast("姓名不正确");
            // Forcing focusable and focusable-in-touch mode before requestFocus makes the field
            // take focus, so the cursor lands on the bad name.
            accountNameEdit.setFocusable(true);
            accountNameEdit.setFocusableInTouchMode(true);
            accountNameEdit.requestFocus();
            accountNameEdit.findFocus();
        }else{

            //验证用户输入身份证号
            if(idCard.length()==17){
                idCard=idCard+"X";
            }else if(idCard.length()==18){
                // If a lowercase x appears anywhere in an 18-character ID, the last character is
                // replaced by "X", so an ID typed with a trailing lowercase x is checked in upper
                // case.
                if(idCard.lastIndexOf("x")!=-1){
                    idCard = idCard.substring(0,17)+"X";
                }
            }
            // Lengths other than 17 or 18 reach this check unchanged.
            if(!IdCardUtils.isValid(idCard)){

                showShortToast("身份证号不正确");
                idNumberEdit.setFocusable(true);
                idNumberEdit.setFocusableInTouchMode(true);
                idNumberEdit.requestFocus();
                idNumberEdit.findFocus();
            }else{
                //进行后台实名校验
                final HashMap<String, String> params = new HashMap<String, String>(3);
                params.put("cardName", realName);
                params.put("cardNo", idCard);
                params.put("password", password);
                // The JSON-RPC request id is always "1"; the method name selects the server's
                // real-name check.
                String req = JsonRpc.buildRequest("1", "user.id_card_verify", params);
                runInBackground(new MapRequestTask(req)
                {
                    @Override
                    protected void onSuccess(final Map<?, ?> responseMap)
                    {
                        // The toast lasts 600 ms while navigation is delayed 500 ms, so the
                        // message is seen before MainActivity opens.
                        ToastUtils.showToastTextWithDuration(RegisterCActivity.this, "注册成功!",600);
                        UserSession.realName = realName;
                        UserSession.realNameVerified =true;
                        // The phone number comes from UserSession, which earlier registration
                        // steps are expected to have filled.
                        AppPrefs.setLoginPhone(RegisterCActivity.this,UserSession.phoneNumber);
                        // Navigation goes through the message handler rather than directly, so the
                        // screen change happens after the delay.
                        sendDelayedMessage(nextMessageWhat,500L);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        baseActivity=this;
        password = this.getIntent().getStringExtra("password_str");
        setTitleText("身份验证(3/3)");
        setPageName("身份验证(3/3)");
        // The header back button shows the same confirmation dialog as the hardware Back key in
        // onKeyDown.
        setBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                showConfirmDialog("提示", "注册未完成，是否继续？", "放弃", "继续",new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View view)
                    {
                        // The listener dismisses the dialog before finishing so no dialog is left
                        // open on a closing activity.
                        DialogUtils.dismissDialog();
                        baseActivity.finish();
                    }
                });
            }
        });
        // The header back button shows a cancel drawable, since going back abandons the
        // registration.
        this.backButton.setBackgroundResource(R.drawable.head_cancel_btn);
        // initViews runs last because it looks views up with findViewById and attaches listeners
        // that use the password and baseActivity fields set above.
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than Back fall through to the base class, whose result is returned unchanged.
        boolean result;
        // Returning true consumes the Back key, so only the dialog's action closes the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            showConfirmDialog("提示", "注册未完成，是否继续？", "放弃", "继续",new View.OnClickListener() {
                public void onClick(final View view) {
                    DialogUtils.dismissDialog();
                    baseActivity.finish();
                }
            });
            result = true;
        } else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
