/*
 * Resolves resource ids by name within the app's own package, one helper per resource type, all
 * through getIdentifier. An unknown name yields 0, which callers must check before use.
 */
package com.elravo.king.framework.util;

import android.content.Context;

/**
 * 按名称取资源 id，找不到时为 0
 */
public class ResourceUtils {

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    private static int getId(Context context, String name, String type) {
        // name is the bare entry name. For example, "ic_logo" with type "drawable" looks up
        // drawable/ic_logo.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
