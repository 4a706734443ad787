/*
 * Builds a purchase agreement confirmation on CommonConfirmDialog by joining the salutation and
 * both risk statements into one message. Tapping the agree button runs agreeListener; null is
 * passed for the cancel button.
 */
package com.elravo.king.framework.widget;

import android.app.Activity;
import android.view.View;

/**
 * 购买协议确认：称呼、风险声明、高风险声明，同意后由 agreeListener 继续
 */
public class AgreementDialog extends CommonConfirmDialog {

    public AgreementDialog(Activity activity, String salutation, String title, String riskStatement, String highRiskStatement,
                           View.OnClickListener agreeListener) {
        super(activity, title, join(salutation, riskStatement, highRiskStatement), "同意", "取消", agreeListener, null);
    }

    /**
     * Null or empty parts are skipped without leaving blank lines. For example, ("A", null, "C")
     * gives "A\nC", and all-empty input gives "".
     */
    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.length() > 0) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
