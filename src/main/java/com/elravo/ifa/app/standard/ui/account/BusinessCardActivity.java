/*
 * Shows the advisor's card from UserSession.userInfo: name, prefixed invite code, phone number,
 * company abbreviation and avatar. initLayout reads the session and binds the views. onCreate sets
 * the title and hides the back controls, and onKeyDown consumes the back key, so the action button
 * is the way out. The button either finishes the screen, when opened from the new-register flow,
 * or clears the activities tracked by AppManager and opens MainActivity.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.view.RoundImageView;
import com.elravo.king.activity.AppManager;
import com.elravo.king.framework.app.BaseHeadActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCardActivity extends BaseHeadActivity {

    /**
     * Avatar view, loaded only when the avatar JSON yields a non-empty "raw" value.
     */
    private RoundImageView avatarView;
    /**
     * Holds the session's avatar JSON string until extractRaw replaces it with the "raw" value.
     */
    private String avatarUrl;
    private TextView nameView;
    private TextView inviteCodeView;
    private TextView mobileView;
    private TextView studioView;
    private Button actionButton;

    private String faName;
    private String inviteCode;
    private String phone;
    private String companyAbbr;

    /**
     * Returns the "raw" field of a JSON string. For example, {"raw":"a.png"} gives "a.png". Empty
     * or null input, invalid JSON or a missing key all give "".
     */
    private String extractRaw(String json) {
        String raw = "";
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                raw = jsonObject.getString("raw");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return raw;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        avatarUrl = UserSession.userInfo.faAvatar;
        faName = UserSession.userInfo.getFaName();
        // Because the prefix is always present, inviteCode is never empty and the check below
        // always sets the view.
        inviteCode = (new StringBuilder()).append("理财师编码：").append(UserSession.userInfo.getInviteCode()).toString();
        phone = UserSession.userInfo.getFaPhone();
        companyAbbr = UserSession.userInfo.getFaCompanyAbbreviation();
        // Chooses the behaviour of the action button below.
        boolean fromNewRegister = getIntent().getBooleanExtra("new_regisier_agoactivity", false);
        nameView = (TextView) findViewById(R.id.txt_name);
        inviteCodeView = (TextView) findViewById(R.id.txt_no);
        studioView = (TextView) findViewById(R.id.txt_studio);
        mobileView = (TextView) findViewById(R.id.txt_mobile);
        avatarView = (RoundImageView) findViewById(R.id.img_avatar);
        actionButton = (Button) findViewById(R.id.btn);
        if (fromNewRegister) {
            actionButton.setText("\u5B8C\u6210");
            actionButton.setOnClickListener(new android.view.View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    finish();
                }
                            }
            );
        } else {
            actionButton.setText("\u542F\u822A\u6211\u7684\u8D22\u5BCC\u65B9\u821F");
            actionButton.setOnClickListener(new android.view.View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    Intent intent = new Intent(BusinessCardActivity.this, MainActivity.class);
                                                    // finishAll runs before startActivity, so the
                                                    // activities AppManager tracks are finished and
                                                    // MainActivity is started fresh.
                                                    AppManager.getInstance().finishAll();
                                                    startActivity(intent);
                }
            }
        );
        }
        if (!TextUtils.isEmpty(faName)) {
            nameView.setText(faName);
        }
        if (!TextUtils.isEmpty(inviteCode)) {
            inviteCodeView.setText(inviteCode);
        }
        // The tap-to-call listener is attached only when a phone number exists.
        if (!TextUtils.isEmpty(phone)) {
            mobileView.setText(phone);
            mobileView.setOnClickListener(new android.view.View.OnClickListener() {

                                              @Override
                                              public void onClick(View view) {
                                                  // ACTION_CALL places the call directly and requires
                                                  // the CALL_PHONE permission; without it ACTION_DIAL
                                                  // opens the dialer with the number filled in.
                                                  String action = ContextCompat.checkSelfPermission(BusinessCardActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                                                          ? "android.intent.action.CALL" : "android.intent.action.DIAL";
                                                  // Builds a tel: URI from the phone string, for
                                                  // example "tel:" followed by the number.
                                                  Intent intent = new Intent(action, Uri.parse((new StringBuilder()).append("tel:").append(phone).toString()));
                                                  startActivity(intent);
            }

                          }
            );
        }
        // Replaces the stored JSON with its "raw" value. An avatar without one skips loading and
        // leaves the view's default image.
        avatarUrl = extractRaw(avatarUrl);
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageUtils.loadImage(avatarView, avatarUrl);
        }
        // Each text view is set only for non-empty values, so empty fields keep the layout's
        // defaults.
        if (!TextUtils.isEmpty(companyAbbr)) {
            studioView.setText(companyAbbr);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitleText("\u6211\u7684\u7406\u8D22\u5E08");
        // Hiding both back controls, together with onKeyDown, leaves the action button as the only
        // exit.
        backButton.setVisibility(View.GONE);
        backPanel.setVisibility(View.GONE);
        setPageName("\u6211\u7684\u7406\u8D22\u5E08");
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. Returning true consumes it, and every other key
        // goes to the base class.
        return i == 4 ? true : super.onKeyDown(i, keyevent);
    }
}
