/*
 * Shows an investment's timeline of two or three named dates, each a dot with a label and a date,
 * and fills one or two progress bars with how far today has moved between them. The points arrive
 * as a JSON array, kept in the arguments under "points" and parsed into pointModels. onCreateView
 * inflates the layout once and calls initViews, which fills the labels, computes each bar's
 * percent with daysBetween and posts runnables on the dot images. Those runnables run after layout
 * and message uiHandler, which sets the bars' margins between the dots; with three points it waits
 * until both dots have reported through readyTokens.
 */
package com.elravo.ifa.app.standard.ui.invest_wm.investdetail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PointModel;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.ScreenUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class InvestTimeLineFragment extends BaseFragment {
    private View rootView;
    private TextView foundText;
    private TextView foundDateText;
    private LinearLayout foundLayout;
    private TextView valueText;
    private TextView valueDateText;
    private LinearLayout valueLayout;
    private TextView expiryText;
    private TextView expiryDateText;
    private LinearLayout expiryLayout;
    private RelativeLayout nameLayout;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private ArrayList<PointModel> pointModels = new ArrayList<>();
    private ImageView point2Image;
    private ImageView point3Image;
    private int progressValue1;
    private int progressValue2;
    int dotOffset;
    int dotTop, dotLeft, dotRight, barEndMargin;

    /**
     * Leaves the point list empty, so the view is hidden once it is built, unless onCreateView
     * reads the points from the arguments that the other constructor set before the system
     * re-created the fragment.
     */
    public InvestTimeLineFragment(){}

    /**
     * Parses the JSON array of points now and also stores the same string in the arguments, so a
     * fragment the system re-creates with the empty constructor can parse it again in
     * onCreateView.
     */
    public InvestTimeLineFragment(String arrayListWhileschema)
    {
        pointModels = JsonUtils.fromJsonArrayList(arrayListWhileschema,PointModel.class);
        Bundle bundle = new Bundle();
        bundle.putString("points", arrayListWhileschema);
        setArguments(bundle);
    }

    /**
     * Needs rootView inflated and pointModels set, which onCreateView ensures before calling it.
     * Two points use the found and expiry rows and one bar, and three points use all three rows
     * and two bars. Any other non-empty size leaves the labels and bars as the layout defines
     * them.
     */
    private void initViews()
    {
        progressBar1 = (ProgressBar) rootView.findViewById(R.id.progress1);
        progressBar2 = (ProgressBar) rootView.findViewById(R.id.progress2);

        foundText = (TextView) rootView.findViewById(R.id.txt_found);
        foundDateText = (TextView) rootView.findViewById(R.id.txt_found_date);
        foundLayout = (LinearLayout) rootView.findViewById(R.id.ll_found);
        valueText = (TextView) rootView.findViewById(R.id.txt_value);
        valueDateText = (TextView) rootView.findViewById(R.id.txt_value_date);
        valueLayout = (LinearLayout) rootView.findViewById(R.id.ll_value);
        expiryText = (TextView) rootView.findViewById(R.id.txt_expiry);
        expiryDateText = (TextView) rootView.findViewById(R.id.txt_expirye_date);
        expiryLayout = (LinearLayout) rootView.findViewById(R.id.ll_expiry);
        nameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_name);
        point2Image = (ImageView)rootView.findViewById(R.id.img_point_2);
        point3Image = (ImageView)rootView.findViewById(R.id.img_point_3);

        // An empty or null list hides the whole timeline and skips the progress work.
        if (null == pointModels || pointModels.size() == 0)
        {
            rootView.setVisibility(View.GONE);
            return;
        }

        if (null != pointModels && pointModels.size() > 0)
        {
            if (pointModels.size() == 2)
            {
                // INVISIBLE rather than GONE keeps the middle row's space, so the other rows keep
                // their positions.
                valueLayout.setVisibility(View.INVISIBLE);
                foundText.setText(pointModels.get(0).getName());
                foundDateText.setText(pointModels.get(0).getValue());
                expiryText.setText(pointModels.get(1).getName());
                expiryDateText.setText(pointModels.get(1).getValue());

                // Posting to the dot image defers placing the bar until the view has been laid
                // out; before that, getTop and getWidth return 0.
                point3Image.post(new Runnable(){
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = msgSingleBar;
                        uiHandler.sendMessage(msg);
                    }
                });

                SimpleDateFormat sf;
                // The separator in the second point's date picks the pattern. Today is formatted
                // with the same pattern so daysBetween, which makes the same choice, can parse it,
                // and so all points must use that separator.
                if (pointModels.get(1).getValue().contains("-"))
                    sf = new SimpleDateFormat("yyyy-MM-dd");
                else
                    sf = new SimpleDateFormat("yyyy.MM.dd");
                String today = sf.format(new Date());

                // share of the days from the first to the second point that have passed by today
                try {
                    // Example: 30 days from the first point to today and 120 days from the first
                    // to the second point give 30*100/120 = 25. When both points are the same day
                    // the divisor is 0, and the ArithmeticException lands in the catch, giving 0.
                    progressValue1 = daysBetween(pointModels.get(0).getValue(),today)*100/daysBetween(pointModels.get(0).getValue(),pointModels.get(1).getValue());
                }catch(Exception e)
                {
                    progressValue1 = 0;
                }
                // Clamps to 0..100: today before the first point gives a negative share, and today
                // after the second point gives more than 100.
                if (progressValue1 < 0)
                    progressValue1 = 0;
                else if (progressValue1 > 100)
                    progressValue1 = 100;
                progressBar1.setProgress(progressValue1);
            }
            else if (pointModels.size() == 3)
            {
                valueLayout.setVisibility(View.VISIBLE);
                foundText.setText(pointModels.get(0).getName());
                foundDateText.setText(pointModels.get(0).getValue());
                valueText.setText(pointModels.get(1).getName());
                valueDateText.setText(pointModels.get(1).getValue());
                expiryText.setText(pointModels.get(2).getName());
                expiryDateText.setText(pointModels.get(2).getValue());

                // Each dot image posts its own runnable and adds one token, and the handler places
                // the bars only when both have run, since the margins need the positions of both
                // dots.
                point2Image.post(new Runnable(){
                    @Override
                    public void run() {
                        readyTokens.add("");
                        Message msg = new Message();
                        msg.what = msgDualBar;
                        uiHandler.sendMessage(msg);
                    }
                });
                point3Image.post(new Runnable(){
                    @Override
                    public void run() {
                        readyTokens.add("");
                        Message msg = new Message();
                        msg.what = msgDualBar;
                        uiHandler.sendMessage(msg);
                    }
                });

                SimpleDateFormat sf;
                if (pointModels.get(1).getValue().contains("-"))
                    sf = new SimpleDateFormat("yyyy-MM-dd");
                else
                    sf = new SimpleDateFormat("yyyy.MM.dd");
                String today = sf.format(new Date());
                // If today is still before the middle point, only the first bar moves and the
                // second stays empty. On or after the middle point, or when a date cannot be
                // parsed and daysBetween gives -1, the first bar is full. The second then shows
                // the share of days from the middle to the last point; for example, 10 of 40 days
                // gives 25.
                if (daysBetween(today, pointModels.get(1).getValue()) > 0) {
                    try {
                        progressValue1 = daysBetween(pointModels.get(0).getValue(), today) * 100 / daysBetween(pointModels.get(0).getValue(), pointModels.get(1).getValue());
                    }catch (Exception e)
                    {
                        progressValue1 = 0;
                    }
                    progressValue2 = 0;
                } else {
                    progressValue1 = 100;
                    try {
                        progressValue2 = daysBetween(pointModels.get(1).getValue(), today) * 100 / daysBetween(pointModels.get(1).getValue(), pointModels.get(2).getValue());
                    }catch (Exception e)
                    {
                        // The last two points fall on the same day, which today has reached.
                        progressValue2 = 100;
                    }
                }

                // Both values are clamped to 0..100, as in the two-point case.
                if (progressValue1 < 0)
                    progressValue1 = 0;
                else if (progressValue1 > 100)
                    progressValue1 = 100;
                if (progressValue2 < 0)
                    progressValue2 = 0;
                else if (progressValue2 > 100)
                    progressValue2 = 100;

                progressBar1.setProgress(progressValue1);
                progressBar2.setProgress(progressValue2);

            }
        }
        else
        {
            rootView.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * The Message.what values that the posted runnables send to uiHandler; they are constants so
     * the switch can use them as case labels.
     */
    private final int msgSingleBar = 1000, msgDualBar = 1002;
    // one entry per point image that has been laid out
    private ArrayList<String> readyTokens = new ArrayList<>();
    /**
     * Bound to the looper of the thread that constructs the fragment; the messages come from
     * runnables posted to views, which run on the main thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgSingleBar:
                    //当只有两个点的时候，只要算一个进度条
                    dotOffset = CommonUtil.dip2px(getActivity(), 2f);
                    // The top margin puts the bar at the vertical middle of the last dot, raised
                    // by 2dp. The left margin is the dot's right edge plus one dot width, and
                    // using the same value as the right margin keeps the bar symmetric in its
                    // parent.
                    dotTop = point3Image.getTop() + point3Image.getHeight() / 2 - dotOffset;
                    dotLeft = point3Image.getRight() + point3Image.getWidth();
                    FrameLayout.LayoutParams p1Param = (FrameLayout.LayoutParams) progressBar1.getLayoutParams();
                    p1Param.setMargins(dotLeft, dotTop, dotLeft, 0);
                    progressBar1.setLayoutParams(p1Param);
                    progressBar1.setVisibility(View.VISIBLE);
                    progressBar2.setVisibility(View.GONE);
                    break;
                case msgDualBar:
                    // Only the second of the two messages places the bars; the first finds one
                    // token and does nothing.
                    if (readyTokens.size()==2){
                        //当有三个点的时候，只要算两个进度条
                        dotOffset = CommonUtil.dip2px(getActivity(), 2f);
                        dotTop = point3Image.getTop() + point3Image.getHeight() / 2 - dotOffset;
                        // Positions are x values, each a dot's left plus its row's left. Example:
                        // with a screen of 1080, a middle dot at x 500, a last dot at x 1000 and a
                        // dot width of 20, dotLeft is 80, barEndMargin 580 and dotRight 520. In a
                        // parent as wide as the screen, bar 1 then spans 80..500 and bar 2 spans
                        // 520..1000.
                        dotLeft = ScreenUtils.getScreenWidth(getActivity()) - (point3Image.getLeft() + expiryLayout.getLeft());
                        dotRight = point2Image.getLeft() + valueLayout.getLeft() + point3Image.getWidth();
                        barEndMargin = ScreenUtils.getScreenWidth(getActivity()) - (point2Image.getLeft() + valueLayout.getLeft());

                        p1Param = (FrameLayout.LayoutParams) progressBar1.getLayoutParams();
                        p1Param.setMargins(dotLeft, dotTop, barEndMargin, 0);
                        progressBar1.setLayoutParams(p1Param);

                        FrameLayout.LayoutParams p2Param = (FrameLayout.LayoutParams) progressBar2.getLayoutParams();
                        p2Param.setMargins(dotRight, dotTop, dotLeft, 0);
                        progressBar2.setLayoutParams(p2Param);

                        progressBar1.setVisibility(View.VISIBLE);
                        progressBar2.setVisibility(View.VISIBLE);

                        // Clearing the tokens lets a later pair of posts place the bars again.
                        readyTokens.clear();
                    }
                    break;
            }
        }
    };

    // whole days from smdate to bdate, -1 if a date cannot be parsed
    public int daysBetween(String smdate,String bdate){
        try{
            Date endDate,startDate;
            SimpleDateFormat sdf;
            // Both dates are parsed with the pattern picked from the second point, so this needs
            // at least two points, and both strings must be in that pattern.
            if (pointModels.get(1).getValue().contains("-"))
                sdf = new SimpleDateFormat("yyyy-MM-dd");
            else
                sdf = new SimpleDateFormat("yyyy.MM.dd");
            endDate = sdf.parse(bdate);
            startDate = sdf.parse(smdate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            // Setting both times to midnight makes the difference whole days; integer division
            // drops any remainder, and an smdate later than bdate gives a negative count.
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
            long time1 = cal.getTime().getTime();
            cal.setTime(endDate);
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MILLISECOND,0);
            long time2 = cal.getTime().getTime();
            long betweendays=(time2-time1)/(1000*3600*24);
            return (int) betweendays;
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across calls, so inflation and initViews run only once per fragment
        // instance.
        if (rootView == null) {
            if (getArguments() != null) {
                // Re-parses the stored JSON. For a fragment built with the string constructor this
                // gives the same list again, and after re-creation it is the only source of
                // points.
                pointModels = JsonUtils.fromJsonArrayList(getArguments().getString("points"),PointModel.class);
            }
            // Inflated without a parent, so layout params on the root of the layout file are not
            // applied.
            rootView = inflater.inflate(R.layout.layout_accrual_detail,null);
            initViews();
        }
        return rootView;
    }
}
