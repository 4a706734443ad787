/*
 * Handles package install and removal broadcasts. When this app itself is reinstalled, it deletes
 * the update APK that ApkDownLoadService saves under the same "update" directory and file name.
 * Every added or removed package is logged.
 */
package com.elravo.ifa.app.standard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.FileUtil;

import java.io.File;

/**
 * 监听是否安装了新版本的apk
 */
public class MyInstalledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED")){
            String packageName = intent.getDataString();
            // The data string has the form "package:<name>", so the prefix is added before
            // comparing; a broadcast for any other package leaves the file alone.
            if(packageName.equals("package:" + context.getPackageName())){
                // 安装完成以后删除新版apk
                File file = FileUtil.getFile(context, "update", "become_silent_new.apk");
                if(file.exists()){
                    file.delete();
                }
            }
            LogUtil.debug("homer","安装了 :" + packageName);
        }

        if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")){
            LogUtil.debug("homer","卸载了 :" + intent.getDataString());
        }


    }
}
