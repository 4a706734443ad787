package com.elravo.ifa.app.standard.ui.product;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.ui.view.CircleProgress;
import com.elravo.ifa.app.standard.ui.view.CircleProgressText;

/**
 * 产品列表每一行的控件
 */
class ProductItemHolder {
    Button categoryTagButton;
    TextView endDateView;
    TextView nameView;
    TextView rateHeadView;
    TextView rateView;
    TextView rateTailView;
    TextView lifeTimeHeadView;
    TextView lifeTimeView;
    TextView lifeTimeTailView;
    TextView appointmentTimeView;
    TextView appointmentOnlyView;
    TextView minSingleView;
    TextView minSingleTailView;
    TextView extraView;
    ImageView activeIcon;
    CircleProgress progressView;
    CircleProgressText progressTextView;

    ProductItemHolder(ProductListFragment fragment) {
    }
}
