/*
 * Draws a NoahLineChart, built with its one-argument constructor, into an off-screen bitmap after
 * it has been laid out in a bare activity. The first test passes as long as drawing does not
 * throw. The second reads Robolectric's record of drawn text to check the vertical-axis labels
 * produced by two equal values.
 */
package com.elravo.king.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.elravo.ifa.app.standard.BackendTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 折线图：代码里用单参数构造方法建的图，布局后给两个点的数据，能画出来 */
public class NoahLineChartTest extends BackendTestBase {

    @Test
    public void chartBuiltInCodeDrawsItsData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoahLineChart chart = new NoahLineChart(activity);
        // A fixed 400-pixel height plus idle() gives the chart a non-zero size, and
        // Bitmap.createBitmap rejects a zero width or height.
        activity.setContentView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        idle();
        // The three lists run in parallel with one entry per point: the values, the x-axis labels
        // and the value labels.
        chart.setData(Arrays.asList(2.5F, 3.1F), Arrays.asList("06-01", "06-02"), Arrays.asList("2.50", "3.10"));
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** 两个点都大于 100 且相等：按平线画，纵轴刻度为 150、125、100 */
    @Test
    public void equalValuesAbove100DrawAFlatLine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoahLineChart chart = new NoahLineChart(activity);
        activity.setContentView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        idle();
        chart.setData(Arrays.asList(150F, 150F), Arrays.asList("06-01", "06-02"), Arrays.asList("150", "150"));
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        List<String> texts = new ArrayList<String>();
        // Collects every string drawn on the canvas, in drawing order.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        // Only the tail is compared, so the axis labels must be the last three texts drawn, and
        // reordering the drawing breaks this check.
        assertEquals(Arrays.asList("150", "125", "100"), texts.subList(texts.size() - 3, texts.size()));
    }
}
