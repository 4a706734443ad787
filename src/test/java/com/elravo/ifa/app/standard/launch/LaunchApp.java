/*
 * Walks the app's screens under Robolectric, starting from the launcher entry. Each hop builds the
 * activity named by the current intent, lets pending work run, prints the visible text of its view
 * tree, then takes the next intent that activity started. The walk ends after five screens or when
 * a screen starts nothing, and output goes to standard out with one indented line per printed
 * view.
 */
package com.elravo.ifa.app.standard.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 不是测试（名字不合 surefire 的规则），由 {@link StartApp} 运行：打开 LAUNCHER 页面，
 * 跟着应用自己的跳转走到下一个页面，打印每个页面显示的内容。
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // Resolves the launcher activity from the manifest and uses the first match; an empty list
        // throws IndexOutOfBoundsException.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Intent intent = new Intent(main).setClassName(pkg, found.get(0).activityInfo.name);
        // Five hops at most caps the walk even when screens keep starting one another.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            StringBuilder out = new StringBuilder();
            // Screens are numbered from 1, e.g. "Screen 1: " followed by the full class name.
            out.append("Screen ").append(hop + 1).append(": ").append(cls.getName()).append('\n');
            dump(activity.getWindow().getDecorView(), 1, out);
            System.out.print(out);
            // This is null when the screen started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** 让主线程消息、延时任务和后台请求的回调都跑完。 */
    private static void settle() throws InterruptedException {
        // 20 rounds of 500 ms on the main looper plus 50 ms of real sleep give 10 s of looper time
        // and about 1 s of wall time for background callbacks to land.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static void dump(View v, int depth, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = null;
        // A TextInputLayout with a hint prints that hint, and its child EditText is still visited
        // below.
        if (v instanceof TextInputLayout && ((TextInputLayout) v).getHint() != null) {
            line = "TextInputLayout hint: \"" + ((TextInputLayout) v).getHint() + "\"";
        } else if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            // A TextView prints when it has text, or when it is an EditText with a hint. An empty
            // EditText without a hint prints "(input)", and an empty plain TextView prints
            // nothing.
            if (text.length() > 0 || (v instanceof EditText && hint != null)) {
                line = v.getClass().getSimpleName() + name(v) + ": \"" + text + "\"" + (v instanceof EditText && hint != null ? " (hint \"" + hint + "\")" : "");
            } else if (v instanceof EditText) {
                line = v.getClass().getSimpleName() + name(v) + " (input)";
            }
        }
        if (line != null) {
            // The indent is two spaces per tree level, counted even for ancestors that printed
            // nothing.
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(line).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1, out);
            }
        }
    }

    private static String name(View v) {
        try {
            // A view without an id gets no name, and a lookup that throws, such as for an id with
            // no resource entry, also falls back to "".
            return v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
