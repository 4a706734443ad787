package com.elravo.ifa.app.standard.ui.product;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.MainActivity;

import org.junit.Test;

public class ProbeTest extends BackendTestBase {
    static void dump(View v, String ind) {
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) { }
        if (v instanceof TextView && ((TextView) v).getText().length() == 0 && !(v instanceof android.widget.EditText)) return;
        System.out.println("DUMP " + ind + v.getClass().getSimpleName() + " " + id + (v.getVisibility() != View.VISIBLE ? " [hidden]" : "")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + " ");
        }
    }
    static Activity go(String name, Class<? extends Activity> cls, Intent in) {
        System.out.println("DUMP ===== " + name + " " + in.getExtras());
        try {
            Activity a = start(cls, in);
            idle();
            dump(a.getWindow().getDecorView(), "");
            System.out.println("DUMP TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) { System.out.println("DUMP DIALOG"); dump(d.getWindow().getDecorView(), "  "); }
            return a;
        } catch (Throwable t) {
            System.out.println("DUMP FAIL " + t);
            t.printStackTrace(System.out);
            return null;
        }
    }
    static void next(Activity a) {
        Intent n = a == null ? null : shadowOf(a).getNextStartedActivity();
        System.out.println("DUMP NEXT " + (n == null ? null : n.getComponent() + " " + n.getExtras()));
    }

    @Test
    public void probe() {
        login();
        MainActivity main = (MainActivity) go("main", MainActivity.class, new Intent().putExtra("loginWayFlag", "normallogin"));
        main.selectTab(1);
        idle();
        dump(main.findViewById(R.id.maincontent), "");
        try {
            AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.first_title);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                Intent n = shadowOf(main).getNextStartedActivity();
                System.out.println("DUMP NEXT " + n.getComponent() + " " + n.getExtras());
                go("cat" + i, (Class) Class.forName(n.getComponent().getClassName()), n);
            }
        } catch (Throwable t) { t.printStackTrace(System.out); }
        next(go("search", SearchProductActivity.class, new Intent()));
        next(go("detail", ProductDetailNewActivity.class, new Intent().putExtra("id", "P1001")));
        next(go("web", ProductDetailWebActivity.class, new Intent().putExtra("productweburl", server.baseUrl() + "/h5/product.html?id=P1002")));
        next(go("public", ProductPublicOfferingActivity.class, new Intent().putExtra("id", "F0001")));
    }
}
