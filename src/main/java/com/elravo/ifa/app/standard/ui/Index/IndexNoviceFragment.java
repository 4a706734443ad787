/*
 * Shows a single beginners-only product card on the home page and opens its detail page when
 * tapped. The product is parsed from a JSON result at construction or through updateNovice;
 * onCreateView builds the three-line card once, and showNovice fills it or hides it. The card
 * shows the product's getRightOne text as its name and getLeftTwo text as its description.
 */
package com.elravo.ifa.app.standard.ui.Index;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.model.ProductFirstListItemModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.product.ProductDetailNewActivity;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页新手专享产品（product.home_first_p_f_only）
 */
public class IndexNoviceFragment extends BaseFragment {

    private LinearLayout rootView;
    private TextView nameText;
    private TextView descText;
    private ProductFirstListItemModel product;

    public IndexNoviceFragment() {
    }

    public IndexNoviceFragment(String result) {
        product = parseNovice(result);
    }

    /**
     * 结果带 items 时取第一条，否则整个结果就是一条产品
     */
    private ProductFirstListItemModel parseNovice(String result) {
        // Two reply shapes are accepted: {"items":[p1, p2]} yields p1 and ignores the rest, while
        // an object without items is parsed as the product itself. An empty items array or
        // malformed JSON yields null, which hides the card.
        try {
            JSONObject jso = new JSONObject(result);
            if (jso.has("items")) {
                List<ProductFirstListItemModel> items = JsonUtils.fromJsonList(jso.get("items").toString(), ProductFirstListItemModel.class);
                return (items == null || items.isEmpty()) ? null : items.get(0);
            }
            return JsonUtils.fromJson(result, ProductFirstListItemModel.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Before the view exists only product changes; onCreateView calls showNovice once it builds
     * the card.
     */
    public void updateNovice(String result) {
        product = parseNovice(result);
        if (rootView != null) {
            showNovice();
        }
    }

    private void showNovice() {
        // A product without an id is hidden too, since the click handler passes that id to the
        // detail page.
        if (product == null || product.getProductId() == null) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            nameText.setText(product.getRightOne());
            descText.setText(product.getLeftTwo());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built only on the first call and cached; a fixed title line plus the name and
        // description views are stacked vertically.
        if (rootView == null) {
            // 12 dp in pixels; at density 2.0 this gives 24 px of padding on each side.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            rootView = new LinearLayout(getActivity());
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.setPadding(padding, padding, padding, padding);
            TextView titleText = new TextView(getActivity());
            titleText.setText("新手专享");
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleText.setTextColor(Color.parseColor("#333333"));
            nameText = new TextView(getActivity());
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            nameText.setTextColor(Color.parseColor("#333333"));
            descText = new TextView(getActivity());
            descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            descText.setTextColor(Color.parseColor("#7f8298"));
            rootView.addView(titleText);
            rootView.addView(nameText);
            rootView.addView(descText);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // product is read without a null check; this relies on the card being GONE,
                    // and so not tappable, whenever product or its id is null.
                    PiwikTracking.trackEvent("home", "novice");
                    Intent intent = new Intent(getActivity(), ProductDetailNewActivity.class);
                    intent.putExtra("id", product.getProductId());
                    startActivity(intent);
                }
            });
            showNovice();
        }
        return rootView;
    }
}
