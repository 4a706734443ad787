/*
 * A single static, mutable request code shared app-wide; it starts at -1 and keeps its last value
 * until reassigned.
 */
package com.elravo.ifa.app.standard.photo.util;

/**
 * 记录本次跳转选择/评测页面的请求码，返回时据此处理（-1 表示无）
 */
public class PhotoHelper {

    public static int requestCode = -1;
}
