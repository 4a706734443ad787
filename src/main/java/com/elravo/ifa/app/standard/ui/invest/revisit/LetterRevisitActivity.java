/*
 * Collects a postal address for a letter revisit of the order whose "orderId" came with the
 * launching Intent. Name and mobile number are prefilled from UserSession.userInfo. The region
 * comes back from AreaSelectorActivity through onActivityResult. Text and focus changes all go
 * through updateSubmitState, which enables submit only when name, region, address and mobile
 * number are all non-empty. Tapping submit runs validateForm, and only if it passes does it send
 * the fields to "order.revisit_type_add" with visit type "3". Success closes this screen and calls
 * RevisitTypeActivity.finishActivity.
 */
package com.elravo.ifa.app.standard.ui.invest.revisit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.common.activity.AreaSelectorActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import com.elravo.king.framework.util.PhoneNumberValidator;

/**
 * The activity is its own TextWatcher for the name, address and mobile fields, and its own click
 * listener for the area row and the submit button.
 */
public class LetterRevisitActivity extends BaseHeadActivity implements TextWatcher, View.OnClickListener {

    private EditText nameEdit; // 姓名
    private TextView focusView;
    private LinearLayout areaLayout;
    private TextView areaText; // 选择所在地区
    private EditText addressEdit; // 详细地址
    private EditText phoneEdit; // 手机号码
    private EditText telEdit; // 座机号码
    private EditText codeEdit; // 邮编
    private Button submitButton;

    /**
     * Needs at least 8 characters as well as CommonUtil's check. validateForm passes the text with
     * spaces removed, so a 6-character address fails here before CommonUtil.isValidAddress is
     * consulted.
     */
    private boolean isValidAddress(String addr) {
        return addr.length() > 7 && CommonUtil.isValidAddress(addr);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.name_edit);
        // The prefill happens before the text watchers are attached further down, so these setText
        // calls do not trigger updateSubmitState.
        nameEdit.setText(!TextUtils.isEmpty(UserSession.userInfo.realName) ? UserSession.userInfo
                .realName : "");
        // Moves the cursor past the prefilled name so typing appends. requestFocus runs before the
        // focus listener is set, so that listener does not fire for this first focus.
        nameEdit.setSelection(nameEdit.getText().toString().length());
        nameEdit.requestFocus();
        focusView = (TextView) findViewById(R.id.fouce_edit);
        areaLayout = (LinearLayout) findViewById(R.id.ll_area);
        areaLayout.setOnClickListener(this);
        areaText = (TextView) findViewById(R.id.area_edit);
        addressEdit = (EditText) findViewById(R.id.detail_area_edit);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        phoneEdit.setText(!TextUtils.isEmpty(UserSession.userInfo.getMobilePhone()) ? UserSession.userInfo
                .getMobilePhone() : "");
        telEdit = (EditText) findViewById(R.id.tel_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);

        // Only name, address and mobile are watched. The region changes through onActivityResult,
        // and the landline and postcode fields are optional and never affect the submit button.
        nameEdit.addTextChangedListener(this);
        addressEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(this);

        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameEdit.setSelection(nameEdit.getText().toString().length());
                }
                updateSubmitState();
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneEdit.setSelection(phoneEdit.getText().toString().length());
                }
                updateSubmitState();
            }
        });

    }

    /**
     * This is only a quick non-empty check on the four required fields after trimming. The
     * stricter format rules live in validateForm and run only when submit is tapped.
     */
    private void updateSubmitState() {
        if (!TextUtils.isEmpty(nameEdit.getText().toString().trim()) &&
                !TextUtils.isEmpty(areaText.getText().toString().trim()) &&
                !TextUtils.isEmpty(addressEdit.getText().toString().trim()) &&
                !TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * 校验表单
     *
     * @return
     */
    private boolean validateForm() {
        // Checks run in field order, and only the first failure is reported with its toast. Spaces
        // are removed before counting, so a name must keep at least 2 non-space characters. "A B"
        // becomes "AB" and passes.
        if (TextUtils.isEmpty(nameEdit.getText()) || nameEdit.getText().toString().trim().replaceAll(" ", "").length() < 2) {
            ToastUtils.showToastText(this, "请输入正确的姓名");
            nameEdit.requestFocus();
        } else if (TextUtils.isEmpty(areaText.getText())) {
            ToastUtils.showToastText(this, "请选择所在地区");
        } else if (TextUtils.isEmpty(addressEdit.getText()) || !isValidAddress(addressEdit.getText()
                .toString().trim().replaceAll(" ", ""))) {
            ToastUtils.showToastText(this, "请输入正确的地址");
            addressEdit.requestFocus();
        } else if (TextUtils.isEmpty(phoneEdit.getText()) ||
                (phoneEdit.getText().toString().trim().replaceAll(" ", "").length() != 11) ||
                !phoneEdit.getText().toString().trim().replaceAll(" ", "").startsWith("1") ||
                !PhoneNumberValidator.isPhoneNumber(phoneEdit.getText().toString().trim()
                        .replaceAll(" ", ""))) {
            ToastUtils.showToastText(this, "请输入正确手机号码");
            phoneEdit.requestFocus();
        } else {
            return true;
        }

        // Reached only from one of the failing branches above, so a false result always comes with
        // a toast.
        return false;
    }

    /**
     * 提交
     */
    private void submitLetter() {
        HashMap<String, Object> params = new HashMap<String, Object>(8);
        params.put("orderId", getIntent().getStringExtra("orderId"));
        // The fields are cleaned differently. Name is trimmed, region and address go as shown, and
        // the three number fields have all spaces removed. Landline and postcode are sent even
        // when empty.
        params.put("name", nameEdit.getText().toString().trim());
        params.put("region", areaText.getText().toString());
        params.put("address", addressEdit.getText().toString());
        params.put("mobilePhone", phoneEdit.getText().toString().trim().replaceAll(" ", ""));
        params.put("phone", telEdit.getText().toString().trim().replaceAll(" ", ""));
        params.put("postcode", codeEdit.getText().toString().trim().replaceAll(" ", ""));
        params.put("visitType", "3");

        String reqBody = JsonRpc.buildRequestWithSession("1", "order.revisit_type_add", params);

        runInBackground(new MapRequestTask(reqBody, false) {
            @Override
            protected void onSuccess(Map<?, ?> data) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastText(LetterRevisitActivity.this, "操作成功");
                        LetterRevisitActivity.this.finish();
                        // Both this screen and the revisit type screen are closed once the letter
                        // request succeeds.
                        RevisitTypeActivity.finishActivity();
                    }
                });
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                // Only defers to the base task, leaving the form filled in for another attempt.
                super.onFailure(data);
            }
        });
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // Every edit to a watched field re-evaluates the submit button.
        updateSubmitState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No requestCode check is made, so any OK result is treated as an area selection.
        if (resultCode != RESULT_OK) {// 操作没有完成，保持界面不变
            return;
        }
        // A null data Intent throws inside this try. The exception is caught and printed, and
        // areaText stays unchanged.
        try {
            String areaName = data.getStringExtra("completeAreaName");
            areaText.setText(areaName);
            addressEdit.requestFocus();
            // This call is needed because areaText has no text watcher, so setting the region
            // would otherwise not enable submit.
            updateSubmitState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_area:// 选择地区
                Intent intent = new Intent(this, AreaSelectorActivity.class);
                // Request code 100 starts the area picker, and its OK result is read in
                // onActivityResult.
                this.startActivityForResult(intent, 100);
                break;
            case R.id.submit_btn:// 提交
                boolean result = validateForm();
                if (result) {
                    // Focus is moved off the edit fields before the request is sent.
                    focusView.requestFocus();
                    submitLetter();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("信函回访");
        setPageName("信函回访");
        initViews();
    }
}
