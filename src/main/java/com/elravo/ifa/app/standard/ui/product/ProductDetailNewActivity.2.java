package com.elravo.ifa.app.standard.ui.product;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.MidBarModel;
import com.elravo.ifa.app.standard.model.ProductDetailNewModel;
import com.elravo.ifa.app.standard.model.ProductRateListModel;
import com.elravo.ifa.app.standard.model.RateListItemModel;
import com.elravo.ifa.app.standard.ui.view.MyScrollView;
import com.elravo.king.framework.app.BaseHeadActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Product detail screen with four period tabs, a zooming carousel of rate circles and a row of
 * mid-bar values that changes with the selected tab.
 */
public class ProductDetailNewActivity extends BaseHeadActivity implements
        MyScrollView.ScrollListener {
    private TextView oneSeasonText ;
    private TextView halfYearText ;
    private TextView oneYearText ;
    private TextView fromStartText ;

    private RelativeLayout circleParent;
    private RelativeLayout dataRowTwo;
    private RelativeLayout dataRowThree;
    private TextView firstLabel ;
    private TextView label2 ;
    private TextView baseText ;
    private List<View> circleViews;
    private ViewPager circlePager;

    private TextView areaLabelText ;
    private TextView areaValueText ;
    private TextView hsLabelText ;
    private TextView hsValueText ;

    /**
     * Index of the highlighted period tab, 0 to 3, matching the cases in selectTab.
     */
    private int selectedTab = 0 ;

    private ProductRateListModel rateList;
    private List<RateListItemModel> rateItems;
    private List<MidBarModel> firstMidBars;
    private List<MidBarModel> midBarsTwo ;
    private List<MidBarModel> midBarsThree ;
    private List<MidBarModel> fourthMidBars ;
    private LinearLayout contentLayout ;

    ProductDetailNewModel detailModel ;
    /**
     * Pages within 0.15 of the centre shrink toward 0.85 scale and fade toward 0.5 alpha. Farther
     * pages stay at those limits. For example, position 0.1 gives scale 0.9 and alpha 0.5 + (0.05
     * / 0.15) * 0.5 ≈ 0.67.
     */
    private class ZoomPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            float scalePro = 0.85F;
            float scaleFactor = Math.max(scalePro, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2; //指比例缩放后与没缩放前，相比较时，高差的一半值
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;  //指比例缩放后与没缩放前，相比较时，宽差的一半值
            // Side pages are moved toward the centre by the shrunk width margin less a quarter of
            // the height difference. For example, a 300x200 page at scale 0.85 has horzMargin 22.5
            // and vertMargin 15, so it moves 15 px inward.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setAlpha(0.5F + (((scaleFactor-scalePro)/(1-scalePro)) *0.5F));
        }
    }

    private void selectTab(int tab) {
        // selectedTab starts at 0, so a first call with tab 0 returns here without styling the
        // tabs or filling the bar texts.
        if (tab == selectedTab) {
            return;
        }
        selectedTab = tab;
        switch (tab) {
            case 0:
                oneSeasonText.setBackgroundResource(R.drawable.txt_left_selected);
                oneSeasonText.setTextColor(getResources().getColor(R.color.white));

                halfYearText.setBackgroundResource(R.drawable.txt_center);
                halfYearText.setTextColor(getResources().getColor(R.color.common_blue_457));

                oneYearText.setBackgroundResource(R.drawable.txt_center);
                oneYearText.setTextColor(getResources().getColor(R.color.common_blue_457));

                fromStartText.setBackgroundResource(R.drawable.txt_right);
                fromStartText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));
                // Element 0 fills the area label and value, and element 1 fills the hs pair. With
                // a single element, the hs texts keep whatever the previous tab set. An empty but
                // non-null list leaves all four texts unchanged. Only a null list shows the "--"
                // placeholders.
                if (firstMidBars != null) {
                    if (firstMidBars.size() >= 2) {
                        areaLabelText.setText(firstMidBars.get(0).getTitle());
                        areaValueText.setText(firstMidBars.get(0).getVal());
                        // The colour string must be hex digits without the leading '#'.
                        // Color.parseColor throws IllegalArgumentException on anything else.
                        areaValueText.setTextColor(Color.parseColor("#"+firstMidBars.get(0).getColor()));

                        hsLabelText.setText(firstMidBars.get(1).getTitle());
                        hsValueText.setText(firstMidBars.get(1).getVal());
                        hsValueText.setTextColor(Color.parseColor("#"+firstMidBars.get(1).getColor()));
                    } else if (firstMidBars.size() >= 1) {
                        areaLabelText.setText(firstMidBars.get(0).getTitle());
                        areaValueText.setText(firstMidBars.get(0).getVal());
                        areaValueText.setTextColor(Color.parseColor("#"+firstMidBars.get(0).getColor()));
                    }
                }else{
                    areaLabelText.setText("--");
                    areaValueText.setText("--");
                    areaValueText.setTextColor(Color.parseColor("#ee6666"));

                    hsLabelText.setText("--");
                    hsValueText.setText("--");
                    hsValueText.setTextColor(Color.parseColor("#59b071"));
                }
                break;
            case 1:
                oneSeasonText.setBackgroundResource(R.drawable.txt_left);
                oneSeasonText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));

                halfYearText.setBackgroundResource(R.drawable.txt_center_selected);
                halfYearText.setTextColor(getResources().getColor(R.color.white));

                oneYearText.setBackgroundResource(R.drawable.txt_center);
                oneYearText.setTextColor(getResources().getColor(R.color.common_blue_457));

                fromStartText.setBackgroundResource(R.drawable.txt_right);
                fromStartText.setTextColor(getResources()
                        .getColor(R.color.common_blue_457));
                // Tab 1 reads midBarsTwo, following the same rules as tab 0.
                if (midBarsTwo != null) {
                    if (midBarsTwo.size() >= 2) {
                        areaLabelText.setText(midBarsTwo.get(0).getTitle());
                        areaValueText.setText(midBarsTwo.get(0).getVal());
                        areaValueText.setTextColor(Color.parseColor("#"+midBarsTwo.get(0).getColor()));

                        hsLabelText.setText(midBarsTwo.get(1).getTitle());
                        hsValueText.setText(midBarsTwo.get(1).getVal());
                        hsValueText.setTextColor(Color.parseColor("#"+midBarsTwo.get(1).getColor()));
                    } else if (midBarsTwo.size() >= 1) {
                        areaLabelText.setText(midBarsTwo.get(0).getTitle());
                        areaValueText.setText(midBarsTwo.get(0).getVal());
                        areaValueText.setTextColor(Color.parseColor("#"+midBarsTwo.get(0).getColor()));
                    }
                }else{
                    areaLabelText.setText("--");
                    areaValueText.setText("--");
                    areaValueText.setTextColor(Color.parseColor("#ee6666"));

                    hsLabelText.setText("--");
                    hsValueText.setText("--");
                    hsValueText.setTextColor(Color.parseColor("#59b071"));
                }
                break;
            case 2:
                oneSeasonText.setBackgroundResource(R.drawable.txt_left);
                oneSeasonText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));
                halfYearText.setBackgroundResource(R.drawable.txt_center);
                halfYearText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));
                oneYearText.setBackgroundResource(R.drawable.txt_center_selected);
                oneYearText.setTextColor(getResources().getColor(R.color.white));
                fromStartText.setBackgroundResource(R.drawable.txt_right);
                fromStartText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));

                // Tab 2 reads midBarsThree, following the same rules as tab 0.
                if (midBarsThree != null) {
                    if (midBarsThree.size() >= 2) {
                        areaLabelText.setText(midBarsThree.get(0).getTitle());
                        areaValueText.setText(midBarsThree.get(0).getVal());
                        areaValueText.setTextColor(Color.parseColor("#"+midBarsThree.get(0).getColor()));

                        hsLabelText.setText(midBarsThree.get(1).getTitle());
                        hsValueText.setText(midBarsThree.get(1).getVal());
                        hsValueText.setTextColor(Color.parseColor("#"+midBarsThree.get(1).getColor()));
                    } else if (midBarsThree.size() >= 1) {
                        areaLabelText.setText(midBarsThree.get(0).getTitle());
                        areaValueText.setText(midBarsThree.get(0).getVal());
                        areaValueText.setTextColor(Color.parseColor("#"+midBarsThree.get(0).getColor()));
                    }
                }else{
                    areaLabelText.setText("--");
                    areaValueText.setText("--");
                    areaValueText.setTextColor(Color.parseColor("#ee6666"));

                    hsLabelText.setText("--");
                    hsValueText.setText("--");
                    hsValueText.setTextColor(Color.parseColor("#59b071"));
                }
                break;
            case 3:
                oneSeasonText.setBackgroundResource(R.drawable.txt_left);
                oneSeasonText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));
                halfYearText.setBackgroundResource(R.drawable.txt_center);
                halfYearText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));
                oneYearText.setBackgroundResource(R.drawable.txt_center);
                oneYearText.setTextColor(getResources().getColor(
                        R.color.common_blue_457));

                fromStartText.setBackgroundResource(R.drawable.txt_right_selected);
                fromStartText.setTextColor(getResources().getColor(R.color.white));
                // Tab 3 reads fourthMidBars, following the same rules as tab 0.
                if (fourthMidBars != null) {
                    if (fourthMidBars.size() >= 2) {
                        areaLabelText.setText(fourthMidBars.get(0).getTitle());
                        areaValueText.setText(fourthMidBars.get(0).getVal());
                        areaValueText.setTextColor(Color.parseColor("#"+fourthMidBars.get(0).getColor()));

                        hsLabelText.setText(fourthMidBars.get(1).getTitle());
                        hsValueText.setText(fourthMidBars.get(1).getVal());
                        hsValueText.setTextColor(Color.parseColor("#"+fourthMidBars.get(1).getColor()));
                    } else if (fourthMidBars.size() >= 1) {
                        areaLabelText.setText(fourthMidBars.get(0).getTitle());
                        areaValueText.setText(fourthMidBars.get(0).getVal());
                        areaValueText.setTextColor(Color.parseColor("#"+fourthMidBars.get(0).getColor()));
                    }
                }else{
                    areaLabelText.setText("--");
                    areaValueText.setText("--");
                    areaValueText.setTextColor(Color.parseColor("#ee6666"));

                    hsLabelText.setText("--");
                    hsValueText.setText("--");
                    hsValueText.setTextColor(Color.parseColor("#59b071"));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds one page per rate item. rateItems must hold at least count entries. A count of zero
     * or less leaves the pager and labels untouched.
     */
    private void setupCircleViewPager(final int count) {
        if (count > 0) {
            if (circleViews == null) {
                circleViews = new ArrayList<>();
            } else {
                // The list is reused across calls and cleared first, so views from an earlier call
                // are not shown twice.
                circleViews.clear();
            }
            try {
                for (int i = 0; i < count; i++) {

                    View view = LayoutInflater.from(this).inflate(
                            R.layout.productdetail_top_circleitem, null);
                    TextView labelText = (TextView) view.findViewById(R.id.txt_label);
                    TextView valueText = (TextView) view.findViewById(R.id.txt_value);
                    TextView unitText = (TextView) view.findViewById(R.id.txt_unit);
                    // Every page shows the same top description. Only the value and unit differ
                    // per item.
                    labelText.setText(rateList.getTop_desc());
                    valueText.setText(rateItems.get(i).getVal());
                    unitText.setText(rateItems.get(i).getTail());
                    circleViews.add(view);
                }
                circleParent = (RelativeLayout) findViewById(R.id.thrid_two_rl_circleParent);
                circlePager = (ViewPager) findViewById(R.id.thrid_two_vp_circleParent);
                baseText = (TextView) findViewById(R.id.thrid_two_text_base);
                baseText.setText(rateList.getBot_desc());

                // Keeping all pages attached means instantiateItem runs once per page and the
                // prebuilt views are not detached while swiping.
                circlePager.setOffscreenPageLimit(count);
                // 设置item间距
                circlePager.setPageMargin(100);
                // 禁止控制page的childview，出现可显示的情况
                circlePager.setClipChildren(false);
                // The adapter hands out the views prebuilt above instead of inflating them on
                // demand, so circleViews must stay filled while the pager is shown.
                circlePager.setAdapter(new PagerAdapter() {

                    @Override
                    public void destroyItem(ViewGroup container, int position,
                                            Object object) {
                        if (container.getChildAt(position) != null) {
                            container.removeViewAt(position);
                        }

                    }

                    @Override
                    public int getCount() {
                        return count;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        View view = null;
                        // Positions beyond the prebuilt list return null, which isViewFromObject
                        // never matches against a real page.
                        if (position < circleViews.size()) {
                            container.addView(circleViews.get(position));
                            view = circleViews.get(position);
                        }

                        return view;
                    }

                    @Override
                    public boolean isViewFromObject(View arg0, Object arg1) {
                        // The page view itself serves as the key object returned by
                        // instantiateItem, so identity comparison is enough.
                        return arg0 == arg1;
                    }
                });
                // 设置item动画效果
                circlePager.setPageTransformer(false, new ZoomPageTransformer());
                circlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }

                    @Override
                    public void onPageScrolled(int position, float arg1, int arg2) {
                        // Neighbouring pages draw outside the pager because clipping is off. The
                        // parent is redrawn on every scroll step so those parts update too.
                        circleParent.invalidate();

                    }

                    @Override
                    public void onPageSelected(int arg0) {
                        updateIndicators(arg0);
                    }
                });
                // Touches on the parent, including the visible side margins, are forwarded to the
                // pager, so swipes there also move the pages.
                circleParent.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return circlePager.dispatchTouchEvent(event);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Tapping the second data row jumps to page 0, and tapping the third row jumps to page
            // 1.
            dataRowTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    circlePager.setCurrentItem(0);
                }
            });
            dataRowThree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    circlePager.setCurrentItem(1);
                }
            });
            // Both labels read fixed indexes outside the try block, so rateItems needs at least
            // two entries here whatever count is.
            firstLabel.setText(rateItems.get(0).getStart());
            label2.setText(rateItems.get(1).getStart());
        }
    }

}
