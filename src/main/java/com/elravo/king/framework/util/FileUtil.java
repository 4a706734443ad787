/*
 * Handles file storage for downloads and small private data. getFile places a file in a named
 * subdirectory of the app's files area, and getFileName derives a stable name from a key so the
 * same URL always maps to the same file. openFile hands a file to another app by MIME type,
 * deleteFiles empties a directory tree, and writeFile with readFile store UTF-8 text in private
 * app storage.
 */
package com.elravo.king.framework.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：下载文件的位置、文件名、打开、读写
 */
public class FileUtil {

    /**
     * 应用文件目录下 dirName 目录中的文件（目录不存在时创建）
     */
    public static File getFile(Context context, String dirName, String fileName) {
        // External app storage can be null when it is unavailable; internal storage is used
        // instead.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    /**
     * 由 key（如下载地址）生成固定的文件名
     */
    public static String getFileName(String key) {
        // The same key always gives the same name, so a download can be found again by its URL;
        // null is treated like "".
        return Md5Util.md5(key == null ? "" : key);
    }

    /**
     * 由 key 生成固定的文件名，带扩展名 ext
     */
    public static String getFileName(String key, String ext) {
        // For example key and "pdf" give the hashed name followed by ".pdf".
        return getFileName(key) + "." + ext;
    }

    /**
     * 用系统应用打开文件（如 pdf）
     */
    public static void openFile(Activity activity, File file) {
        String name = file.getName();
        // Takes the text after the last dot, lowercased below, because MimeTypeMap lookups are
        // case-sensitive.
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除目录下的所有文件（保留目录）
     */
    public static void deleteFiles(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subdirectories are emptied first because File.delete fails on a non-empty
                // directory; the dir passed in is kept.
                deleteFiles(f);
            }
            f.delete();
        }
    }

    /**
     * 写应用私有文件
     */
    public static void writeFile(Context context, String fileName, String data) {
        OutputStream out = null;
        try {
            // MODE_PRIVATE replaces any existing content of the file.
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * 读应用私有文件，不存在时为 ""
     */
    public static String readFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.openFileInput(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return bos.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Close failures are ignored so they do not hide the outcome of the read or write.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
