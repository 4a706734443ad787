/*
 * Static fields holding the last update times of the area and position lists, shared across the
 * app.
 */
package com.elravo.king.framework.widget.gesture;

/**
 * 地区列表、职业列表最近一次的更新时间（服务端返回，与本地缓存比较）
 */
public class ListUpdateTimes {

    public static String areaListTime;

    public static String positionListTime;
}
