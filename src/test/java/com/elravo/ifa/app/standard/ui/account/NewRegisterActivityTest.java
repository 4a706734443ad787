/*
 * Walks NewRegisterActivity, opened directly with the newRegisterFLag extra, through every stage,
 * then reads the new client back from the server. Most stages run inside the one activity. The
 * risk questionnaire goes through NewRegisterRiskTestActivity and a CommonWebActivity. Its page is
 * submitted over HTTP with the session cookie, and each result is handed back by hand through
 * receiveResult. The card stage ends in BindCardValidateActivity and the success page. The second
 * test checks that a wrong check digit is flagged while typing and keeps the next button disabled.
 */
package com.elravo.ifa.app.standard.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.gesture.GestureEditActivity;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import server.StubServer;

/** 其他版本的三步注册（直接打开）：合格投资者、基本信息、风险测评、交易密码、绑卡打款验证，结束时后台有了新客户 */
public class NewRegisterActivityTest extends BackendTestBase {
    /**
     * Used for the SMS code lookup, for the server record read at the end and for the closing
     * login.
     */
    private static final String NEW_PHONE = "13600002222";

    /**
     * Opens the picker behind the given view, accepts its current choice through btnSubmit in the
     * newest popup window, then idles so the page applies the choice before the next step.
     */
    private static void pickInPopup(Activity a, int id) {
        click(a, id);
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSubmit).performClick();
        idle();
    }

    @Test
    public void registersNewClientThroughAllSteps() throws Exception {
        NewRegisterActivity reg = start(NewRegisterActivity.class, new Intent().putExtra("newRegisterFLag", 7176));
        // 合格投资者：选第二项（50万以上），提交的级别为 2
        click(reg, R.id.ll_beyondFifty);
        click(reg, R.id.btn_qualifiedConfirm);
        // The qualified-investor block is hidden once confirmed, showing the page moved on to
        // basic information.
        assertEquals(View.GONE, reg.findViewById(R.id.scroll_qualified).getVisibility());

        type(reg, R.id.account_name, "钱七");
        type(reg, R.id.account_idCard, "110105198808081018");
        // The validity period takes whatever the popup offers by default; no particular value is
        // picked.
        pickInPopup(reg, R.id.ll_validity);
        type(reg, R.id.account_phone_number, NEW_PHONE);
        click(reg, R.id.account_obtain_code);
        // The code is read for the number the obtain-code click just used.
        type(reg, R.id.account_verification_code, StubServer.smsCodeOf(NEW_PHONE));
        type(reg, R.id.account_password, PASSWORD);
        click(reg, R.id.btn_next);
        Intent riskIntent = next(reg, NewRegisterRiskTestActivity.class);

        // 风险测评页：开始测评，测评页（带着会话 Cookie）提交“平衡型”，关闭后回到测评页确认
        NewRegisterRiskTestActivity risk = start(NewRegisterRiskTestActivity.class, riskIntent);
        click(risk, R.id.btn_startTest);
        Intent webIntent = next(risk, CommonWebActivity.class);
        CommonWebActivity web = start(CommonWebActivity.class, webIntent);
        WebView view = (WebView) web.findViewById(R.id.common_webview);
        // Resolves submit.html against the URL the web view last loaded, so the request goes to
        // the same server and path; level=3 is what later shows up as riskLevel 3.
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(shadowOf(view).getLastLoadedUrl()), "submit.html?level=3&score=60").openConnection();
        // The cookie ties the answer to the session of the client being registered, whose record
        // is read at the end.
        c.setRequestProperty("Cookie", "kgw_sid=" + UserSession.sessionId);
        // Using \A as the delimiter makes Scanner return the whole response body as one token.
        String answer = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(answer, answer.contains("js://windowclose?level=3"));
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "js://windowclose?level=3");
        // Delivers that result to the risk page as if the web activity had returned.
        shadowOf(risk).receiveResult(webIntent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        click(risk, R.id.btn_confirmTest);
        assertTrue(risk.isFinishing());
        // Hands the risk page's result back to the registration page; idle then lets it move on to
        // the trade password stage.
        shadowOf(reg).receiveResult(riskIntent, shadowOf(risk).getResultCode(), shadowOf(risk).getResultIntent());
        idle();

        // 交易密码
        type(reg, R.id.edit_pwd, "pay12345");
        type(reg, R.id.edit_pwdAgain, "pay12345");
        click(reg, R.id.btn_next);

        // 绑卡：卡号匹配示例银行（打款验证），选银行和开户省，再填收到的金额
        type(reg, R.id.edit_cardNo, "6222001234567890");
        // Lets the lookup triggered by the card number finish, so a bank is known before the bank
        // popup is used.
        idle();
        pickInPopup(reg, R.id.bank);
        click(reg, R.id.btn_next);
        BindCardValidateActivity validate = start(BindCardValidateActivity.class, next(reg, BindCardValidateActivity.class));
        // On the validation page the amount field has the id account_name.
        type(validate, R.id.account_name, "0.12");
        click(validate, R.id.account_next);
        next(validate, RegistOpenAccountSuccessActivity.class);

        JsonObject u = server.userOf(NEW_PHONE);
        JsonObject info = u.getAsJsonObject("info");
        assertEquals("钱七", info.get("realName").getAsString());
        assertEquals("110105198808081018", info.get("idCard").getAsString());
        assertEquals(PASSWORD, u.get("password").getAsString());
        assertEquals("2", info.get("accreditedInvestor").getAsString());
        assertEquals("3", info.get("riskLevel").getAsString());
        assertEquals("pay12345", u.get("tradePassword").getAsString());
        assertEquals("6222001234567890", u.getAsJsonObject("card").get("cardNo").getAsString());

        // Logging in with the new phone and reaching gesture setup shows the stored password
        // works.
        next(login(NEW_PHONE), GestureEditActivity.class);
    }

    /** 基本信息页填了校验位不对的身份证号：显示提示文字，下一步不可点 */
    @Test
    public void badIdNumberShowsItsTip() {
        // No click is needed: the tip and the disabled button follow from typing alone.
        NewRegisterActivity reg = start(NewRegisterActivity.class, new Intent().putExtra("newRegisterFLag", 7176));
        type(reg, R.id.account_name, "赵六");
        type(reg, R.id.account_idCard, "110105198808081019");
        TextView tip = (TextView) reg.findViewById(R.id.txt_idTip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("身份证号码格式不正确", tip.getText().toString());
        assertFalse(reg.findViewById(R.id.btn_next).isEnabled());
    }
}
