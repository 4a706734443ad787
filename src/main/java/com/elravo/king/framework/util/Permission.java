/*
 * Checks runtime permissions with one pending request per requester. requestPermissions stores the
 * code, listener and names, then either reports a grant at once or opens the app's system settings
 * page. The caller must forward onActivityResult, which checks the same permissions again and
 * reports granted or denied.
 */
package com.elravo.king.framework.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限
 */
public class Permission {

    /**
     * 申请权限：已授权时直接回调 onGranted；否则打开本应用的设置页，
     * 返回后（调用方在 onActivityResult 中转给 onActivityResult）再检查一次。
     */
    public static class PermissionRequester {

        public interface PermissionResultListener {
            void onGranted();

            void onDenied();
        }

        private final Activity activity;
        private int requestCode;
        private String[] permissions;
        private PermissionResultListener listener;

        public PermissionRequester(Activity activity) {
            this.activity = activity;
        }

        public void requestPermissions(int requestCode, PermissionResultListener listener, String... permissions) {
            // The request is stored before the check so that a later onActivityResult can match
            // it. A second call replaces any earlier pending request.
            this.requestCode = requestCode;
            this.listener = listener;
            this.permissions = permissions;
            if (isGranted()) {
                listener.onGranted();
                return;
            }
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            // Android returns a result only for a requestCode of 0 or more; with a negative code
            // onActivityResult never fires.
            activity.startActivityForResult(intent, requestCode);
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results for other codes, or arriving before any request, are ignored.
            if (requestCode != this.requestCode || listener == null) {
                return;
            }
            // resultCode and data are not consulted; the outcome rests only on the re-check.
            if (isGranted()) {
                listener.onGranted();
            } else {
                listener.onDenied();
            }
        }

        private boolean isGranted() {
            // An empty permission list skips the loop and counts as granted.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
    }
}
