package com.elravo.ifa.app.standard.ui.product;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProductDetailNewModel;
import com.elravo.ifa.app.standard.model.ProductRateListModel;
import com.elravo.ifa.app.standard.model.RateListItemModel;
import com.elravo.ifa.app.standard.ui.view.MyScrollView;
import com.elravo.king.framework.app.BaseHeadActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品详情
 */
public class ProductDetailNewActivity extends BaseHeadActivity implements MyScrollView.ScrollListener {

    //类中重要变量
    ProductDetailNewModel detailModel;
    /**
     * rateList supplies the top and bottom texts shared by all pages. rateItems supplies one page,
     * one dot and one label per entry, and its size picks the branch in updateIndicators.
     */
    private ProductRateListModel rateList;
    private List<RateListItemModel> rateItems;

    /**
     * Page views for the circle pager. Both setup methods rebuild this same list, and its entries
     * are also the adapter's page keys.
     */
    private List<View> circleViews;
    private int currentPosition = 0;

    private LinearLayout contentLayout;
    private RelativeLayout circleParent;
    private ViewPager circlePager;
    private TextView baseText;

    private ImageView circleImage1, circleImage2, circleImage3, circleImage4, circleImage5;
    private TextView firstLabel, label2, label3, fourthLabel, fifthLabel;
    private RelativeLayout dataRowTwo, dataRowThree, dataRowFour, dataRowFive;


    /**
     * Scales and fades pages by their distance from the centre. The focused page is full size and
     * opaque, and its neighbours shrink to 85% size and half opacity.
     */
    private class ZoomPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();
            float scaleFactor = 0.85f;
            // Scale falls off linearly but never goes below 0.85. Position 0 gives 1.0, position
            // 0.1 gives 0.9, and anything 0.15 or more to either side gives 0.85.
            float scale = Math.max(scaleFactor, 1 - Math.abs(position));
            // The margins are the space freed by shrinking. For a 400 x 300 page at scale 0.85
            // that is 30 px across and 22.5 px down.
            float vertMargin = pageHeight * (1 - scale) / 2;
            float horzMargin = pageWidth * (1 - scale) / 2;

            // Pages left of centre slide right and pages right of centre slide left, pulling the
            // shrunken neighbours in toward the focused page. With the numbers above the shift is
            // 30 - 11.25 = 18.75 px.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            view.setScaleX(scale);
            view.setScaleY(scale);

            // Maps scale 0.85..1 onto alpha 0.5..1, so scale 0.9 gives an alpha of about 0.67.
            view.setAlpha(0.5f + (scale - scaleFactor) / (1 - scaleFactor) * (1 - 0.5f));

        }


    }

    /**
     * Highlights the dot and label at the given index and greys the others. Only lists of 2 to 5
     * rate items are handled. For any other size, or an index past the list, the views stay as
     * they were, but currentPosition is still updated. Each branch touches only as many dot and
     * label views as there are items, so those views must exist for that count.
     */
    private void updateIndicators(int position) {
        this.currentPosition = position;

        //点和点下面的文字

        if (rateItems.size() == 2) {
            if(currentPosition==0) {
                circleImage1.setImageResource(R.drawable.little_circle_selected);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
            }else if(currentPosition==1){
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_selected);
                label2.setTextColor(getResources().getColor(R.color.listview_textup_color));
            }
        } else if (rateItems.size() == 3) {

            if (currentPosition == 0) {
                circleImage1.setImageResource(R.drawable.little_circle_selected);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 1) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_selected);
                label2.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 2) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_selected);
                label3.setTextColor(getResources().getColor(R.color.listview_textup_color));
            }

        } else if (rateItems.size() == 4) {

            if (currentPosition == 0) {
                circleImage1.setImageResource(R.drawable.little_circle_selected);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage4.setImageResource(R.drawable.little_circle_normal);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 1) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_selected);
                label2.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage4.setImageResource(R.drawable.little_circle_normal);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 2) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_selected);
                label3.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage4.setImageResource(R.drawable.little_circle_normal);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 3) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage4.setImageResource(R.drawable.little_circle_selected);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_textup_color));
            }

        } else if (rateItems.size() == 5) {

            if (currentPosition == 0) {
                circleImage1.setImageResource(R.drawable.little_circle_selected);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage4.setImageResource(R.drawable.little_circle_normal);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage5.setImageResource(R.drawable.little_circle_normal);
                fifthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 1) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_selected);
                label2.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage4.setImageResource(R.drawable.little_circle_normal);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage5.setImageResource(R.drawable.little_circle_normal);
                fifthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 2) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_selected);
                label3.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage4.setImageResource(R.drawable.little_circle_normal);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage5.setImageResource(R.drawable.little_circle_normal);
                fifthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 3) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage4.setImageResource(R.drawable.little_circle_selected);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_textup_color));
                circleImage5.setImageResource(R.drawable.little_circle_normal);
                fifthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
            } else if (currentPosition == 4) {
                circleImage1.setImageResource(R.drawable.little_circle_normal);
                firstLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage2.setImageResource(R.drawable.little_circle_normal);
                label2.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage3.setImageResource(R.drawable.little_circle_normal);
                label3.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage4.setImageResource(R.drawable.little_circle_normal);
                fourthLabel.setTextColor(getResources().getColor(R.color.listview_title_color));
                circleImage5.setImageResource(R.drawable.little_circle_selected);
                fifthLabel.setTextColor(getResources().getColor(R.color.listview_textup_color));
            }
        }
    }

    //上半部分，初始化三个点的circlepager
    private void setupThreeItemPager(int count) {

        // Does nothing when count is zero or negative. rateItems must hold at least count entries,
        // and at least three for the labels set at the end.
        if (count > 0) {
            // The list is shared with the four-item setup, so it is cleared rather than appended
            // to.
            if (circleViews == null) {
                circleViews = new ArrayList<View>();
            } else {
                circleViews.clear();
            }


            // Everything below is caught as one block. A short rateItems list or a missing view
            // stops setup at that point, which can leave the pager without its adapter, listeners
            // or labels.
            try {
                for (int i = 0; i < count; i++) {
                    View view = LayoutInflater.from(this).inflate(
                            R.layout.productdetail_top_circleitem, null);
                    TextView txtLabel = (TextView) view
                            .findViewById(R.id.txt_label);
                    TextView txtVal = (TextView) view
                            .findViewById(R.id.txt_value);
                    TextView txtUnit = (TextView) view
                            .findViewById(R.id.txt_unit);
                    // Every page shows the same top text; only the value and unit differ per item.
                    txtLabel.setText(rateList.getTop_desc());
                    txtVal.setText(rateItems.get(i).getVal());
                    txtUnit.setText(rateItems.get(i).getTail());

                    circleViews.add(view);
                }

                // These ids belong to the three-item layout. The four-item setup points the same
                // fields at its own views.
                circleParent = (RelativeLayout) findViewById(R.id.thrid_three_rl_circleParent);
                circlePager = (ViewPager) findViewById(R.id.thrid_three_vp_circleParent);
                baseText = (TextView) findViewById(R.id.thrid_three_text_base);
                baseText.setText(rateList.getBot_desc());
                // With the limit at count, every page is always within range of the current one.
                // All pages therefore stay attached, and destroyItem is not reached while paging.
                circlePager.setOffscreenPageLimit(count);
                // The page margin is given in pixels.
                circlePager.setPageMargin(100);
                // Lets the scaled neighbouring pages draw outside their own bounds.
                circlePager.setClipChildren(false);


                circlePager.setAdapter(new PagerAdapter() {

                    @Override
                    public boolean isViewFromObject(View views, Object obj) {
                        // instantiateItem returns the page view itself as its key, so an identity
                        // comparison is enough.
                        return views == obj;
                    }

                    @Override
                    public int getCount() {
                        return count;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position,
                                            Object object) {
                        // Removal is by child index at the page position, and nothing happens when
                        // the container has no child at that index.
                        if (container.getChildAt(position) != null) {
                            container.removeViewAt(position);
                        }
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        // A null return only happens when a position has no prepared view, that
                        // is, when count exceeds the built list.
                        if (position < circleViews.size()) {
                            container.addView(circleViews.get(position));
                            return circleViews.get(position);
                        }
                        return null;
                    }
                });
                // Opens on the second page; ViewPager clamps this to page 0 when count is 1. The
                // page-change listener is set afterwards, so this first selection does not call
                // updateIndicators.
                circlePager.setCurrentItem(1);
                circlePager.setPageTransformer(false, new ZoomPageTransformer());


                //添加自定义viewpager切换处理
                circlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Redraws the parent on every scroll step so the parts of pages drawn
                        // outside the pager refresh during the swipe.
                        circleParent.invalidate();

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the dots, labels and currentPosition in step with the page the
                        // user lands on.
                        updateIndicators(position);
                    }
                });


                // Touches anywhere on the parent are handed to the pager, so swiping beside the
                // visible page still changes pages.
                circleParent.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return circlePager.dispatchTouchEvent(event);
                    }
                });
                // Row numbers run one ahead of page indices: row two selects page 0, row three
                // page 1 and row four page 2.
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
                dataRowFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        circlePager.setCurrentItem(2);
                    }
                });
                //3个点下面的文字
                firstLabel.setText(rateItems.get(0).getStart());
                // With fewer than three rate items these calls throw, and the catch below leaves
                // the remaining labels unset.
                label2.setText(rateItems.get(1).getStart());
                label3.setText(rateItems.get(2).getStart());

            } catch (Exception e) {
                // Failures are only printed; the screen keeps whatever was set before the throw.
                e.printStackTrace();
            }

        }

    }

    private void setupFourItemPager(int count) {


        // Same flow as the three-item setup, using the four-item layout. rateItems must hold at
        // least count entries and at least four for the labels.
        if (count > 0) {
            if (circleViews == null) {
                circleViews = new ArrayList<View>();
            } else {
                circleViews.clear();
            }


            try {
                for (int i = 0; i < count; i++) {
                    View view = LayoutInflater.from(this).inflate(
                            R.layout.productdetail_top_circleitem, null);
                    TextView txtLabel = (TextView) view
                            .findViewById(R.id.txt_label);
                    TextView txtVal = (TextView) view
                            .findViewById(R.id.txt_value);
                    TextView txtUnit = (TextView) view
                            .findViewById(R.id.txt_unit);
                    txtLabel.setText(rateList.getTop_desc());
                    txtVal.setText(rateItems.get(i).getVal());
                    txtUnit.setText(rateItems.get(i).getTail());

                    circleViews.add(view);
                }

                // These ids belong to the four-item layout and replace whatever the fields held
                // before.
                circleParent = (RelativeLayout) findViewById(R.id.thrid_four_rl_circleParent);
                circlePager = (ViewPager) findViewById(R.id.thrid_four_vp_circleParent);
                baseText = (TextView) findViewById(R.id.thrid_four_text_base);
                baseText.setText(rateList.getBot_desc());
                // Keeps all pages attached, as in the three-item setup.
                circlePager.setOffscreenPageLimit(count);
                circlePager.setPageMargin(100);
                circlePager.setClipChildren(false);

                circlePager.setAdapter(new PagerAdapter() {
                    @Override
                    public boolean isViewFromObject(View views, Object obj) {
                        return views == obj;
                    }

                    @Override
                    public int getCount() {
                        return count;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position,
                                            Object object) {
                        if (container.getChildAt(position) != null) {
                            container.removeViewAt(position);
                        }
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        if (position < circleViews.size()) {
                            container.addView(circleViews.get(position));
                            return circleViews.get(position);
                        }
                        return null;
                    }
                });
                // The initial page is selected before the listener below is set, so
                // updateIndicators is not called for it.
                circlePager.setCurrentItem(1);
                circlePager.setPageTransformer(false, new ZoomPageTransformer());


                //添加自定义viewpager切换处理
                circlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Redraws the parent so the parts of pages drawn outside the pager refresh
                        // while scrolling.
                        circleParent.invalidate();

                    }

                    @Override
                    public void onPageSelected(int position) {
                        updateIndicators(position);
                    }
                });


                circleParent.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Forwards touches on the parent to the pager so swipes beside the visible
                        // page still work.
                        return circlePager.dispatchTouchEvent(event);
                    }
                });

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
                dataRowFour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        circlePager.setCurrentItem(2);
                    }
                });
                // Row five selects page 3, keeping row numbers one ahead of page indices.
                dataRowFive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        circlePager.setCurrentItem(3);
                    }
                });
                //4个点下面的文字
                firstLabel.setText(rateItems.get(0).getStart());
                label2.setText(rateItems.get(1).getStart());
                label3.setText(rateItems.get(2).getStart());
                // Needs a fourth rate item; with fewer, the throw is caught and this label stays
                // unset.
                fourthLabel.setText(rateItems.get(3).getStart());


            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }
}
