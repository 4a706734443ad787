/*
 * Shows a money fund's detail from a serialized POOFProductDetialModel passed in the arguments:
 * update date, SevenYearYield text in its own style color, MillionCopiesOfIncome text and a line
 * chart of yield points. Everything is filled once during onCreateView. bindViews must run before
 * readArguments because readArguments writes straight into those views.
 */
package com.elravo.ifa.app.standard.ui.product.publicfunds;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.POOFProductDetialModel;
import com.elravo.ifa.app.standard.model.POOFSevenYearYieldPointMode;
import com.elravo.ifa.app.standard.model.POOFTextMode;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.NoahLineChart;

import java.util.ArrayList;
import java.util.List;

public class MoneyChartFragment extends BaseFragment {

    private TextView updateTime;

    private TextView sevenYearYieldView;

    private TextView millionCopiesView;

    private NoahLineChart yieldChart;

    private POOFProductDetialModel productDetail;

    /**
     * Starts empty; it is replaced by the parsed list, which may be null.
     */
    private List<POOFSevenYearYieldPointMode> yieldPoints = new ArrayList<>();

    private void readArguments() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key must match the sender's key exactly, spelling included; the model is used on
            // the next line without a null check, so it must be present.
            productDetail = (POOFProductDetialModel)bundle.getSerializable("product_detaol");
            // The header date uses "." as its separator, while the chart axis uses "-".
            updateTime.setText(CommonUtil.formatDate(productDetail.getEnddate(), "."));

            if (StringUtils.isNotEmpty(productDetail.getSevenYearYield())) {
                // SevenYearYield holds JSON that decodes to text plus a style, and the style is
                // parsed into the text color.
                POOFTextMode textMode = GsonUtil.fromJson2(productDetail.getSevenYearYield(), POOFTextMode.class);
                sevenYearYieldView.setText(textMode.getText());
                sevenYearYieldView.setTextColor(CommonUtil.parseColor(textMode.getStyle()));
            }

            millionCopiesView.setText(productDetail.getMillionCopiesOfIncome());

            if (StringUtils.isNotEmpty(productDetail.getSevenYearYieldPointList())) {
                yieldPoints = JsonUtils
                        .fromJsonList(productDetail.getSevenYearYieldPointList(), POOFSevenYearYieldPointMode.class);

                if (yieldPoints != null && yieldPoints.size() > 0) {// 避免空指针
                    ArrayList<String> xAxisX = new ArrayList<>();
                    ArrayList<Float> yAxisX = new ArrayList<>();
                    ArrayList<String> strAvgProfiles = new ArrayList<>();

                    // Builds three parallel lists by index: x labels, float y values and the raw
                    // value strings. A point with value "2.35" adds 2.35f to y and "2.35" to the
                    // labels. A non-numeric value throws NumberFormatException, which is not
                    // caught here.
                    for (int i = 0; i < yieldPoints.size(); i++) {
                        xAxisX.add(CommonUtil.formatDate(yieldPoints.get(i).getDateTime(), "-"));
                        yAxisX.add(Float.parseFloat(yieldPoints.get(i).getValue()));
                        strAvgProfiles.add(yieldPoints.get(i).getValue());
                    }

                    // The order is y values, x labels, then value strings.
                    yieldChart.setData(yAxisX, xAxisX, strAvgProfiles);
                }


            }

        }

    }

    private void bindViews(View view) {
        updateTime = (TextView)view.findViewById(R.id.tv_update);
        sevenYearYieldView = (TextView)view.findViewById(R.id.tv_sevenYearYield);
        millionCopiesView = (TextView)view.findViewById(R.id.tv_millionCopiesOfIncome);

        yieldChart = (NoahLineChart)view.findViewById(R.id.noah_ling_chart);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // bindViews must come before readArguments, which writes into these views.
        View rootview = inflater.inflate(R.layout.productannualchartfragment, null);
        bindViews(rootview);
        readArguments();
        return rootview;
    }
}
