/*
 * Fixed-text confirmation built on CommonConfirmDialog; a confirm tap goes to confirmListener, and
 * the cancel listener passed is null.
 */
package com.elravo.king.framework.widget;

import android.app.Activity;
import android.view.View;

/**
 * 回访确认：确认后由 confirmListener 提交回访，取消时关闭
 */
public class ReturnVisitDialog extends CommonConfirmDialog {

    public ReturnVisitDialog(Activity activity, View.OnClickListener confirmListener) {
        super(activity, "回访确认", "本人已知晓产品风险，确认购买行为为本人真实意愿。", "确认", "取消", confirmListener, null);
    }
}
