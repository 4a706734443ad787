/*
 * Screen for changing the login password. The confirm button is enabled only while the old, new
 * and confirm fields all hold text. okButtonOnclick checks the new password with
 * CommonUtil.isValidPassword and against the confirmation, then runs a ModifyPasswordRequestTask
 * with a user.modify_password request. The task reports back through handler messages: 1001 closes
 * the screen, and 1002 shows an error and clears the old password. A focus listener on the
 * new-password field colours the rule tip red when the entry fails the same validity check.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;

import java.util.HashMap;

/**
 * 必须的参数有两个oldPassword和password
 * */
public class ModifyLoginPasswordActivity extends
        BaseHeadActivity {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button okButton;
    private TextView passwordTipView;
    /**
     * Tip colour read from the layout in onCreate, restored whenever the new password passes the
     * check on focus loss.
     */
    private int defaultTipColor;
    @Override
    protected void handleOtherMessage(Message message)
    {
        switch(message.what)
        {
        case 1001:
            finish();
            return;

        // Sent by ModifyPasswordRequestTask for error 11106, with the server message (or a default
        // text) as obj; the old password is cleared and refocused so it can be typed again.
        case 1002:
            showShortToast(message.obj.toString());
            oldPasswordEdit.setText("");
            oldPasswordEdit.requestFocus();
            return;
        }
    }
    
    /**
     * The old password is not checked here beyond the non-empty rule enforced by the button state.
     * The new password must pass CommonUtil.isValidPassword before the equality check, so a
     * mismatch is reported only for a valid new password.
     */
    public void okButtonOnclick(View view){
        String oldPwdStr = oldPasswordEdit.getEditableText().toString();
        String newPwdStr = newPasswordEdit.getEditableText().toString();
        String confirmPwdStr = confirmPasswordEdit.getEditableText().toString();
        
        if(!CommonUtil.isValidPassword(newPwdStr))
        {
        	showShortToast("请按照要求设置密码");
        }
        else if(!newPwdStr.equals(confirmPwdStr))
        {
        	showShortToast("密码不一致");
        }
        else
        {
            HashMap<String,String> params = new HashMap<String,String>(2);
            params.put("oldPassword", oldPwdStr);
            params.put("password", newPwdStr);
            String rpc = JsonRpc.buildRequest("1", "user.modify_password", params);
            runInBackground(new ModifyPasswordRequestTask(this,rpc));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("修改登录密码");
        setPageName("修改登录密码");
        backButton.setBackgroundResource(R.drawable.head_cancel_btn);

        oldPasswordEdit = ((EditText)findViewById(R.id.account_login_password_old));
        newPasswordEdit = ((EditText)findViewById(R.id.account_login_password_new1));
        confirmPasswordEdit = ((EditText)findViewById(R.id.account_login_password_new2));
        okButton = (Button)findViewById(R.id.ok_btn);
        okButton.setEnabled(false);
        passwordTipView = ((TextView)findViewById(R.id.account_password_tip));
        defaultTipColor = passwordTipView.getTextColors().getDefaultColor();
        // Each watcher tests its own field by length and the other two with StringUtils.isEmpty,
        // so an edit in any field re-evaluates the button against all three.
        oldPasswordEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                if(editable.toString().length() != 0 &&!StringUtils.isEmpty(newPasswordEdit.getEditableText().toString()) &&!StringUtils.isEmpty(confirmPasswordEdit.getEditableText().toString()))
                    okButton.setEnabled(true);
                else
                    okButton.setEnabled(false);
            }
        });
        newPasswordEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                if(editable.toString().length() != 0 &&!StringUtils.isEmpty(oldPasswordEdit.getEditableText().toString()) &&!StringUtils.isEmpty(confirmPasswordEdit.getEditableText().toString()))
                    okButton.setEnabled(true);
                else
                    okButton.setEnabled(false);
            }
        });
        confirmPasswordEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                if(editable.toString().length() != 0 &&!StringUtils.isEmpty(oldPasswordEdit.getEditableText().toString()) &&!StringUtils.isEmpty(newPasswordEdit.getEditableText().toString()))
                    okButton.setEnabled(true);
                else
                    okButton.setEnabled(false);
            }
        });
        newPasswordEdit.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean flag)
            {
                // Checks only when the field loses focus; while it has focus the tip keeps its
                // last colour.
                if(!flag)
                    if(CommonUtil.isValidPassword(newPasswordEdit.getEditableText().toString()))
                        passwordTipView.setTextColor(defaultTipColor);
                    else
                        passwordTipView.setTextColor(0xffff0000);
            }
        });
    }
}
