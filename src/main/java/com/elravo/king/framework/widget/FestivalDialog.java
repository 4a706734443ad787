/*
 * Shows a dialog whose content is a frame holding an image decoded from a local file, with a "×"
 * label pinned to the top-end corner. Tapping the image dismisses the dialog and opens
 * CommonWebActivity with jumpUrl under the "url" extra. Tapping the "×" only runs the caller's
 * closeListener, so closing the dialog is up to that listener.
 */
package com.elravo.king.framework.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.ui.CommonWebActivity;

/**
 * 节日活动弹窗：显示已下载的图片，点图片打开活动页，点关闭由 closeListener 处理
 */
public class FestivalDialog extends Dialog {

    /**
     * The host activity is kept apart from getContext() because it starts the web page after the
     * dialog is dismissed.
     */
    private final Activity activity;
    private final String imageUri;
    private final String jumpUrl;
    private final View.OnClickListener closeListener;

    public FestivalDialog(Activity activity, String imageUri, String jumpUrl, View.OnClickListener closeListener) {
        super(activity);
        this.activity = activity;
        this.imageUri = imageUri;
        this.jumpUrl = jumpUrl;
        this.closeListener = closeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(getContext());
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(imageUri).getPath()));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, then the web page is launched from the stored
                // activity.
                dismiss();
                Intent intent = new Intent(activity, CommonWebActivity.class);
                intent.putExtra("url", jumpUrl);
                activity.startActivity(intent);
            }
        });
        root.addView(image);
        TextView close = new TextView(getContext());
        close.setText("×");
        close.setTextSize(24);
        close.setPadding(24, 0, 24, 0);
        // closeListener is attached as given, and nothing here dismisses the dialog on this tap.
        close.setOnClickListener(closeListener);
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.END | android.view.Gravity.TOP));
        setContentView(root);
    }
}
