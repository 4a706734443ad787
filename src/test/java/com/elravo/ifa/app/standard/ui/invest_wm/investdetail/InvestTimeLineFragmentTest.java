/*
 * Robolectric tests that attach the timeline fragment, built from a JSON array of name/value date
 * points, to a bare activity and read back its progress bars and labels. The first test commits
 * synchronously and checks both bars at once. The second commits, lets the main looper run,
 * recreates the activity, and then looks up the fragment the manager restored in the same
 * container.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 时间轴：三个点，后两个点同一天且今天已过：两条进度条都满 */
@RunWith(RobolectricTestRunner.class)
public class InvestTimeLineFragmentTest {

    @Test
    public void lastTwoPointsOnOnePastDayFillBothBars() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Every date is in the past, and the second and third points fall on the same day, so both
        // segments between consecutive points are expected at the full value of 100.
        InvestTimeLineFragment timeLine = new InvestTimeLineFragment("[{\"name\":\"成立日\",\"value\":\"2020-01-01\"},"
                + "{\"name\":\"起息日\",\"value\":\"2021-01-01\"},{\"name\":\"到期日\",\"value\":\"2021-01-01\"}]");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, timeLine).commitNow();
        assertEquals(100, ((ProgressBar) timeLine.getView().findViewById(R.id.progress1)).getProgress());
        assertEquals(100, ((ProgressBar) timeLine.getView().findViewById(R.id.progress2)).getProgress());
    }

    @Test
    public void recreatedTimeLineStillShowsItsPoints() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InvestTimeLineFragment(
                "[{\"name\":\"成立日\",\"value\":\"2020-01-01\"},{\"name\":\"到期日\",\"value\":\"2021-01-01\"}]")).commitNow();
        // Idling before and after recreate lets posted work finish, so the assertions read the
        // restored fragment's finished view rather than a half-built one.
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        View timeLine = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals(View.VISIBLE, timeLine.getVisibility());
        assertEquals("成立日", ((TextView) timeLine.findViewById(R.id.txt_found)).getText().toString());
    }
}
