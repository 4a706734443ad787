/*
 * Creates new clients directly on the server through rpc, sending a code and then registering with
 * it, and logs them in. Each test then drives the personal center's bank entry through trade
 * password setup into BindCardActivity. The first test walks every step. It accepts the default
 * risk level and has a trade password equal to the login one refused. It then matches a card
 * prefix, fills the bank, area, address and job fields, and checks the bound card and area on the
 * server. The other tests share bindCardOfNewClient to reach the card page and check a changed
 * card number, the quota tip and the bank table. Each test uses its own phone, so their clients
 * are separate server records.
 */
package com.elravo.ifa.app.standard.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.common.activity.AreaSelectorNewActivity;
import com.elravo.ifa.app.standard.ui.setting.PersonalCenterActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** 新客户：未做风险测评时“继续绑卡”按默认等级提交，再设置交易密码，进入绑卡：卡号匹配银行，选开户省、地区、职业，打款验证后卡已绑定 */
public class TradePasswordActivityTest extends BackendTestBase {
    /**
     * Phone for the one client created in the first test; the helper tests pass their own numbers.
     */
    private static final String NEW_PHONE = "13700000001";

    @Test
    public void newClientSetsTradePasswordThenBindsCard() {
        // Sending first makes a code available for smsCodeOf, which user_register takes as
        // phoneCode.
        rpc("common.send_phone_code", "{\"phone\":\"" + NEW_PHONE + "\",\"type\":\"100\"}");
        rpc("user.user_register", "{\"phoneNo\":\"" + NEW_PHONE + "\",\"phoneCode\":\"" + StubServer.smsCodeOf(NEW_PHONE)
                + "\",\"password\":\"abc12345\",\"cardName\":\"赵六\",\"cardNo\":\"110102198501010013\"}");
        // Logs in by hand with the password given to user_register.
        LoginIndexActivity login = start(LoginIndexActivity.class, new Intent());
        type(login, R.id.edit_phone, NEW_PHONE);
        type(login, R.id.edit_password, "abc12345");
        click(login, R.id.login_button);
        // Consumes the intent login started so it is not taken for the personal center's.
        shadowOf(login).getNextStartedActivity();

        PersonalCenterActivity center = start(PersonalCenterActivity.class, new Intent());
        click(center, R.id.my_bank);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您尚未完成风险测试，若继续绑定银行卡，将会默认您风险测试等级为安全型",
                ((TextView) confirm.findViewById(R.id.common_alert_dialog_message_view)).getText().toString());
        // Accepting submits the default level; riskLevel 1 is what the server then holds.
        confirm.findViewById(R.id.common_confirm_dialog_ok_btn).performClick();
        idle();
        assertEquals("1", server.userOf(NEW_PHONE).getAsJsonObject("info").get("riskLevel").getAsString());

        Intent in = next(center, TradePasswordActivity.class);
        // The personal center opens the trade password page with pageStyleTag 2.
        assertEquals(2, in.getIntExtra("pageStyleTag", 0));
        TradePasswordActivity trade = start(TradePasswordActivity.class, in);
        // abc12345 is also the login password set at registration, so the page refuses it with a
        // dialog.
        type(trade, R.id.edit_pwd, "abc12345");
        type(trade, R.id.edit_pwdAgain, "abc12345");
        click(trade, R.id.btn_next);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.common_alert_dialog_message_view))
                .getText().toString().contains("交易密码与登录密码须不同"));
        type(trade, R.id.edit_pwd, "pay12345");
        type(trade, R.id.edit_pwdAgain, "pay12345");
        click(trade, R.id.btn_next);
        BindCardActivity bind = start(BindCardActivity.class, next(trade, BindCardActivity.class));
        assertEquals("pay12345", server.userOf(NEW_PHONE).get("tradePassword").getAsString());

        // 卡号前缀不属于任何银行：提示找不到开户行，不能下一步
        type(bind, R.id.edit_cardNo, "9999888877776666");
        // Lets the lookup triggered by the card number run before the tip is checked.
        idle();
        assertEquals(View.VISIBLE, bind.findViewById(R.id.ll_bankTip).getVisibility());
        // A number with this prefix matches the bank named in the next assertion.
        type(bind, R.id.edit_cardNo, "6222001234567890123");
        idle();
        assertEquals("示例银行", ((TextView) bind.findViewById(R.id.bank_name)).getText().toString());
        click(bind, R.id.bank);
        // Accepts the bank popup's current choice.
        shadowOf(bind.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSubmit).performClick();
        click(bind, R.id.txt_area);
        Intent pick = shadowOf(bind).getNextStartedActivity();
        AreaSelectorNewActivity area = start(AreaSelectorNewActivity.class, pick);
        // Taps the first row three times; the area code this ends on is checked on the server at
        // the end.
        for (int i = 0; i < 3; i++) {
            ((ListView) area.findViewById(R.id.area_list)).performItemClick(null, 0, 0);
        }
        // Returns the selector's result to the card page by hand.
        shadowOf(bind).receiveResult(pick, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        type(bind, R.id.txt_address, "北京市东城区示例路3号");
        click(bind, R.id.txt_job);
        // Accepts the job popup's current choice.
        shadowOf(bind.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSubmit).performClick();
        // With card, bank, area, address and job all set, next is enabled.
        assertTrue(bind.findViewById(R.id.btn_next).isEnabled());
        click(bind, R.id.btn_next);
        // The page finishes once the card is bound.
        assertTrue(bind.isFinishing());
        JsonObject card = server.userOf(NEW_PHONE).getAsJsonObject("card");
        assertEquals("6222001234567890123", card.get("cardNo").getAsString());
        assertEquals("110101", server.userOf(NEW_PHONE).getAsJsonObject("info").get("areaInfo").getAsString());
    }

    /** 卡号先匹配到示例银行，再改成不属于任何银行的卡号：不再沿用示例银行，提示找不到开户行 */
    @Test
    public void changedCardNumberDropsTheEarlierBank() {
        // Reaches the card page as a new client with its own phone, name and ID number.
        BindCardActivity bind = bindCardOfNewClient("13700000002", "孙八", "110102198501010021");

        type(bind, R.id.edit_cardNo, "6222001234567890123");
        idle();
        assertEquals("示例银行", ((TextView) bind.findViewById(R.id.bank_name)).getText().toString());
        type(bind, R.id.edit_cardNo, "9999888877776666");
        // After the second number the tip shows, so the bank found for the first number is not
        // kept.
        idle();
        assertEquals(View.VISIBLE, bind.findViewById(R.id.ll_bankTip).getVisibility());
    }

    /** 银行限额提示带“|”：卡号匹配到银行后显示“|”之后的全部内容 */
    @Test
    public void quotaTipShowsTheTextAfterTheBar() {
        // Sets bank 1001's tip on the server before the page loads its bank table. With the bar,
        // the expected text is the part after it with the leading space dropped: the tip 示例银行 |
        // 单笔5万，单日20万 shows as 单笔5万，单日20万.
        server.setBank("1001", "bankQuotaTip", "示例银行 | 单笔5万，单日20万");
        BindCardActivity bind = bindCardOfNewClient("13700000003", "周九", "110102198501010048");

        type(bind, R.id.edit_cardNo, "6222001234567890123");
        idle();
        assertEquals("单笔5万，单日20万", ((TextView) bind.findViewById(R.id.limit)).getText().toString());
    }

    /** 绑卡页读到的银行表保留数字型的单笔限额 */
    @Test
    public void bankTableKeepsTheNumericQuota() {
        BindCardActivity bind = bindCardOfNewClient("13700000004", "吴十", "110102198501010056");

        // bankMap is read straight from the activity; 50000 is the numeric quota expected for bank
        // 1001.
        assertEquals(50000, bind.bankMap.get("1001").getBankQuota());
    }

    /** 新注册并登录的客户从个人中心设好交易密码，到绑卡页 */
    private BindCardActivity bindCardOfNewClient(String phone, String name, String idNo) {
        // Sends a code so registration can use it, then registers with the given name and ID
        // number.
        rpc("common.send_phone_code", "{\"phone\":\"" + phone + "\",\"type\":\"100\"}");
        rpc("user.user_register", "{\"phoneNo\":\"" + phone + "\",\"phoneCode\":\"" + StubServer.smsCodeOf(phone)
                + "\",\"password\":\"abc12345\",\"cardName\":\"" + name + "\",\"cardNo\":\"" + idNo + "\"}");
        // Unlike the first test, the intent this login starts is not consumed here.
        login(phone);
        PersonalCenterActivity center = start(PersonalCenterActivity.class, new Intent());
        click(center, R.id.my_bank);
        // Accepts the default risk level, as in the first test.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_confirm_dialog_ok_btn).performClick();
        idle();
        TradePasswordActivity trade = start(TradePasswordActivity.class, next(center, TradePasswordActivity.class));
        type(trade, R.id.edit_pwd, "pay12345");
        type(trade, R.id.edit_pwdAgain, "pay12345");
        // A trade password different from abc12345, so the page moves on to BindCardActivity.
        click(trade, R.id.btn_next);
        return start(BindCardActivity.class, next(trade, BindCardActivity.class));
    }
}
