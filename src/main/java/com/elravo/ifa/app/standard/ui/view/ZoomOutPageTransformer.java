package com.elravo.ifa.app.standard.ui.view;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {	
	/**
	 * With MIN_SCALE at 0, pages shrink to nothing at position ±1, and the alpha divisor (1 -
	 * MIN_SCALE) is 1.
	 */
	private static float MIN_SCALE = 0.f;
	private static float MIN_ALPHA = 0.5f;
  @Override
  public void transformPage(View page, float position) {
	  int pageWidth = page.getWidth();
      int pageHeight = page.getHeight();

      if (position < -1) { // [-Infinity,-1)
          // This page is way off-screen to the left.
          page.setAlpha(0f);
          // Pages fully off screen are hidden and their translation is cleared.
          page.setTranslationX(0);
      } else if (position <= 1) { // [-1,1]
          // Modify the default slide transition to shrink the page as well
          float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
          // The margins pull a shrinking page back toward the center. For example, at position 0.5
          // with a 300x600 page, the scale is 0.5, horzMargin is 50, vertMargin is 100, and
          // translationX is about -16.7.
          float vertMargin = pageHeight * (1 - scaleFactor) / 3;
          float horzMargin = pageWidth * (1 - scaleFactor) / 3;
          if (position < 0) {
              page.setTranslationX(horzMargin - vertMargin / 3);
          } else {
              page.setTranslationX(-horzMargin + vertMargin / 3);
          }

          // Scale the page down (between MIN_SCALE and 1)
          page.setScaleX(scaleFactor);
          // Alpha falls from 1 at the center to 0.5 at ±1.
          page.setScaleY(scaleFactor);

          // Fade the page relative to its size.
          page.setAlpha(MIN_ALPHA +
                  (scaleFactor - MIN_SCALE) /
                          (1 - MIN_SCALE) * (1 - MIN_ALPHA));

      } else { // (1,+Infinity]
          // This page is way off-screen to the right.
          page.setAlpha(0f);
          page.setTranslationX(0);
      }
  }
}
