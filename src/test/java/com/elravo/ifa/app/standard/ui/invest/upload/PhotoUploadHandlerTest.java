/*
 * Checks voucher upload for an order switched to offline payment. From the trade detail screen,
 * the upload dialog starts the photo picker, and the picker's result decides whether anything
 * reaches the backend. A pick that does not return OK must leave the order without a voucher. An
 * OK pick with a real PNG path in the shared selection state must attach one.
 */
package com.elravo.ifa.app.standard.ui.invest.upload;

import static com.elravo.ifa.app.standard.ui.invest.TradeRecordActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.photo.ui.PickImgDirActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PhotoUploadHandlerTest extends BackendTestBase {

    /**
     * Returns the backend's order with this id for PHONE, or null when none matches.
     */
    private static JsonObject order(String orderId) {
        for (JsonObject o : server.ordersOf(PHONE)) {
            if (orderId.equals(o.get("orderId").getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** 线下转账的订单详情页上点“上传凭证”，在相册里选一张图；返回相册页的 Intent */
    private static Intent choosePhoto(TradeDetailActivity detail) {
        click(detail, R.id.btn_upload_voucher);
        // The dialog opened by the upload button is fetched as the latest dialog, and its choose
        // button starts the picker. idle runs that click's work before the started intent is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose).performClick();
        idle();
        Intent picker = shadowOf(detail).getNextStartedActivity();
        assertEquals(PickImgDirActivity.class.getName(), picker.getComponent().getClassName());
        return picker;
    }

    @Test
    public void voucherIsUploadedAndSubmitted() throws Exception {
        // Storage and camera permissions are granted up front so the flow is not held at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        signIn();
        String orderId = rpc("order.place_order", "{\"productId\":\"P1003\",\"amount\":\"10000000\"}").getAsJsonObject().get("orderId").getAsString();
        // The order is switched to offline payment before the detail screen starts, so the screen
        // opens in the offline-transfer state that the upload button belongs to.
        rpc("order.active_offline_pay", "{\"transactionId\":\"" + orderId + "\"}");
        TradeDetailActivity detail = start(TradeDetailActivity.class, new Intent().putExtra("transactionId", orderId));

        // 在相册里取消：不上传
        shadowOf(detail).receiveResult(choosePhoto(detail), -2, null);
        idle();
        assertFalse(order(orderId).has("voucher"));

        Intent picker = choosePhoto(detail);
        File photo = File.createTempFile("voucher", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is added to the picker's static selection list before the OK result is
        // delivered. The file is a real 20 by 20 PNG, so it can be decoded.
        PhotoSelectionState.selectedPaths.add(photo.getPath());
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, null);
        idle();
        assertTrue(order(orderId).has("voucher"));
    }
}
