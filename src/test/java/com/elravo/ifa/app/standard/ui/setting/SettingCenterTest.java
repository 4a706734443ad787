/*
 * Tests the entries of the personal center: bank card, risk result, update check, feedback, and
 * adviser binding and application. center logs in, drains the intent the login screen started and
 * opens the center, so each test starts from the same screen. info reads one field of the
 * customer's stored info from the backend, to check what a screen saved.
 */
package com.elravo.ifa.app.standard.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.account.BusinessCardActivity;
import com.elravo.ifa.app.standard.ui.update.UpdateDialog;
import com.elravo.ifa.app.standard.ui.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 个人中心及其入口：我的银行卡、风险评测结果、检查更新、意见反馈、理财师 */
public class SettingCenterTest extends BackendTestBase {

    private static String info(String key) {
        return server.userOf(PHONE).getAsJsonObject("info").get(key).getAsString();
    }

    private static PersonalCenterActivity center() {
        shadowOf(login()).getNextStartedActivity();
        return start(PersonalCenterActivity.class, new Intent());
    }

    @Test
    public void myBankShowsTheBoundCardAndItsLimits() {
        PersonalCenterActivity center = center();
        click(center, R.id.my_bank);
        SettingMybankActivity bank = start(SettingMybankActivity.class, next(center, SettingMybankActivity.class));
        assertEquals("示例银行", ((TextView) bank.findViewById(R.id.bank_name)).getText().toString());
        assertEquals("线上单笔限额5万,单日限额20万", ((TextView) bank.findViewById(R.id.bank_online_sign)).getText().toString());
    }

    @Test
    public void riskEntryShowsTheStoredLevel() {
        PersonalCenterActivity center = center();
        click(center, R.id.risk_test_panel);
        SettingMyRiskActivity risk = start(SettingMyRiskActivity.class, next(center, SettingMyRiskActivity.class));
        assertEquals("平衡型", ((TextView) risk.findViewById(R.id.my_risk_name)).getText().toString());
    }

    @Test
    public void manualUpdateCheck() {
        PersonalCenterActivity center = center();
        click(center, R.id.setting_check_update_panel);
        // With no newer release published, the check only shows a toast.
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        // Publishing a release on the backend makes the same check open the update dialog instead.
        server.release(1, "2", false, false);
        click(center, R.id.setting_check_update_panel);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void feedbackIsSent() {
        PersonalCenterActivity center = center();
        click(center, R.id.setting_suggest_btn);
        SettingSuggestActivity suggest = start(SettingSuggestActivity.class, next(center, SettingSuggestActivity.class));
        type(suggest, R.id.input_suggest, "   ");
        click(suggest, R.id.submit_btn);
        // Input made only of spaces is refused as empty, so whitespace alone does not count as a
        // suggestion.
        assertEquals("请输入您的建议", ShadowToast.getTextOfLatestToast());
        type(suggest, R.id.input_suggest, "希望增加夜间模式");
        click(suggest, R.id.submit_btn);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        // A sent suggestion is confirmed with a dialog rather than a toast.
        assertTrue(((TextView) thanks.findViewById(R.id.common_alert_dialog_message_view)).getText().toString().startsWith("感谢您的意见和建议"));
    }

    @Test
    public void adviserIsBoundByCode() {
        center();
        SettingFinancialActivity fa = start(SettingFinancialActivity.class, new Intent().putExtra("new_regisier_agoactivity", true));
        type(fa, R.id.setting_ifa_code_edt, "123");
        // Each submission needs the confirm dialog's ok button pressed before the code is sent and
        // checked.
        click(fa, R.id.financial_ok_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_dialog_ok_btn).performClick();
        idle();
        // An unknown code only produces a toast, and the screen stays open for another try.
        assertEquals("邀请码不存在", ShadowToast.getTextOfLatestToast());
        type(fa, R.id.setting_ifa_code_edt, "888888");
        click(fa, R.id.financial_ok_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_dialog_ok_btn).performClick();
        idle();
        Intent card = next(fa, BusinessCardActivity.class);
        assertEquals("李顾问", card.getStringExtra("fa_name"));
        // A valid code opens the adviser's card and stores the adviser id on the customer.
        assertEquals("F01", info("faId"));
        BusinessCardActivity business = start(BusinessCardActivity.class, card);
        assertEquals("理财师编码：888888", ((TextView) business.findViewById(R.id.txt_no)).getText().toString());
    }

    @Test
    public void adviserApplicationWithCity() {
        center();
        SettingFinancialApplyActivity apply = start(SettingFinancialApplyActivity.class, new Intent().putExtra("new_regisier_agoactivity", true));
        click(apply, R.id.setting_choose_city_btn);
        click(apply, R.id.ChooseCityOk);
        click(apply, R.id.financial_step_btn);
        Intent done = next(apply, SettingFinancialCompleteActivity.class);
        // The city name sent to the completion screen is the text shown in city_tev after the
        // picker closes.
        assertEquals(((TextView) apply.findViewById(R.id.city_tev)).getText().toString(), done.getStringExtra("city_name"));
        assertEquals("1", info("applyFa"));
        assertEquals("100010", info("applyFaCityCode")); // 所选城市（北京市）的编码
    }

    @Test
    public void adviserApplicationWithAnotherCity() {
        center();
        SettingFinancialApplyActivity apply = start(SettingFinancialApplyActivity.class, new Intent().putExtra("new_regisier_agoactivity", true));
        click(apply, R.id.setting_choose_city_btn);
        ((WheelView) apply.findViewById(R.id.id_province)).setCurrentItem(1);
        // Moving the province wheel to index 1 before confirming picks the second province, and
        // the name sent then becomes the two-part value asserted below.
        click(apply, R.id.ChooseCityOk);
        click(apply, R.id.financial_step_btn);
        assertEquals("上海市上海市", next(apply, SettingFinancialCompleteActivity.class).getStringExtra("city_name"));
        assertEquals("200001", info("applyFaCityCode")); // 所选城市（上海市）的编码
    }
}
