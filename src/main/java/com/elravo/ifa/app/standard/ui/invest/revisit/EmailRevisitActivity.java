/*
 * Lets the user submit an email address for a revisit of the order whose "orderId" came with the
 * launching Intent. While the user types, listeners on the email field show or hide the clear
 * button and enable or disable the submit button. Tapping submit validates the trimmed address and
 * sends it to "order.revisit_type_add" with visit type "2" on a background task. On success it
 * shows a toast, finishes this screen and calls RevisitTypeActivity.finishActivity.
 */
package com.elravo.ifa.app.standard.ui.invest.revisit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class EmailRevisitActivity extends BaseHeadActivity implements View.OnClickListener {

    private EditText emailEdit;
    private TextView focusView;
    private ImageView deleteEmailButton;
    private Button submitButton;

    /**
     * 提交
     *
     * @param email
     */
    private void submitEmail(String email) {
        // Three entries go in, so the capacity is 3. visitType "2" is what marks this request as
        // email. The letter screen sends the same method with "3". If the Intent has no "orderId"
        // extra, orderId is null.
        HashMap<String, Object> params = new HashMap<String, Object>(3);
        params.put("orderId", getIntent().getStringExtra("orderId"));
        params.put("email", email);
        params.put("visitType", "2");

        String data = JsonRpc.buildRequestWithSession("1", "order.revisit_type_add", params);

        runInBackground(new MapRequestTask(data, false) {
            @Override
            protected void onSuccess(Map<?, ?> data) {
                // The toast and the finish calls are posted through uiHandler instead of running
                // directly inside the task callback.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastText(EmailRevisitActivity.this, "操作成功");
                        EmailRevisitActivity.this.finish();
                        // This is called after this screen's own finish, so the revisit type
                        // screen is also asked to close once the email is accepted.
                        RevisitTypeActivity.finishActivity();
                    }
                });
            }

            // Adds no handling of its own. A failed request leaves the screen open with the typed
            // address, so the user can retry.
            @Override
            protected void onFailure(Map<?, ?> data) {
                super.onFailure(data);
            }
        });
    }

    private void initViews() {
        setTitleText("电子邮件回访");
        setPageName("电子邮件回访");
        emailEdit = (EditText) findViewById(R.id.edit_email);
        focusView = (TextView) findViewById(R.id.fouce_edit);
        deleteEmailButton = (ImageView) findViewById(R.id.deleteEmailButton);
        deleteEmailButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This test uses the raw text, so spaces count. Typing "   " shows the clear
                // button and enables submit.
                if (s.toString().length() != 0) {
                    deleteEmailButton.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(true);
                } else {
                    deleteEmailButton.setVisibility(View.GONE);
                    submitButton.setEnabled(false);
                }
            }
        });

        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Unlike the text watcher, this strips spaces before counting. For "   " the
                    // watcher gives length 3, but gaining focus gives 0, which hides the clear
                    // button and disables submit.
                    int length = emailEdit.getText().toString().trim().replaceAll(" ", "").length();
                    deleteEmailButton.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
                    submitButton.setEnabled(length > 0 ? true : false);
                } else {
                    deleteEmailButton.setVisibility(View.GONE);
                }
            }
        });

        emailEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The else branch hides the clear button but does not disable submit, so a touch
                // on an empty field keeps the button's current enabled state.
                if (emailEdit.getEditableText().length() > 0) {
                    deleteEmailButton.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(true);
                } else {
                    deleteEmailButton.setVisibility(View.GONE);
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // for cursor placement and the keyboard.
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deleteEmailButton:// 清除按钮
                // Clearing the text also fires the text watcher with an empty value. The next two
                // lines set the same state directly.
                emailEdit.setText("");
                deleteEmailButton.setVisibility(View.GONE);
                submitButton.setEnabled(false);
                break;
            case R.id.submit_btn:
                // The address is trimmed before validation and submission, so leading and trailing
                // spaces never reach the server.
                String email = emailEdit.getText().toString().trim();
                if (!CommonUtil.isEmail(email)) {
                    ToastUtils.showToastText(this, "请输入正确的电子邮件地址");
                    return;
                } else {
                    // If focusView accepts focus, emailEdit loses it, and its focus listener then
                    // hides the clear button before the request starts.
                    focusView.requestFocus();
                    submitEmail(email);
                }
                break;
        }
    }
}
