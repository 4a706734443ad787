/*
 * Builds a vertical two-button alert in code when it is created: an optional title, content, and
 * two buttons of equal width. Title and content go through Html.fromHtml, so callers can pass
 * markup such as colored text. Each button runs its own listener, or dismisses the dialog when
 * that listener is null. Back presses and outside taps are disabled, so a button is the only way
 * out. type is only stored and returned by getType for the caller.
 */
package com.elravo.king.framework.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 风险提示对话框：标题、内容（可含 html 颜色）、左右两个按钮。
 * type 为服务端给出的提示类型（1/2/3），按钮文字与动作由调用方按类型给出。
 */
public class RiskTipDialog extends AlertDialog {

    /**
     * Prompt type from the server; nothing in this class branches on it.
     */
    private final int type;
    private final String content;
    private final String title;
    private final String leftText;
    private final String rightText;
    private final View.OnClickListener leftListener;
    private final View.OnClickListener rightListener;

    public RiskTipDialog(Activity activity, int type, String content, String title, String leftText, String rightText,
                         View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(activity);
        this.type = type;
        this.content = content;
        this.title = title;
        this.leftText = leftText;
        this.rightText = rightText;
        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    public int getType() {
        return type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp converted to pixels through the display density, e.g. 16 × 2.0 = 32 px on a
        // density-2 screen; used as the root padding and as the content's top and bottom padding.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        titleView.setText(title == null ? "" : Html.fromHtml(title));
        // A null or empty title hides the title view.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        root.addView(titleView);

        TextView contentView = new TextView(getContext());
        contentView.setTextSize(14);
        contentView.setPadding(0, pad, 0, pad);
        contentView.setText(content == null ? "" : Html.fromHtml(content));
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Each button gets zero width and weight 1, so the row splits into two equal halves
        // whatever the text length.
        buttons.addView(createButton(leftText, leftListener), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(createButton(rightText, rightListener), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);
        // 只能通过按钮关闭
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private Button createButton(String text, final View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, that listener must close the dialog itself; with none, the
                // button just dismisses it.
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        return button;
    }
}
