/*
 * Renders a return chart header: four period tabs, a pager of four DoubleLineChart pages, a middle
 * bar of two labelled values and a two-entry line legend. All of it is filled from FirstModel
 * objects whose bar contents arrive as JSON strings. bindModel must run first: it builds the
 * pages, wires tab clicks and swipes, and fills page 0. Later pages are filled through
 * setTabModel, typically after onPageSelected finds a page unmarked in chartLoaded and asks the
 * PageLoadListener. selectTab restyles the tabs and redraws the middle and bottom bars from the
 * per-period model and mid-bar caches that bindModel and setTabModel keep.
 */
package com.elravo.king.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.BotBarModel;
import com.elravo.ifa.app.standard.model.FirstModel;
import com.elravo.ifa.app.standard.model.MidBarModel;
import com.elravo.ifa.app.standard.model.TopBarModel;
import com.elravo.ifa.app.standard.ui.product.ChartPagerAdapter;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Header showing four return-period tabs over a ViewPager of DoubleLineChart pages, plus a middle
 * bar (area/hs label and value) and a bottom legend. Index order everywhere is 0 one season, 1
 * half year, 2 one year, 3 from start. This differs from the field order, where oneYearTab comes
 * before halfYearTab.
 */
public class IncomeChart extends LinearLayout {
    /**
     * Holds the four chart pages; its page index is the same index used by the tabs, the charts
     * list and chartLoaded.
     */
    private ViewPager viewPager;

    /**
     * Tab views; selectTab gives the chosen one white text and a selected background, and the
     * other three blue text and plain backgrounds.
     */
    private TextView oneSeasonTab;
    private TextView oneYearTab;
    private TextView halfYearTab;
    private TextView fromStartTab;

    /**
     * First middle-bar entry: its title and value, with the value tinted by that entry's colour.
     */
    private TextView areaLabel;
    private TextView areaValue;

    /**
     * Second middle-bar entry; it is left unchanged whenever a parsed mid-bar list has exactly one
     * entry.
     */
    private TextView hsLabel;
    private TextView hsValue;

    /**
     * Legend container, set INVISIBLE (so it keeps its layout space) when chartType is "2" and
     * VISIBLE otherwise.
     */
    private View botBar;
    /**
     * Colour swatches for the two legend lines, painted from each BotBarModel's line_color.
     */
    private View line1Indicator;
    private View line2Indicator;
    private TextView item1Label;
    private TextView item2Label;

    /**
     * Kept for inflating the chart pages in initCharts.
     */
    private Context context;

    /**
     * Created by initCharts with exactly four pages in tab index order; it stays null until
     * bindModel runs, and setTabModel indexes it directly.
     */
    private List<DoubleLineChart> charts;
    // whether each page's chart already has its data
    private List<Boolean> chartLoaded;
    /**
     * Starts at 0 to match the pager's first page; selectTab ignores a request for the index
     * already stored here.
     */
    private int selectedTab = 0;
    /**
     * Per-period models stored by setTabModel; selectTab passes the chosen tab's model to
     * setBotbar, and a null one changes only the legend's visibility.
     */
    private FirstModel oneSeasonModel;
    private FirstModel halfYearModel;
    private FirstModel oneYearModel;
    private FirstModel fromStartModel;
    /**
     * Last legend list parsed by setBotbar and read only inside that method.
     */
    private List<BotBarModel> botBarItems;

    /**
     * Asked for data when a page without data is selected; onPageSelected calls it without a null
     * check.
     */
    private PageLoadListener pageLoadListener;

    /**
     * Parsed mid_bar lists per period, cached so selectTab can redraw the middle bar without
     * parsing again; a null list makes selectTab show dashes.
     */
    private List<MidBarModel> oneSeasonMidBars;
    private List<MidBarModel> halfYearMidBars;
    private List<MidBarModel> oneYearMidBars;
    private List<MidBarModel> fromStartMidBars;
    /**
     * Set by bindModel; only the value "2" changes behaviour, by hiding the legend.
     */
    private String chartType = "";

    /**
     * Sets only the context: nothing is inflated and every view field stays null, while the other
     * methods use the views that the two-argument constructor looks up.
     */
    public IncomeChart(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Inflates income_chart into this layout with attachToRoot true and looks up every view once;
     * no chart pages exist until bindModel calls initCharts.
     */
    public IncomeChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.income_chart, this,
                true);

        // Looked up on this rather than root; with attachToRoot true, inflate returns this view,
        // so both lookups search the same tree.
        viewPager = (ViewPager) this.findViewById(R.id.vp_chartParent);

        oneSeasonTab = (TextView) root.findViewById(R.id.txt_oneSeason);
        oneYearTab = (TextView) root.findViewById(R.id.txt_oneYear);
        halfYearTab = (TextView) root.findViewById(R.id.txt_halfYear);
        fromStartTab = (TextView) root.findViewById(R.id.txt_fromStart);

        areaLabel = (TextView) root.findViewById(R.id.txt_labelArea);
        areaValue = (TextView) root.findViewById(R.id.txt_areaValue);

        hsLabel = (TextView) root.findViewById(R.id.txt_labelHS);
        hsValue = (TextView) root.findViewById(R.id.txt_hSValue);

        botBar = root.findViewById(R.id.linear_bot_bar);
        line1Indicator = root.findViewById(R.id.txtone_line_color);
        line2Indicator = root.findViewById(R.id.txttwo_line_color);

        item1Label = (TextView) root.findViewById(R.id.txt_item1);
        item2Label = (TextView) root.findViewById(R.id.txt_item2);
    }

    /**
     * Builds four fresh chart pages, marks each unloaded, and wires tab clicks and pager swipes to
     * selectTab. bindModel calls it, so each bind replaces the pages, the adapter and all
     * listeners, and discards any chart data set earlier.
     */
    private void initCharts() {
        charts = new ArrayList<DoubleLineChart>();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < 4; i++) {
            // Inflated with no parent because the pager adapter attaches each page; the layout's
            // root must be a DoubleLineChart or the cast throws.
            DoubleLineChart chart = (DoubleLineChart) inflater.inflate(
                    R.layout.chart_item, null);
            charts.add(chart);
        }

        // One flag per chart, all false at first; only setTabModel and bindModel set them true.
        chartLoaded = new ArrayList<Boolean>();
        for (int i = 0; i < charts.size(); i++) {
            chartLoaded.add(false);
        }

        // init tabs
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new ChartPagerAdapter(charts));

        // Each tab restyles first and then moves the pager. The move fires onPageSelected, whose
        // own selectTab call is then a no-op because selectedTab already matches, while its
        // chartLoaded check still triggers loading.
        oneSeasonTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        halfYearTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        oneYearTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
                viewPager.setCurrentItem(2);
            }
        });

        fromStartTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
                viewPager.setCurrentItem(3);
            }
        });

        // Swipes and setCurrentItem both arrive here: the tab follows the page, and a page without
        // data is requested. For example, the first visit to page 2 calls loadPage(2), and later
        // visits skip the call once setTabModel(2, ...) has marked it.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                selectTab(arg0);
                // Stays false if setTabModel received a null model, so every visit to that page
                // asks the listener again.
                if (!chartLoaded.get(arg0)) {
                    pageLoadListener.loadPage(arg0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Restyles the tabs and redraws both bars for one period, and does nothing when index equals
     * selectedTab. It reads only stored state, so a period that has not been loaded shows dashes
     * in the middle bar and keeps the previous legend.
     */
    private void selectTab(int index) {

        if (index != selectedTab) {
            selectedTab = index;
            // Every case follows one pattern: legend from the period's model, selected styling on
            // one tab and plain styling on the other three, then the middle bar from that period's
            // cached list.
            switch (index) {
                case 0:
                    // The edge tabs use their own left or right drawables and the two middle tabs
                    // share txt_center, so each tab's shape matches its position.
                    setBotbar(oneSeasonModel);
                    oneSeasonTab
                            .setBackgroundResource(R.drawable.txt_left_selected);
                    oneSeasonTab.setTextColor(getResources().getColor(
                            R.color.white));
                    halfYearTab.setBackgroundResource(R.drawable.txt_center);
                    halfYearTab.setTextColor(getResources().getColor(
                            R.color.common_blue_457));
                    oneYearTab.setBackgroundResource(R.drawable.txt_center);
                    oneYearTab.setTextColor(getResources().getColor(
                            R.color.common_blue_457));
                    fromStartTab.setBackgroundResource(R.drawable.txt_right);
                    fromStartTab.setTextColor(getResources().getColor(
                            R.color.common_blue_457));
                    // Two or more entries fill both rows from entries 0 and 1, and extra entries
                    // are ignored. Exactly one entry fills only the area row, so the hs row keeps
                    // the previous tab's values. No entries, or no list, shows dashes with fixed
                    // default colours. Each colour is hex without '#', so "ee6666" becomes
                    // "#ee6666"; a string Color.parseColor rejects throws out of selectTab.
                    if (null != oneSeasonMidBars) {
                        if (oneSeasonMidBars.size() >= 2) {
                            areaLabel.setText(oneSeasonMidBars.get(0).getTitle());
                            areaValue.setText(oneSeasonMidBars.get(0).getVal());
                            areaValue.setTextColor(Color.parseColor("#"
                                    + oneSeasonMidBars.get(0).getColor()));
                            hsLabel.setText(oneSeasonMidBars.get(1).getTitle());
                            hsValue.setText(oneSeasonMidBars.get(1).getVal());
                            hsValue.setTextColor(Color.parseColor("#"
                                    + oneSeasonMidBars.get(1).getColor()));
                        } else if (oneSeasonMidBars.size() >= 1) {
                            areaLabel.setText(oneSeasonMidBars.get(0).getTitle());
                            areaValue.setText(oneSeasonMidBars.get(0).getVal());
                            areaValue.setTextColor(Color.parseColor("#"
                                    + oneSeasonMidBars.get(0).getColor()));
                        } else {
                            areaLabel.setText("--");
                            areaValue.setText("--");
                            areaValue.setTextColor(Color
                                    .parseColor("#ee6666"));
                            hsLabel.setText("--");
                            hsValue.setText("--");
                            hsValue.setTextColor(Color.parseColor("#59b071"));
                        }
                    } else {
                        areaLabel.setText("--");
                        areaValue.setText("--");
                        areaValue.setTextColor(Color
                                .parseColor("#ee6666"));
                        hsLabel.setText("--");
                        hsValue.setText("--");
                        hsValue.setTextColor(Color.parseColor("#59b071"));
                    }
                    break;
                // Same steps as case 0 for the half-year period, with txt_center_selected on the
                // half-year tab.
                case 1:
                    setBotbar(halfYearModel);
                    oneSeasonTab
                            .setBackgroundResource(R.drawable.txt_left);
                    oneSeasonTab.setTextColor(getResources().getColor(
                            R.color.common_blue_457));
                    halfYearTab.setBackgroundResource(R.drawable.txt_center_selected);
                    halfYearTab.setTextColor(getResources().getColor(
                            R.color.white));
                    oneYearTab.setBackgroundResource(R.drawable.txt_center);
                    oneYearTab.setTextColor(getResources().getColor(
                            R.color.common_blue_457));
                    fromStartTab.setBackgroundResource(R.drawable.txt_right);
                    fromStartTab.setTextColor(getResources().getColor(
                            R.color.common_blue_457));
                    if (null != halfYearMidBars) {
                        if (halfYearMidBars.size() >= 2) {
                            areaLabel.setText(halfYearMidBars.get(0).getTitle());
                            areaValue.setText(halfYearMidBars.get(0).getVal());
                            areaValue.setTextColor(Color.parseColor("#"
                                    + halfYearMidBars.get(0).getColor()));
                            hsLabel.setText(halfYearMidBars.get(1).getTitle());
                            hsValue.setText(halfYearMidBars.get(1).getVal());
                            hsValue.setTextColor(Color.parseColor("#"
                                    + halfYearMidBars.get(1).getColor()));
                        } else if (halfYearMidBars.size() >= 1) {
                            areaLabel.setText(halfYearMidBars.get(0).getTitle());
                            areaValue.setText(halfYearMidBars.get(0).getVal());
                            areaValue.setTextColor(Color.parseColor("#"
                                    + halfYearMidBars.get(0).getColor()));
                        } else {
                            areaLabel.setText("--");
                            areaValue.setText("--");
                            areaValue.setTextColor(Color
                                    .parseColor("#ee6666"));
                            hsLabel.setText("--");
                            hsValue.setText("--");
                            hsValue.setTextColor(Color.parseColor("#59b071"));
                        }
                    } else {
                        areaLabel.setText("--");
                        areaValue.setText("--");
                        areaValue.setTextColor(Color
                                .parseColor("#ee6666"));
                        hsLabel.setText("--");
                        hsValue.setText("--");
                        hsValue.setTextColor(Color.parseColor("#59b071"));
                    }
                    break;
                case 2:
                    setBotbar(oneYearModel);
                    oneSeasonTab
                            .setBackgroundResource(R.drawable.txt_left);
                    oneSeasonTab.setTextColor(getResources().getColor(
                            R.color.common_blue_457));
                    halfYearTab.setBackgroundResource(R.drawable.txt_center);
                    halfYearTab.setTextColor(getResources().getColor(
                            R.color.common_blue_457));
                    oneYearTab.setBackgroundResource(R.drawable.txt_center_selected);
                    oneYearTab.setTextColor(getResources().getColor(
                            R.color.white));
                    fromStartTab.setBackgroundResource(R.drawable.txt_right);
                    fromStartTab.setTextColor(getResources().getColor(
                            R.color.common_blue_457));
                    if (null != oneYearMidBars) {
                        if (oneYearMidBars.size() >= 2) {
                            areaLabel.setText(oneYearMidBars.get(0).getTitle());
                            areaValue.setText(oneYearMidBars.get(0).getVal());
                            areaValue.setTextColor(Color.parseColor("#"
                                    + oneYearMidBars.get(0).getColor()));
                            hsLabel.setText(oneYearMidBars.get(1).getTitle());
                            hsValue.setText(oneYearMidBars.get(1).getVal());
                            hsValue.setTextColor(Color.parseColor("#"
                                    + oneYearMidBars.get(1).getColor()));
                        } else if (oneYearMidBars.size() >= 1) {
                            areaLabel.setText(oneYearMidBars.get(0).getTitle());
                            areaValue.setText(oneYearMidBars.get(0).getVal());
                            areaValue.setTextColor(Color.parseColor("#"
                                    + oneYearMidBars.get(0).getColor()));
                        } else {
                            areaLabel.setText("--");
                            areaValue.setText("--");
                            areaValue.setTextColor(Color
                                    .parseColor("#ee6666"));
                            hsLabel.setText("--");
                            hsValue.setText("--");
                            hsValue.setTextColor(Color.parseColor("#59b071"));
                        }
                    } else {
                        areaLabel.setText("--");
                        areaValue.setText("--");
                        areaValue.setTextColor(Color
                                .parseColor("#ee6666"));
                        hsLabel.setText("--");
                        hsValue.setText("--");
                        hsValue.setTextColor(Color.parseColor("#59b071"));
                    }
                    break;
                // The from-start tab is the only one given txt_right_selected.
                case 3:
                    setBotbar(fromStartModel);
                    oneSeasonTab
                            .setBackgroundResource(R.drawable.txt_left);
                    oneSeasonTab.setTextColor(getResources().getColor(
                            R.color.common_blue_457));
                    halfYearTab.setBackgroundResource(R.drawable.txt_center);
                    halfYearTab.setTextColor(getResources().getColor(
                            R.color.common_blue_457));
                    oneYearTab.setBackgroundResource(R.drawable.txt_center);
                    oneYearTab.setTextColor(getResources().getColor(
                            R.color.common_blue_457));
                    fromStartTab.setBackgroundResource(R.drawable.txt_right_selected);
                    fromStartTab.setTextColor(getResources().getColor(R.color.white));
                    if (null != fromStartMidBars) {
                        if (fromStartMidBars.size() >= 2) {
                            areaLabel.setText(fromStartMidBars.get(0).getTitle());
                            areaValue.setText(fromStartMidBars.get(0).getVal());
                            areaValue.setTextColor(Color.parseColor("#"
                                    + fromStartMidBars.get(0).getColor()));
                            hsLabel.setText(fromStartMidBars.get(1).getTitle());
                            hsValue.setText(fromStartMidBars.get(1).getVal());
                            hsValue.setTextColor(Color.parseColor("#"
                                    + fromStartMidBars.get(1).getColor()));
                        } else if (fromStartMidBars.size() >= 1) {
                            areaLabel.setText(fromStartMidBars.get(0).getTitle());
                            areaValue.setText(fromStartMidBars.get(0).getVal());
                            areaValue.setTextColor(Color.parseColor("#"
                                    + fromStartMidBars.get(0).getColor()));
                        } else {
                            areaLabel.setText("--");
                            areaValue.setText("--");
                            areaValue.setTextColor(Color
                                    .parseColor("#ee6666"));
                            hsLabel.setText("--");
                            hsValue.setText("--");
                            hsValue.setTextColor(Color.parseColor("#59b071"));
                        }
                    } else {
                        areaLabel.setText("--");
                        areaValue.setText("--");
                        areaValue.setTextColor(Color
                                .parseColor("#ee6666"));
                        hsLabel.setText("--");
                        hsValue.setText("--");
                        hsValue.setTextColor(Color.parseColor("#59b071"));
                    }
                    break;

            }
        }
    }

    /**
     * Shows or hides the legend by chartType, then fills it from the model's bot_bar JSON list.
     * Visibility is set even for a null model, which otherwise leaves the legend as it was. With
     * one entry only the first swatch and label change; with an empty list or empty string both
     * labels become dashes but the swatch colours stay.
     */
    private void setBotbar(FirstModel model) {
        if ("2".equals(chartType)) {
            botBar.setVisibility(View.INVISIBLE);
        } else {
            botBar.setVisibility(View.VISIBLE);
        }
        try {
            if (null != model) {
                if (!StringUtils.isEmpty(model.getBot_bar())) {
                    // Only entries 0 and 1 are used; each supplies a line_color hex string without
                    // '#' and a title.
                    this.botBarItems = JsonUtils.fromJsonList(model.getBot_bar(),
                            BotBarModel.class);
                    if (botBarItems.size() >= 2) {
                        line1Indicator.setBackgroundColor(Color.parseColor("#"
                                + botBarItems.get(0).getLine_color()));
                        line2Indicator.setBackgroundColor(Color.parseColor("#"
                                + botBarItems.get(1).getLine_color()));
                        item1Label.setText(botBarItems.get(0).getTitle());
                        item2Label.setText(botBarItems.get(1).getTitle());
                    } else if (botBarItems.size() == 1) {
                        line1Indicator.setBackgroundColor(Color.parseColor("#"
                                + botBarItems.get(0).getLine_color()));
                        item1Label.setText(botBarItems.get(0).getTitle());
                    } else {
                        item1Label.setText("--");
                        item2Label.setText("--");
                    }
                } else {
                    item1Label.setText("--");
                    item2Label.setText("--");
                }
            }
        } catch (Exception e) {
            // 颜色或 JSON 有误时图例保持原样，曲线照常显示
            e.printStackTrace();
        }
    }

    /**
     * Renames the tabs by position from the model's top_bar JSON list, from entry 0 for the
     * one-season tab through entry 3 for the from-start tab. Entries past the fourth are ignored,
     * and tabs without an entry keep their text. Nothing is caught here; bindModel's inner try
     * handles failures.
     */
    private void setTopBar(FirstModel model) {
        if (null != model && !StringUtils.isEmpty(model.getTop_bar())) {
            List<TopBarModel> topBars = JsonUtils.fromJsonList(model.getTop_bar(), TopBarModel.class);
            if (null != topBars && topBars.size() > 0) {
                for (int i = 0; topBars.size() > i; i++) {
                    switch (i) {
                        case 0:
                            oneSeasonTab.setText(topBars.get(i).getTitle()
                            );
                            break;
                        case 1:
                            halfYearTab.setText(topBars.get(i).getTitle()
                            );
                            break;
                        case 2:
                            oneYearTab.setText(topBars.get(i).getTitle()
                            );
                            break;
                        case 3:
                            fromStartTab.setText(topBars.get(i).getTitle()
                            );
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Fills page tab (0 to 3) with model's data, caches the model and its mid-bar list, and marks
     * the page loaded; pages other than 0 get their data this way. The legend and middle bar take
     * this model's values even when another tab is showing. A null model still reaches setBotbar
     * and clears the cached model, but the page stays unloaded; an index outside 0 to 3 changes
     * only the legend.
     */
    public void setTabModel(int tab, FirstModel model) {
        // Runs before the switch for any index; setBotbar catches its own errors, so a bad legend
        // never stops the chart update.
        setBotbar(model);
        switch (tab) {
            case 0:
                this.oneSeasonModel = model;
                if (null != oneSeasonModel) {
                    // More than one hs point draws the hs series against income. Otherwise, for a
                    // null or single-point hs list, income is passed as both series and the first
                    // line is recoloured to "618eeb".
                    if (null != oneSeasonModel.getHs_ponits() && oneSeasonModel.getHs_ponits().size() > 1) {
                        charts.get(0).setData(oneSeasonModel.getHs_ponits(), oneSeasonModel.getIncome_points(),
                                oneSeasonModel.getX_rays(), oneSeasonModel.getY_rays());
                    } else {
                        charts.get(0).setData(oneSeasonModel.getIncome_points(), oneSeasonModel.getIncome_points(),
                                oneSeasonModel.getX_rays(), oneSeasonModel.getY_rays());
                        charts.get(0).setLine1Color("618eeb");
                    }
                    // An empty mid_bar string keeps this period's earlier cached list. A parsed
                    // list with no entries leaves the middle bar text untouched, unlike selectTab,
                    // which shows dashes. A colour Color.parseColor rejects throws before
                    // chartLoaded is set, so the page stays unloaded.
                    if (!StringUtils.isEmpty(oneSeasonModel.getMid_bar())) {
                        oneSeasonMidBars = JsonUtils.fromJsonList(oneSeasonModel.getMid_bar(),
                                MidBarModel.class);
                        if (null != oneSeasonMidBars) {
                            if (oneSeasonMidBars.size() >= 2) {
                                areaLabel.setText(oneSeasonMidBars.get(0).getTitle());
                                areaValue.setText(oneSeasonMidBars.get(0).getVal());
                                areaValue.setTextColor(Color.parseColor("#"
                                        + oneSeasonMidBars.get(0).getColor()));
                                hsLabel.setText(oneSeasonMidBars.get(1).getTitle());
                                hsValue.setText(oneSeasonMidBars.get(1).getVal());
                                hsValue.setTextColor(Color.parseColor("#"
                                        + oneSeasonMidBars.get(1).getColor()));
                            } else if (oneSeasonMidBars.size() >= 1) {
                                areaLabel.setText(oneSeasonMidBars.get(0).getTitle());
                                areaValue.setText(oneSeasonMidBars.get(0).getVal());
                                areaValue.setTextColor(Color.parseColor("#"
                                        + oneSeasonMidBars.get(0).getColor()));
                            }
                        }
                    }
                    // Set last, after the chart and the middle bar succeed, so that onPageSelected
                    // stops requesting this page.
                    chartLoaded.set(0, true);
                }
                break;
            // Cases 1 to 3 repeat case 0 for their own page, model field and mid-bar cache.
            case 1:
                halfYearModel = model;
                if (null != halfYearModel) {
                    if (null != halfYearModel.getHs_ponits() && halfYearModel.getHs_ponits().size() > 1) {
                        charts.get(1).setData(halfYearModel.getHs_ponits(), halfYearModel.getIncome_points(),
                                halfYearModel.getX_rays(), halfYearModel.getY_rays());
                    } else {
                        charts.get(1).setData(halfYearModel.getIncome_points(), halfYearModel.getIncome_points(),
                                halfYearModel.getX_rays(), halfYearModel.getY_rays());
                        charts.get(1).setLine1Color("618eeb");
                    }
                    if (!StringUtils.isEmpty(halfYearModel.getMid_bar())) {
                        halfYearMidBars = JsonUtils.fromJsonList(halfYearModel.getMid_bar(),
                                MidBarModel.class);
                        if (null != halfYearMidBars) {
                            if (halfYearMidBars.size() >= 2) {
                                areaLabel.setText(halfYearMidBars.get(0).getTitle());
                                areaValue.setText(halfYearMidBars.get(0).getVal());
                                areaValue.setTextColor(Color.parseColor("#"
                                        + halfYearMidBars.get(0).getColor()));
                                hsLabel.setText(halfYearMidBars.get(1).getTitle());
                                hsValue.setText(halfYearMidBars.get(1).getVal());
                                hsValue.setTextColor(Color.parseColor("#"
                                        + halfYearMidBars.get(1).getColor()));
                            } else if (halfYearMidBars.size() >= 1) {
                                areaLabel.setText(halfYearMidBars.get(0).getTitle());
                                areaValue.setText(halfYearMidBars.get(0).getVal());
                                areaValue.setTextColor(Color.parseColor("#"
                                        + halfYearMidBars.get(0).getColor()));
                            }
                        }
                    }
                    chartLoaded.set(1, true);
                }
                break;
            case 2:
                oneYearModel = model;
                if (null != oneYearModel) {
                    if (null != oneYearModel.getHs_ponits() && oneYearModel.getHs_ponits().size() > 1) {
                        charts.get(2).setData(oneYearModel.getHs_ponits(),
                                oneYearModel.getIncome_points(),
                                oneYearModel.getX_rays(),
                                oneYearModel.getY_rays());
                    } else {
                        charts.get(2).setData(oneYearModel.getIncome_points(),
                                oneYearModel.getIncome_points(),
                                oneYearModel.getX_rays(),
                                oneYearModel.getY_rays());
                        charts.get(2).setLine1Color("618eeb");
                    }
                    if (!StringUtils.isEmpty(oneYearModel.getMid_bar())) {
                        oneYearMidBars = JsonUtils.fromJsonList(oneYearModel.getMid_bar(),
                                MidBarModel.class);
                        if (null != oneYearMidBars) {
                            if (oneYearMidBars.size() >= 2) {
                                areaLabel.setText(oneYearMidBars.get(0).getTitle());
                                areaValue.setText(oneYearMidBars.get(0).getVal());
                                areaValue.setTextColor(Color.parseColor("#"
                                        + oneYearMidBars.get(0).getColor()));
                                hsLabel.setText(oneYearMidBars.get(1).getTitle());
                                hsValue.setText(oneYearMidBars.get(1).getVal());
                                hsValue.setTextColor(Color.parseColor("#"
                                        + oneYearMidBars.get(1).getColor()));
                            } else if (oneYearMidBars.size() >= 1) {
                                areaLabel.setText(oneYearMidBars.get(0).getTitle());
                                areaValue.setText(oneYearMidBars.get(0).getVal());
                                areaValue.setTextColor(Color.parseColor("#"
                                        + oneYearMidBars.get(0).getColor()));
                            }
                        }
                    }
                    chartLoaded.set(2, true);
                }
                break;
            case 3:
                fromStartModel = model;
                if (null != fromStartModel) {
                    if (null != fromStartModel.getHs_ponits() && fromStartModel.getHs_ponits().size() > 1) {
                        charts.get(3).setData(fromStartModel.getHs_ponits(),
                                fromStartModel.getIncome_points(),
                                fromStartModel.getX_rays(),
                                fromStartModel.getY_rays());
                    } else {
                        charts.get(3).setData(fromStartModel.getIncome_points(),
                                fromStartModel.getIncome_points(),
                                fromStartModel.getX_rays(),
                                fromStartModel.getY_rays());
                        charts.get(3).setLine1Color("618eeb");
                    }
                    if (!StringUtils.isEmpty(fromStartModel.getMid_bar())) {
                        fromStartMidBars = JsonUtils.fromJsonList(fromStartModel.getMid_bar(),
                                MidBarModel.class);
                        if (null != fromStartMidBars) {
                            if (fromStartMidBars.size() >= 2) {
                                areaLabel.setText(fromStartMidBars.get(0).getTitle());
                                areaValue.setText(fromStartMidBars.get(0).getVal());
                                areaValue.setTextColor(Color.parseColor("#"
                                        + fromStartMidBars.get(0).getColor()));
                                hsLabel.setText(fromStartMidBars.get(1).getTitle());
                                hsValue.setText(fromStartMidBars.get(1).getVal());
                                hsValue.setTextColor(Color.parseColor("#"
                                        + fromStartMidBars.get(1).getColor()));
                            } else if (fromStartMidBars.size() >= 1) {
                                areaLabel.setText(fromStartMidBars.get(0).getTitle());
                                areaValue.setText(fromStartMidBars.get(0).getVal());
                                areaValue.setTextColor(Color.parseColor("#"
                                        + fromStartMidBars.get(0).getColor()));
                            }
                        }
                    }
                    chartLoaded.set(3, true);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Entry point: stores chartType, rebuilds the pages with initCharts, then names the tabs,
     * fills the legend and puts model on page 0 as the one-season data. Calling it again discards
     * every page's data and rewires the tab and pager listeners; the PageLoadListener field is
     * kept.
     */
    public void bindModel(FirstModel model, String typeName) {
        // Set before initCharts and setBotbar, because setBotbar reads it to decide the legend's
        // visibility.
        this.chartType = typeName;
        initCharts();
        try {
            // The inner try keeps a bad top_bar or bot_bar from stopping the chart fill below it.
            try {
                setTopBar(model);
                setBotbar(model);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != model) {
                // Same series choice as setTabModel: hs needs at least two points to be drawn.
                if (null != model.getHs_ponits() && model.getHs_ponits().size() > 1) {
                    charts.get(0).setData(model.getHs_ponits(),
                            model.getIncome_points(),
                            model.getX_rays(), model.getY_rays());
                } else {
                    charts.get(0).setData(model.getIncome_points(),
                            model.getIncome_points(),
                            model.getX_rays(), model.getY_rays());
                    charts.get(0).setLine1Color("618eeb");
                }
                // Marked before mid_bar is parsed, so a bad mid-bar colour caught by the outer
                // catch still leaves page 0 loaded, and it is never requested again.
                chartLoaded.set(0, true);
                // The parsed list becomes the one-season cache that selectTab(0) reuses. In the
                // empty-list case only the texts become dashes and the text colours stay as they
                // were.
                if (!StringUtils.isEmpty(model.getMid_bar())) {
                    oneSeasonMidBars = JsonUtils.fromJsonList(model.getMid_bar(),
                            MidBarModel.class);
                    if (null != oneSeasonMidBars) {
                        if (oneSeasonMidBars.size() >= 2) {
                            areaLabel.setText(oneSeasonMidBars.get(0).getTitle());
                            areaValue.setText(oneSeasonMidBars.get(0).getVal());
                            areaValue.setTextColor(Color.parseColor("#"
                                    + oneSeasonMidBars.get(0).getColor()));
                            hsLabel.setText(oneSeasonMidBars.get(1).getTitle());
                            hsValue.setText(oneSeasonMidBars.get(1).getVal());
                            hsValue.setTextColor(Color.parseColor("#"
                                    + oneSeasonMidBars.get(1).getColor()));
                        } else if (oneSeasonMidBars.size() >= 1) {
                            areaLabel.setText(oneSeasonMidBars.get(0).getTitle());
                            areaValue.setText(oneSeasonMidBars.get(0).getVal());
                            areaValue.setTextColor(Color.parseColor("#"
                                    + oneSeasonMidBars.get(0).getColor()));
                        } else {
                            areaLabel.setText("--");
                            areaValue.setText("--");
                            hsLabel.setText("--");
                            hsValue.setText("--");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for a page selected before it has data; position is the page index 0 to 3, and
     * setTabModel with that index is what marks the page loaded.
     */
    public interface PageLoadListener {
        void loadPage(int position);
    }

    /**
     * Stores the single listener used by onPageSelected; a later call replaces it, and later
     * bindModel calls keep it.
     */
    public void setIncomeChartClickListener(PageLoadListener pageLoadListener) {
        this.pageLoadListener = pageLoadListener;
    }
}
