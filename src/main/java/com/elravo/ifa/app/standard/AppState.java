package com.elravo.ifa.app.standard;

/**
 * 进程内的界面状态标记。
 */
public class AppState {

    /** 极光推送别名是否已设置成功 */
    public static boolean jpushAliasSet = false;
    /** 进入详情页时是否显示加载框 */
    public static boolean needShowLoading = false;
}
