/*
 * Replaces Toast.makeText under Robolectric so text toasts come with a view.
 */
package com.elravo.ifa.app.standard;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * 文字吐司带视图（LinearLayout + TextView），与 targetSdkVersion 28 的系统一致；
 * Robolectric 自带的 makeText 不给视图，ToastUtils.showSuccessToast 要往视图里加图标。
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Delegates to ShadowToast.makeText first, then sets as the view a LinearLayout whose
        // single child is a TextView with the same text. Code that adds views to the toast's view
        // therefore finds a ViewGroup.
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout view = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        view.addView(message);
        toast.setView(view);
        return toast;
    }
}
