/*
 * Exercises the app's version-update handling through LoginIndexActivity. Each test publishes a
 * release on the test server, starts the login page, and checks the result: an optional dialog
 * that can be put off, a forced dialog that also reappears on login, a redirect to
 * StopForUpdateActivity, or a quiet APK download. The quiet download's file is deleted once the
 * package-added broadcast arrives. Dialogs are read as ShadowDialog's latest one, so each check
 * sees only the most recently shown dialog.
 */
package com.elravo.ifa.app.standard.ui.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.receiver.MyInstalledReceiver;
import com.elravo.ifa.app.standard.service.ApkDownLoadService;
import com.elravo.ifa.app.standard.ui.account.LoginIndexActivity;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.FileUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** 版本更新：启动时检查、可选/强制更新对话框、静默下载、停服(99990)、升级提示(23306) */
public class UpdateTest extends BackendTestBase {

    @Test
    public void optionalUpdateIsOfferedOnResumeAndCanBePutOff() {
        server.release(1, "2", false, false);
        LoginIndexActivity login = start(LoginIndexActivity.class, new Intent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertTrue(dialog.isShowing());
        // The message is the version name followed by one numbered release note per line, joined
        // with newlines.
        assertEquals("2.0.0\n1. 新增公募基金定投\n2. 优化登录流程", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        // Putting off the update stores the offered version string, "2" here, under AppPrefs'
        // unforced-update version.
        assertEquals("2", AppPrefs.getUnforceUpdateVersion(login));
    }

    @Test
    public void forcedUpdateHasNoPutOffAndBlocksRequestsWith23306() {
        server.release(1, "2", true, false);
        LoginIndexActivity login = start(LoginIndexActivity.class, new Intent());
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        // The forced dialog hides its negative button, so the user has no put-off choice.
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        type(login, R.id.edit_phone, PHONE);
        type(login, R.id.edit_password, PASSWORD);
        click(login, R.id.login_button);
        // Attempting a login shows UpdateDialogWithListener and starts no next activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialogWithListener);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void stoppedVersionOpensStopForUpdate() {
        server.release(2, "2", true, false);
        LoginIndexActivity login = start(LoginIndexActivity.class, new Intent());
        // With 2 as the release's first argument, the login page starts StopForUpdateActivity by
        // itself.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(StopForUpdateActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent is replayed to build that activity and read its message.
        StopForUpdateActivity stop = start(StopForUpdateActivity.class, next);
        assertEquals("当前版本已停止服务，请升级后使用",
                ((TextView) stop.findViewById(R.id.stop_update_message)).getText().toString());
    }

    @Test
    public void quietUpdateDownloadsApkWhichIsRemovedOnceInstalled() {
        server.release(1, "2", false, true);
        LoginIndexActivity login = start(LoginIndexActivity.class, new Intent());
        Intent service = shadowOf(login).getNextStartedService();
        // The login page can start other services first, so intents are skipped until the download
        // service's appears.
        while (!ApkDownLoadService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(login).getNextStartedService();
        }

        // Robolectric does not run started services, so the service is built from the captured
        // intent and given a start command here; idle() lets the download finish.
        Robolectric.buildService(ApkDownLoadService.class, service).create().startCommand(0, 1);
        idle();
        File apk = FileUtil.getFile(login, "update", "become_silent_new.apk");
        assertTrue(apk.exists());
        assertEquals("2", AppPrefs.getSilentUpdateVersion(login));

        // A PACKAGE_ADDED broadcast for the app's own package makes the receiver delete the
        // downloaded APK.
        new MyInstalledReceiver().onReceive(login, new Intent("android.intent.action.PACKAGE_ADDED",
                Uri.parse("package:" + login.getPackageName())));
        assertFalse(apk.exists());
    }
}
