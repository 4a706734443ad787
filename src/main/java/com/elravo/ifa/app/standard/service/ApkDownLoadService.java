/*
 * Downloads an update APK in the background and, on success, posts a notification that opens the
 * system installer. start records the target version in static fields and launches the service
 * only when that version code differs from the one stored in AppPrefs and a network is available.
 * onCreate resolves the target file and registers a Wi-Fi state receiver; onStartCommand passes
 * the "url" extra to download. The download callback renames the temporary file onto the APK,
 * saves the version code and stops the service. The service also stops itself when Wi-Fi becomes
 * disabled, and onDestroy unregisters the receiver and deletes a leftover temporary file.
 */
package com.elravo.ifa.app.standard.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.UpdateModel;
import com.elravo.king.framework.callback.DownloadCallback;
import com.elravo.king.framework.download.DownloadQueue;
import com.elravo.king.framework.download.DownloadRequest;
import com.elravo.king.framework.download.RetryPolicy;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.NetworkUtil;
import com.elravo.king.framework.util.StringUtils;

import java.io.File;
import java.io.IOException;

public class ApkDownLoadService extends Service{

    /**
     * Static because start fills them before any service instance exists; the download callback
     * and the notification text read them later.
     */
    private static String versionCode;
    private static String version;
    /**
     * Set in onCreate; this is the same path that MyInstalledReceiver deletes after the app is
     * reinstalled.
     */
    private File apkFile;
    /**
     * The APK path plus ".tmp". After a successful rename it no longer exists, so onDestroy only
     * removes partial downloads.
     */
    private File tempFile;

    private WifiBroadCastReceiver wifiReceiver = new WifiBroadCastReceiver();

    /**
     * 停止Apk下载更新服务
     *
     * @param context
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, ApkDownLoadService.class);
        context.stopService(intent);
    }


    /**
     * 启动Apk下载更新服务
     *
     * @param context
     */
    public static void start(Context context, UpdateModel updateModel) {
        versionCode = updateModel.getVersionCode();
        version = updateModel.getVersion();
        String localVersionCode = AppPrefs.getSilentUpdateVersion(context);
        // The stored value is written only on a successful download. A stored "25" with server
        // "25" starts nothing, while server "26" starts the service.
        if (!versionCode.equals(localVersionCode) && NetworkUtil.isNetworkAvailable(context)) {
            Intent intent = new Intent(context, ApkDownLoadService.class);
            intent.putExtra("url",updateModel.getUrl());
            context.startService(intent);
        }
    }

    /**
     * 下载apk文件
     *
     * @param downloadUrl
     */
    private void download(String downloadUrl) {
        LogUtil.printLine("HTTP DOWNLOAD: " + downloadUrl.toString());

        if (apkFile.exists() && apkFile.isDirectory()) {
            LogUtil.printLine("DOWNLOAD FAILURE: file exist");
        }
        // This creates the update directory so that createNewFile below can succeed.
        apkFile.getParentFile().mkdirs();
        tempFile = new File(apkFile.getAbsolutePath() + ".tmp");


        try {
            // 下载到临时文件
            Uri url = Uri.parse(downloadUrl);
            // If this throws IOException, the catch below ends download without queuing any
            // request.
            tempFile.createNewFile();
            String tempStr =  tempFile.getAbsolutePath();
            Uri saveFile = Uri.parse(tempStr);
            DownloadRequest request = new DownloadRequest(url)
                    .setDestination(saveFile)
                    .setRetryPolicy(new RetryPolicy(
                            2 * 60 * 1000,
                            5,
                            1.0f))
                    .setPriority(DownloadRequest.Priority.HIGH)
                    .setCallback(new DownloadCallback() {
                        @Override
                        public void onSuccess(int downloadId) {
                            LogUtil.debug("DOWNLOAD:","下载完成");
                            // The old APK is removed before the rename, the version is recorded,
                            // and the temp file is moved into place. Only then is the notification
                            // built, since it points at apkFile.
                            if (apkFile.exists()) {
                                apkFile.delete();
                            }
                            AppPrefs.setSilentUpdateVersion(ApkDownLoadService.this,versionCode);
                            File f = new File(tempStr);
                            f.renameTo(apkFile);
                            // 下载完毕后变换通知形式
                            showInstallNotification();
                            // stopSelf leads to onDestroy, which unregisters the Wi-Fi receiver.
                            stopSelf();
                        }

                        @Override
                        public void onFailure(int downloadId, int statusCode, String errMsg) {
                            LogUtil.debug("DOWNLOAD:","下载失败:"+errMsg);
                            // On failure the service stops and onDestroy deletes the partial temp
                            // file, so the next start downloads from scratch; the version is not
                            // recorded.
                            stopSelf();
                        }

                        @Override
                        public void onProgress(int downloadId, long totalBytes, long downloadedBytes, int progress) {
                            LogUtil.debug("DOWNLOAD:",""+progress);
                        }
                    });
            DownloadQueue downLoadQueue = new DownloadQueue(10);
            downLoadQueue.add(request);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * 点击安装PendingIntent
     */
    private void showInstallNotification() {
        // Points an ACTION_VIEW intent with the package-archive MIME type at apkFile, so tapping
        // the notification opens the installer. FLAG_UPDATE_CURRENT refreshes an existing
        // PendingIntent with request code 0. The fixed notification id replaces an earlier notice
        // instead of adding another, and auto-cancel removes it once tapped.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Uri uri = Uri.fromFile(apkFile);
        // 安装意图
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("发现新版本" + version + "，点击安装")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(1003, notification);
    }



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Resolved here because onStartCommand, which calls download, always runs after onCreate.
        apkFile = FileUtil.getFile(this, "update", "become_silent_new.apk");
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(wifiReceiver != null) unregisterReceiver(wifiReceiver);
        if (tempFile != null && tempFile.exists()){
            tempFile.delete();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only a non-empty "url" extra starts a download. A redelivered null intent does nothing,
        // and each command with a url queues another download.
        if (intent != null && intent.getExtras() != null && StringUtils.isNotEmpty(intent.getExtras().getString("url"))) {
            download(intent.getExtras().getString("url"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class WifiBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // WIFI_STATE_CHANGED_ACTION is sticky, so registering in onCreate delivers the current
            // state at once; starting while Wi-Fi is off therefore stops the service immediately.
            // -1 is the fallback for a missing extra and ends in the unknown branch, and only
            // DISABLED stops the service.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            if (wifiState == WifiManager.WIFI_STATE_DISABLING) {
                LogUtil.debug("<<<","正在关闭");
            } else if (wifiState == WifiManager.WIFI_STATE_ENABLING) {
                LogUtil.debug("<<<","正在打开");
            } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                LogUtil.debug("<<<","已经关闭");
                stopSelf();
            } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                LogUtil.debug("<<<","已经打开");
            } else {
                LogUtil.debug("<<<","未知状态");
            }
        }
    }
}
