/*
 * Builds the warning text from the customer name and the product name and passes it to
 * CommonConfirmDialog, with confirmListener on confirm and null on cancel.
 */
package com.elravo.king.framework.widget;

import android.app.Activity;
import android.view.View;

/**
 * 购买前的风险确认：确认后由 confirmListener 继续，取消时关闭
 */
public class RiskWarningDialog extends CommonConfirmDialog {

    public RiskWarningDialog(Activity activity, String productName, String realName, View.OnClickListener confirmListener) {
        // A null realName becomes empty text, while a null productName is joined in as the text
        // "null".
        super(activity, "风险提示", "尊敬的" + (realName == null ? "" : realName) + "：\n您即将购买的" + productName
                + "超出您的风险承受能力，请确认已了解产品风险并自愿购买。", "确认购买", "取消", confirmListener, null);
    }
}
