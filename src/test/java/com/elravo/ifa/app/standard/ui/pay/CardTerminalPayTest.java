/*
 * Robolectric tests for paying an order with a Bluetooth card terminal, plus checks on the
 * terminal's dialog helper, its web plugin bridge and the payment host client. The payment tests
 * run in a fixed order: log in to the home page, place an unpaid order through the backend, pair a
 * simulated terminal, and set the PIN the terminal will report. They then drive the pay page until
 * it finishes or shows a confirm dialog, and read the order's state back from the test server.
 */
package com.elravo.ifa.app.standard.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravelio.plugin.pos.DialogHelper;
import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.base.ui.dialog.SecondaryTipDialog;
import com.elravo.ifa.base.ui.dialog.TertiaryTipDialog;
import com.elravo.ifa.app.standard.devicepicker.DeviceSelectDialog;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.ifa.app.standard.model.PayValidPaymentModel;
import com.elravo.ifa.app.standard.model.UserBankCardModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pax.comm.manager.api.PaxBluetoothCommManager;
import com.pax.mpos.config.MPosConfig;
import com.pax.mpos.plugin.MposPlugin;
import com.pax.mpos.process.posp.client.MPosHttpException;
import com.pax.mpos.process.posp.client.MPosIPGClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/** 刷卡终端支付：支付页选刷卡 → 选已配对的终端 → 终端读卡、输密码 → 支付主机扣款 → 支付结果 */
public class CardTerminalPayTest extends BackendTestBase {

    /** 下单后应用打开支付页时带的参数：订单号、可用支付方式、银行卡 */
    private static Intent unpaidOrder(String productId, String fen) {
        // The invoice id of the placed order is needed to ask which payment methods this order
        // allows.
        JsonObject placed = rpc("order.place_order", "{\"productId\":\"" + productId + "\",\"amount\":\"" + fen + "\"}").getAsJsonObject();
        JsonObject valid = rpc("order.get_valid_payment", "{\"invoiceId\":\"" + placed.get("invoiceId").getAsString() + "\"}").getAsJsonObject();
        Gson gson = new Gson();
        Bundle extras = new Bundle();
        // The valid payments and the bank card come back as JSON. Gson turns them into the model
        // classes, which are put under the keys the pay page is opened with.
        extras.putSerializable("pose_validModels", new ArrayList<PayValidPaymentModel>(Arrays.asList(
                gson.fromJson(valid.get("validPayment"), PayValidPaymentModel[].class))));
        extras.putSerializable("user_bankcard", gson.fromJson(valid.get("userBankCard"), UserBankCardModel.class));
        return new Intent().putExtra("orderId", placed.get("orderId").getAsString()).putExtras(extras);
    }

    /** 登录后进入首页（首页取回客户信息，其中 uid 是刷卡支付要的用户号） */
    private static void logInToHome() {
        // login() leaves the home intent as its next started activity, and starting that intent
        // lets the home page fetch the client information.
        Intent home = shadowOf(login()).getNextStartedActivity();
        start(MainActivity.class, home);
    }

    /** 手机已与终端配对：蓝牙打开，已配对设备里有它 */
    private static void pairTerminal() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // payByTerminal expects the name set here in the first device row, and
        // deviceLogoffIsAnsweredByTheTerminal connects to the same address.
        BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(d).setName("D180-0001");
        // With the adapter enabled and this device as the single bonded one, the device picker
        // lists it at position 0.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(d));
    }

    /** 从支付页选刷卡支付，在终端列表里点选已绑定的终端 */
    private static PayValidateActivity payByTerminal(Intent order) {
        PayValidateActivity pay = start(PayValidateActivity.class, order);
        // Type "3" selects the card terminal, and the next button then opens the device selection
        // dialog checked below.
        PayFlowTestBase.choosePayment(pay, "3");
        click(pay, R.id.account_next);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DeviceSelectDialog);
        ListView devices = (ListView) d.findViewById(R.id.listview);
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("D180-0001", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("您的MPOS", ((TextView) row.findViewById(R.id.note)).getText().toString());
        shadowOf(devices).performItemClick(0);
        // 终端、支付主机与支付页的轮询在各自线程上走完，至多等 20 轮
        for (int i = 0; i < 20 && !pay.isFinishing() && !(ShadowDialog.getLatestDialog() instanceof CommonConfirmDialog); i++) {
            idle();
        }
        // 蓝牙搜索 20 秒到时，取消其广播接收
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        return pay;
    }

    /**
     * Linear search of the server's orders for this phone by order id. It returns null when
     * nothing matches, which makes the callers' get fail with a NullPointerException.
     */
    private static JsonObject order(String orderId) {
        for (JsonObject o : server.ordersOf(PHONE)) {
            if (orderId.equals(o.get("orderId").getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** 第二、三层交易提示框尚未打开时，各自打开一个 */
    @Test
    public void secondAndThirdTipDialogsOpenWhenNoneIsShowing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each call names the dialog class to show plus a title and a message, and after each call
        // the latest dialog is of the requested class.
        DialogHelper.showDialogFor(activity, SecondaryTipDialog.class, "正在处理", "请稍候");
        assertTrue(ShadowDialog.getLatestDialog() instanceof SecondaryTipDialog);
        DialogHelper.showDialogFor(activity, TertiaryTipDialog.class, "正在处理", "请稍候");
        assertTrue(ShadowDialog.getLatestDialog() instanceof TertiaryTipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cardTerminalPaysTheOrder() {
        logInToHome();
        Intent order = unpaidOrder("P1003", "10000000");
        String orderId = order.getStringExtra("orderId");
        pairTerminal();
        // Making the keyed PIN equal to the card's PIN lets the terminal read succeed, so the host
        // charges the order.
        PaxBluetoothCommManager.keyedPin = PaxBluetoothCommManager.cardPin;
        PayValidateActivity pay = payByTerminal(order);
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("paid", order(orderId).get("state").getAsString());
        // Payment "3" recorded on the order matches the method chosen on the pay page.
        assertEquals("3", order(orderId).get("payment").getAsString());
    }

    @Test
    public void wrongPinOnTheTerminalIsDeclined() {
        logInToHome();
        Intent order = unpaidOrder("P1001", "100000000");
        String orderId = order.getStringExtra("orderId");
        pairTerminal();
        // A PIN different from the card's makes the host decline, so the order must stay unpaid.
        PaxBluetoothCommManager.keyedPin = "000000";
        payByTerminal(order);
        // 错误码 55 由 ErrorMessages 译为“密码错误”，支付页给出再次支付的提示
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("密码错误", ((TextView) d.findViewById(R.id.common_alert_dialog_message_view)).getText().toString());
        assertEquals("再次支付", ((TextView) d.findViewById(R.id.common_confirm_dialog_ok_btn)).getText().toString());
        assertEquals("unpaid", order(orderId).get("state").getAsString());
    }

    /** 网页让已连接的终端签退，终端答 9000 */
    @Test
    public void deviceLogoffIsAnsweredByTheTerminal() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Connecting first gives the plugin a connected terminal to send the logoff command to.
        PaxBluetoothCommManager.getInstance(page).connect("00:11:22:33:44:55");
        MposPlugin plugin = new MposPlugin();
        // The plugin reaches its activity through cordova, here a lambda returning the test
        // activity.
        plugin.cordova = () -> page;
        // A one-element array lets the anonymous callback store its result. If success is never
        // called, answer[0] stays null and the getString below fails.
        final JSONObject[] answer = new JSONObject[1];
        plugin.execute("sendRecv", new JSONArray().put(new JSONObject().put("FN", "deviceLogoff")), new CallbackContext() {
            @Override
            public void success(JSONObject message) {
                answer[0] = message;
            }
        });
        // idle runs the work the plugin posted, so the callback has fired before the assertion.
        idle();
        assertEquals("9000", answer[0].getString("retCode"));
    }

    /** 支付主机答了一次非 200 之后，下一笔请求照常发出（连接已归还） */
    @Test
    public void hostErrorDoesNotBlockTheNextRequest() throws Exception {
        MPosIPGClient host = MPosIPGClient.getInstance(RuntimeEnvironment.getApplication(),
                MPosConfig.getInstance(RuntimeEnvironment.getApplication()).getIpgCofnig());
        try {
            // The test server answers this path with 404, so post must throw; fail is reached only
            // if it returns normally.
            host.post(server.baseUrl() + "/none", new byte[0]);
            fail("404 must be reported");
        } catch (MPosHttpException e) {
            assertEquals(-16379, e.getErrorCode());
        }
        // The second post goes to a path the server answers and must return its body, decoded as
        // UTF-8, which shows the earlier error left the client usable.
        assertEquals("respCode=00", new String(host.post(server.baseUrl() + "/mpos/idg", new byte[]{1}), "UTF-8"));
    }
}
