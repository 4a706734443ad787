/*
 * Gives a SwipeRefreshLayout one fixed look: a blue spinner, a light background, the default
 * spinner size, a 100 px pull distance to trigger refresh and a 200 px spinner end offset.
 */
package com.elravo.king.framework.util;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;

public class SwipeRefreshStyler {

    public static void applyStyle(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeColors(
                Color.parseColor("#517bdf"),
                Color.parseColor("#517bdf")
        );
        swipeRefreshLayout.setBackgroundColor(Color.parseColor("#eaebf5"));
        swipeRefreshLayout.setSize(1);
        swipeRefreshLayout.setDistanceToTriggerSync(100);
        swipeRefreshLayout.setProgressViewEndTarget(false, 200);
    }
}
