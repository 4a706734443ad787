/*
 * Lets the user type feedback and send it to the server. A TextWatcher keeps the submit button
 * enabled only while the input has text and shows a running count out of 500. submitButtonOnclick
 * sends the text as a common.send_suggest request with type "1". On success it posts message 1000,
 * and handleOtherMessage answers with a thank-you dialog whose button dismisses it and closes the
 * screen.
 */
package com.elravo.ifa.app.standard.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.CommonAlertDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Description: app设置-意见建议
 * 
 */
public class SettingSuggestActivity extends BaseHeadActivity {

    /** 提交建议按钮 */
    private Button submitButton;
    /**
     * Holds the feedback text; its length drives both the counter and the button state.
     */
    private EditText suggestInput;
    private TextView inputCountText;
    /**
     * Kept as a field so the dialog's own click handler can reach and dismiss it; it is set back
     * to null after dismissal.
     */
    private CommonAlertDialog tipDialog;

    @Override
    protected void handleOtherMessage(Message msg) {
        if (1000 == msg.what) {
            // The default number is used when the user's customer service number is empty;
            // otherwise the user's own number is placed in the message.
            String serviceTel = "400-000-0000";
            if (!UserSession.userInfo.customServiceTel.equals("")) {
                serviceTel = UserSession.userInfo.customServiceTel;
            }
            tipDialog = new CommonAlertDialog(SettingSuggestActivity.this, "提示",
                    "感谢您的意见和建议，我们将尽快处理或与您联系。如您需要直接与我们沟通，请致电我们的客服电话" + serviceTel + "。谢谢。", "知道了",
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                    tipDialog = null;
                    finish();
                }
            });
            tipDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("意见建议");
        setPageName("意见建议");

        submitButton = (Button) findViewById(R.id.submit_btn);
        suggestInput = (EditText) findViewById(R.id.input_suggest);
        inputCountText = (TextView) findViewById(R.id.input_count);
        suggestInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button tracks only length, so an input of two spaces enables it, yet
                // submitButtonOnclick still rejects that input as blank with a toast.
                if (s.toString().length() == 0) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
                // The counter shows characters typed so far, so 12 characters display as 12/500.
                inputCountText.setText(s.toString().length() + "/500");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 提交数据
     *
     * @param v
     */
    public void submitButtonOnclick(View v) {
        String content = suggestInput.getEditableText().toString();
        if (StringUtils.isBlank(content)) {
            showShortToast("请输入您的建议");
            return;
        }

        Map<String, String> map = new HashMap<String, String>(2);
        map.put("type", "1");
        map.put("content", content);
        String json = JsonRpc.buildRequest("1", "common.send_suggest", map);

        MapRequestTask buyTask = new MapRequestTask(json) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                // Only a successful reply hides the loading indicator and triggers the thank-you
                // dialog through message 1000.
                hideLoading();
                sendEmptyMessage(1000);
            }
        };
        runInBackground(buyTask);
    }
}
