/*
 * Robolectric tests for the other payment methods on the pay page: bank transfer, WeChat Pay and
 * Alipay. Each test reaches the pay page through toPayment, picks a method by its type code with
 * choosePayment and presses next. The chosen method is recorded on the order even when payment
 * does not complete.
 */
package com.elravo.ifa.app.standard.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.pay.WxPayManager;
import com.elravo.ifa.app.standard.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 转账、微信、支付宝支付 */
public class PayOtherTest extends PayFlowTestBase {

    @Test
    public void bankTransferShowsTheAccountToPayInto() {
        PayValidateActivity pay = toPayment("P1001", "100");
        choosePayment(pay, "2");
        click(pay, R.id.account_next);
        PayTransferActivity transfer = startNext(pay, PayTransferActivity.class);
        // The transfer page shows the account number grouped in blocks of four digits.
        assertEquals("1100 2200 3300 4400", ((TextView) transfer.findViewById(R.id.txt_account)).getText().toString());
        assertEquals("2", lastOrder().get("payment").getAsString());
        // 交易详情里再看转账账户
        BankTransferAccountActivity account = start(BankTransferAccountActivity.class,
                new Intent().putExtra("order_id", lastOrder().get("orderId").getAsString()));
        assertEquals("示例财富管理有限公司", ((TextView) account.findViewById(R.id.txt_accountName)).getText().toString());
    }

    @Test
    public void weChatPayIsSentOnlyWithWeChatAndNotPaid() {
        PayValidateActivity pay = toPayment("P1002", "100");
        choosePayment(pay, "9");
        click(pay, R.id.account_next);
        // With no WeChat package installed the page only shows a toast, yet the order already
        // records payment "9".
        assertEquals("您尚未安装微信客户端，无法支付哦！", ShadowToast.getTextOfLatestToast());
        assertEquals("9", lastOrder().get("payment").getAsString());
        // 装上微信后再付：发给微信的支付请求带着后台的 package
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(pay.getPackageManager()).installPackage(wx);
        click(pay, R.id.account_next);
        // The request is read from the application's started activities, not from the pay page's.
        Intent req = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Sign=WXPay", req.getStringExtra("_wxapi_payreq_packagevalue"));
        assertEquals("unpaid", lastOrder().get("state").getAsString());
        // 微信的支付结果：用户取消
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = -2;
        entry.onResp(resp);
        assertEquals(-2, WxPayManager.ready);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void alipayAnswersCancelled() {
        PayValidateActivity pay = toPayment("P1003", "10");
        choosePayment(pay, "8");
        click(pay, R.id.account_next);
        // With type "8" the Alipay path answers cancelled: the toast is the pay_cancel string, and
        // the order keeps payment "8" and stays unpaid.
        assertEquals(pay.getString(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals("8", lastOrder().get("payment").getAsString());
        assertEquals("unpaid", lastOrder().get("state").getAsString());
    }
}
