/*
 * Builds a dialog with no title bar in code: a vertical layout with a centred title, centred
 * content text and, only when button text is given, a button that dismisses the dialog. Title and
 * content are set through the public setters, which can also be called while the dialog is
 * showing.
 */
package com.elravo.ifa.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 交易提示框：标题、内容，可选一个关闭按钮。显示中可直接更新标题和内容。
 */
public class TipDialog extends Dialog {

    /** 是否由设备指令弹出 / 是否有上一步 */
    protected boolean fromCmd;
    protected TextView titleText;
    protected TextView contentText;

    public TipDialog(Context context, boolean fromCmd, String title, String content) {
        // Passes null as the button text, so dialogs built this way have no button.
        this(context, fromCmd, title, content, null);
    }

    public TipDialog(Context context, boolean fromCmd, String title, String content, String btnText) {
        super(context);
        this.fromCmd = fromCmd;
        // This must run before setContentView, as Dialog requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels, so a density of 2 gives 32 px; it pads the layout and sits
        // above and below the content.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        titleText = new TextView(context);
        titleText.setTextSize(18);
        titleText.setGravity(Gravity.CENTER);
        layout.addView(titleText);

        contentText = new TextView(context);
        contentText.setTextSize(15);
        contentText.setGravity(Gravity.CENTER);
        contentText.setPadding(0, padding, 0, padding);
        layout.addView(contentText);

        // An empty string counts as no button, the same as null.
        if (btnText != null && btnText.length() > 0) {
            Button button = new Button(context);
            button.setText(btnText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
        setTitleText(title);
        setContentText(content);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setContentText(String content) {
        contentText.setText(content);
    }

    /**
     * 提示框是否正在显示
     */
    public boolean isShowingTip() {
        return isShowing();
    }
}
