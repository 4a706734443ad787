/*
 * Shows a dialog with an optional remote image and a single OK image button, which neither the
 * back key nor an outside tap can cancel. The nested clickable text span is the entry point: each
 * tap builds a new dialog and shows it, and the span's OK handler dismisses that dialog and drops
 * the reference. The views are looked up in show(), after super.show(), because the layout is only
 * attached in onCreate, which runs inside the first show.
 */
package com.elravo.king.framework.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.image.ImageUtils;

/**********************
 * 我的资产，累计收益 dialog
 */


public class AssetIncomeDialog extends AlertDialog {

    /**
     * Only stores the arguments; no view exists until onCreate runs during the first show().
     */
    protected AssetIncomeDialog(Activity activity, String imageUrl, View.OnClickListener okListener) {
        super(activity);
        this.activity = activity;
        this.okListener = okListener;
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asset_income_dialog);
        // With both cancel paths off, the dialog closes through the OK listener or an explicit
        // dismiss call.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    private String imageUrl;
    private Activity activity;
    private View.OnClickListener okListener;
    private ImageView showImageView;
    private ImageView imOkView;


    @Override
    public void show() {
        super.show();
        // Looked up after super.show() because that call triggers onCreate, which sets the layout;
        // earlier lookups would find nothing.
        showImageView = (ImageView) findViewById(R.id.show_image);
        imOkView = (ImageView) findViewById(R.id.im_ok);
        // A null or empty URL leaves whatever image the layout itself defines.
        if (!TextUtils.isEmpty(imageUrl))
            ImageUtils.loadImage(showImageView, imageUrl);
        // If okListener is null the OK button gets no click handler.
        imOkView.setOnClickListener(okListener);
    }

    public static class AssetIncomeSpan extends ClickableSpan {
        private Activity activity;
        private AssetIncomeDialog dialog;
        private String imageUrl;

        public AssetIncomeSpan(Activity activity, String imageUrl) {
            this.activity = activity;
            this.imageUrl = imageUrl;
        }

        @Override
        public void onClick(View widget) {
            // Each tap creates a new dialog and overwrites the field; the listener reads the field
            // when clicked, so it dismisses the dialog this span created last.
            dialog = new AssetIncomeDialog(activity, imageUrl, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                        // Clearing the reference makes a repeated OK click a no-op instead of a
                        // second dismiss.
                        dialog = null;
                    }
                }
            });
            dialog.show();
        }
    }

}
