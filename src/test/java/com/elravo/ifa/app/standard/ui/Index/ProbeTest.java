package com.elravo.ifa.app.standard.ui.Index;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.ui.MainActivity;

import org.junit.Test;

public class ProbeTest extends BackendTestBase {
    static void dump(View v, String ind) {
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " " + id + (v.getVisibility() != View.VISIBLE ? " [hidden]" : "")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }

    @Test
    public void probe() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        login();
        MainActivity main = start(MainActivity.class, new Intent().putExtra("loginWayFlag", "normallogin"));
        idle();
        dump(main.getWindow().getDecorView(), "");
        FirstFragment f = (FirstFragment) main.getSupportFragmentManager().findFragmentByTag("首页");
        System.out.println("PENDING " + f.pendingResults);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
