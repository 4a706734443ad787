/*
 * Shows a home-page block of popular products: a title row that opens a deep link, above a list
 * whose rows are laid out and bound by each item's style code. Data arrives as a JSON string with
 * "items", "url" and "title" and is parsed by parseHotProducts, either in the constructor before
 * any view exists or later in updateHotProducts. onCreateView builds the view only once and caches
 * rootView; initProductList binds an adapter to the shared productItems list, and
 * updateTitleVisibility hides the whole block when the adapter has no rows. updateHotProducts
 * skips a redraw when an Md5Util hash of the serialized items matches the previous one. Taps on
 * rows or on the title row go to detail activities or switch MainActivity tabs.
 */
package com.elravo.ifa.app.standard.ui.Index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProductFirstListItemModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.ui.CommonWebActivity;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.ifa.app.standard.ui.account.RegistProtocalActivity;
import com.elravo.ifa.app.standard.ui.invest.CashPurseDetailsActivity;
import com.elravo.ifa.app.standard.ui.product.DeepLinkParams;
import com.elravo.ifa.app.standard.ui.product.ProductDetailNewActivity;
import com.elravo.ifa.app.standard.ui.product.ProductDetailWebActivity;
import com.elravo.ifa.app.standard.ui.product.ProductPublicOfferingActivity;
import com.elravo.ifa.app.standard.ui.view.ListViewInScrollView;
import com.elravo.king.framework.adapter.MultiItemTypeSupport;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.GsonUtil;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.Md5Util;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页人气产品列表
 */

public class IndexHotProductFragment  extends BaseFragment {

    /**
     * Backing list handed to the adapter in initProductList; the data constructor fills it before
     * any view exists, so those rows appear on the first render without another call.
     */
    ArrayList<ProductFirstListItemModel> productItems = new ArrayList<ProductFirstListItemModel>();
    /**
     * Set in onAttach by casting the host activity, so attaching to any other activity type throws
     * ClassCastException there.
     */
    MainActivity mainActivity;
    //产品列表
    private ListViewInScrollView listView;
    /**
     * Created in initProductList, which runs from onCreateView; updateHotProducts calls replaceAll
     * on it, so that call needs the view to have been created first.
     */
    SimpleListAdapter<ProductFirstListItemModel> productAdapter;
    /**
     * Maps each item's style string to a row layout and an adapter view type.
     */
    private MultiItemTypeSupport<ProductFirstListItemModel> itemTypeAdapter;//数据项分类适配器

    /**
     * Cached after the first onCreateView so later calls return the same view and skip inflation
     * and adapter setup; it is also hidden as a whole when there are no rows.
     */
    private View rootView;
    private TextView titleView;
    private ImageView arrowView;
    private LinearLayout dividerLayout;
    /**
     * Read from the "url" field by parseHotProducts and opened through openLink when the title row
     * is tapped; null until some parse succeeds in reading it.
     */
    private String moreUrl;
    /**
     * Hash of the last item list scheduled for display; updateHotProducts compares against it to
     * skip identical data. It starts null, so the first non-empty update always redraws.
     */
    private String lastDataKey;
    /**
     * Read from the "title" field; written into titleView when the view is created and again each
     * time updateTitleVisibility finds rows.
     */
    private String titleText;

    /**
     * Leaves productItems empty, so rows can then come only from updateHotProducts and the block
     * stays hidden until they do.
     */
    public IndexHotProductFragment(){}
    /**
     * Parsing here also sets moreUrl and titleText as side effects, which onCreateView reads later
     * when it sets up the title row.
     */
    public IndexHotProductFragment(String data) {
        List<ProductFirstListItemModel> items = parseHotProducts(data);
        // If parsing failed, items is null and the list stays empty, which makes
        // updateTitleVisibility hide the block once the view exists.
        productItems.clear();
        if (items != null) {
            productItems.addAll(items);
        }
    }

    /**
     * Builds the style-to-layout mapping and the row binder, attaches both with the click listener
     * to listView, then sets visibility from the row count. It reads listView, rootView and
     * titleView, so it must run after onCreateView has found them, which is where it is called.
     */
    private void initProductList() {

        itemTypeAdapter = new MultiItemTypeSupport<ProductFirstListItemModel>() {
            @Override
            public int getItemLayoutId(int itemType, ProductFirstListItemModel item) {
                // A style outside the five listed leaves this at 0, meaning no valid layout id is
                // returned.
                int layoutId = 0;
                // A switch on a String throws NullPointerException when getStyle() returns null,
                // so every item needs a style.
                switch (item.getStyle()) {
                    case "1":
                        layoutId = R.layout.product_hot_item;
                        break;
                    case "2":
                        layoutId = R.layout.product_listimage_item;
                        break;
                    case "3":
                        layoutId = R.layout.list_product_security;
                        break;
                    case "10":
                        layoutId = R.layout.product_listtitle_item;
                        break;
                    case "11":
                        layoutId = R.layout.product_list_nodata;
                        break;
                }
                return layoutId;
            }
            @Override
            public int getItemViewType(int position, ProductFirstListItemModel productInforModel) {
                // Styles "1", "2", "3", "10" and "11" give view types 1 to 5 (0 is the loading
                // row). A style that is not an integer string makes Integer.parseInt throw
                // NumberFormatException.
                switch (productInforModel.getStyle()) {
                    case "10":
                        return 4;
                    case "11":
                        return 5;
                }
                // For "1", "2" and "3" the style string itself is used as the view type; for
                // example "2" gives type 2.
                return Integer.parseInt(productInforModel.getStyle());
            }

            @Override
            public int getTypeCount() {
                return 5;
            }
        };
        // The adapter is given productItems itself, so items added by the data constructor show up
        // as soon as it is set on the list.
        productAdapter = new SimpleListAdapter<ProductFirstListItemModel>(getActivity(), productItems,
                itemTypeAdapter) {
            @Override
            protected void convert(ViewHolder holder, ProductFirstListItemModel item) {
                // Rows are recycled, so the state branches below set text colors and tag
                // visibility on each binding instead of relying on what the layout started with.
                switch (item.getStyle()) {
                    case "1"://普通
                        // Filled from leftOne below and left as "" when it is empty or fails to
                        // parse, so the number text and color still have usable values.
                        String one = "";
                        String two = "";
                        String sign = "";
                        if(!"".equals(item.getLeftOne())){
                            try {
                                // leftOne holds a JSON object: "isUp" chooses the number color,
                                // "one" is the main number text and "two" a suffix drawn smaller.
                                // Keys are read in order, so a missing "two" still leaves sign and
                                // one set.
                                JSONObject object = new JSONObject(item.getLeftOne());
                                sign = object.getString("isUp");
                                one = object.getString("one");
                                two = object.getString("two");
                                // The value is discarded, but a missing "three" key still throws
                                // and logs, after the other three values have already been
                                // assigned.
                                object.getString("three");
                            } catch (Exception e) {
                                LogUtil.debug("firstfragment", "左侧数据解析错误！！！！！！");
                            }
                        }
                        // The suffix is scaled to 42% of the number's size; for example one "5.2"
                        // and two "x" shows "5.2" followed by a smaller "x".
                        SpannableString msp = new SpannableString(two);
                        try {
                            // An empty suffix gives a zero-length span, which SpannableString
                            // rejects for SPAN_EXCLUSIVE_EXCLUSIVE; the empty catch lets the row
                            // show just the number.
                            msp.setSpan(new RelativeSizeSpan(0.42f), 0, two.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Exception e) {

                        }
                        // The plain number must be set before the spanned suffix is appended, or
                        // the suffix would be replaced rather than follow it.
                        holder.setText2(R.id.product_number, one);
                        ((TextView)holder.getConvertView().findViewById(R.id.product_number)).append(msp);
                        // This style hides the sign view, although the branches below still set
                        // its color.
                        holder.getConvertView().findViewById(R.id.product_number_sign).setVisibility(View.GONE);
                        holder.setText2(R.id.product_number_desc, item.getLeftTwo());
                        holder.setText2(R.id.product_item_name, item.getRightOne());
                        //产品简介
                        if (StringUtils.isNotEmpty(item.getRightTwo())) {
                            holder.setText2(R.id.product_item_first, item.getRightTwo());
                        } else {
                            holder.setText2(R.id.product_item_first, item.getRecommend());
                        }
                        //未开售
                        if (item.getIsOnsell().equalsIgnoreCase("3")) {//未开售
                            // In this state every text in the row gets the same grey, whatever
                            // isUp was.
                            holder.setTextColor2(R.id.product_number, Color.parseColor("#cccddc"));
                            holder.setTextColor2(R.id.product_number_sign, Color.parseColor("#cccddc"));
                            holder.setTextColor2(R.id.product_number_desc, Color.parseColor("#cccddc"));
                            holder.setTextColor2(R.id.product_item_name, Color.parseColor("#cccddc"));
                            holder.setTextColor2(R.id.product_item_first, Color.parseColor("#cccddc"));
                            // rightThree holds a JSON array of tag strings; an empty string hides
                            // the tag area. In this state every tag gets the gray background.
                            if (!"".equals(item.getRightThree())) {
                                try {
                                    // If parsing fails, the empty catch leaves product_tab's
                                    // visibility and children as the row's previous binding left
                                    // them.
                                    JSONArray array = new JSONArray(item.getRightThree());
                                    int length = array.length();
                                    if (length > 0) {
                                        holder.setVisible(R.id.product_tab, true);
                                    } else {
                                        holder.setVisible(R.id.product_tab, false);
                                    }
                                    // Tags added when this recycled row was last bound are removed
                                    // first, otherwise they would pile up on each scroll.
                                    holder.removeAllViews2(R.id.product_tab);
                                    for (int j = 0; j < length; j++) {
                                        // Each tag is inflated without a parent and then added to
                                        // the tag container through the holder.
                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.productdlist_tabsign, null, false);
                                        ((TextView) view.findViewById(R.id.product_tabbutton)).setText(array.getString(j));
                                        ((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_gray);
                                        holder.addView2(R.id.product_tab, view);
                                    }
                                } catch (Exception e) {

                                }
                            } else {
                                holder.setVisible(R.id.product_tab, false);
                            }
                        //开始募集
                        } else if (item.getIsOnsell().equalsIgnoreCase("2")) {
                            // Only sign "2" switches the number group to common_59b07e; "1", "3"
                            // and any other value, including the "" left by a failed parse, use
                            // listview_textup_color.
                            if ("1".equals(sign)) {
                                holder.setTextColor2(R.id.product_number, getResources().getColor(R.color.listview_textup_color));
                                holder.setTextColor2(R.id.product_number_sign, getResources().getColor(R.color.listview_textup_color));
                                holder.setTextColor2(R.id.product_number_desc, getResources().getColor(R.color.listview_textup_color));

                            } else if ("2".equals(sign)) {
                                holder.setTextColor2(R.id.product_number, getResources().getColor(R.color.common_59b07e));
                                holder.setTextColor2(R.id.product_number_sign, getResources().getColor(R.color.common_59b07e));
                                holder.setTextColor2(R.id.product_number_desc, getResources().getColor(R.color.common_59b07e));
                            } else if ("3".equals(sign)) {
                                holder.setTextColor2(R.id.product_number, getResources().getColor(R.color.listview_textup_color));
                                holder.setTextColor2(R.id.product_number_sign, getResources().getColor(R.color.listview_textup_color));
                                holder.setTextColor2(R.id.product_number_desc, getResources().getColor(R.color.listview_textup_color));
                            } else {
                                holder.setTextColor2(R.id.product_number, getResources().getColor(R.color.listview_textup_color));
                                holder.setTextColor2(R.id.product_number_sign, getResources().getColor(R.color.listview_textup_color));
                                holder.setTextColor2(R.id.product_number_desc, getResources().getColor(R.color.listview_textup_color));
                            }
                            // Name and intro use com_font_A in this state, undoing the grey a
                            // recycled not-on-sale row may still carry.
                            holder.setTextColor2(R.id.product_item_name, getResources().getColor(R.color.com_font_A));
                            holder.setTextColor2(R.id.product_item_first, getResources().getColor(R.color.com_font_A));
                            // Here the first tag uses tab_shape and every later one tab_shape_red;
                            // for example three tags give tab_shape, tab_shape_red, tab_shape_red.
                            if (!"".equals(item.getRightThree())) {
                                try {
                                    JSONArray array = new JSONArray(item.getRightThree());
                                    int length = array.length();
                                    if (length > 0) {
                                        holder.setVisible(R.id.product_tab, true);
                                    } else {
                                        holder.setVisible(R.id.product_tab, false);
                                    }
                                    holder.removeAllViews2(R.id.product_tab);
                                    for (int j = 0; j < length; j++) {
                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.productdlist_tabsign, null, false);
                                        ((TextView) view.findViewById(R.id.product_tabbutton)).setText(array.getString(j));
                                        if (j >= 1) {
                                            ((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
                                        } else {
                                            ((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
                                        }
                                        holder.addView2(R.id.product_tab, view);
                                    }
                                } catch (Exception e) {

                                }
                            } else {
                                holder.setVisible(R.id.product_tab, false);
                            }
                            //募集结束
                        } else {
                            // Any isOnsell value other than "3" and "2" lands in this branch,
                            // which colors and tags exactly like the "2" branch.
                            if ("1".equals(sign)) {
                                holder.setTextColor2(R.id.product_number, getResources().getColor(R.color.listview_textup_color));
                                holder.setTextColor2(R.id.product_number_sign, getResources().getColor(R.color.listview_textup_color));
                                holder.setTextColor2(R.id.product_number_desc, getResources().getColor(R.color.listview_textup_color));

                            } else if ("2".equals(sign)) {
                                holder.setTextColor2(R.id.product_number, getResources().getColor(R.color.common_59b07e));
                                holder.setTextColor2(R.id.product_number_sign, getResources().getColor(R.color.common_59b07e));
                                holder.setTextColor2(R.id.product_number_desc, getResources().getColor(R.color.common_59b07e));
                            } else if ("3".equals(sign)) {
                                holder.setTextColor2(R.id.product_number, getResources().getColor(R.color.listview_textup_color));
                                holder.setTextColor2(R.id.product_number_sign, getResources().getColor(R.color.listview_textup_color));
                                holder.setTextColor2(R.id.product_number_desc, getResources().getColor(R.color.listview_textup_color));
                            } else {
                                holder.setTextColor2(R.id.product_number, getResources().getColor(R.color.listview_textup_color));
                                holder.setTextColor2(R.id.product_number_sign, getResources().getColor(R.color.listview_textup_color));
                                holder.setTextColor2(R.id.product_number_desc, getResources().getColor(R.color.listview_textup_color));
                            }
                            holder.setTextColor2(R.id.product_item_name, getResources().getColor(R.color.com_font_A));
                            holder.setTextColor2(R.id.product_item_first, getResources().getColor(R.color.com_font_A));
                            if (!"".equals(item.getRightThree())) {
                                try {
                                    JSONArray array = new JSONArray(item.getRightThree());
                                    int length = array.length();
                                    if (length > 0) {
                                        holder.setVisible(R.id.product_tab, true);
                                    } else {
                                        holder.setVisible(R.id.product_tab, false);
                                    }
                                    holder.removeAllViews2(R.id.product_tab);
                                    for (int j = 0; j < length; j++) {
                                        View view = LayoutInflater.from(context).inflate(R.layout.productdlist_tabsign, null, false);
                                        ((TextView) view.findViewById(R.id.product_tabbutton)).setText(array.getString(j));
                                        if (j >= 1) {
                                            ((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
                                        }  else {
                                            ((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
                                        }
                                        holder.addView2(R.id.product_tab, view);
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                holder.setVisible(R.id.product_tab, false);
                            }
                        }
                        break;
                    case "2"://图片
                        // The image style has no number group; apart from that, its text and tag
                        // handling follows the same three states as style "1".
                        holder.setText2(R.id.product_item_name, item.getRightOne());
                        if(StringUtils.isNotEmpty(item.getRightTwo())){
                            holder.setText2(R.id.product_item_first, item.getRightTwo());
                        }else{
                            holder.setText2(R.id.product_item_first, item.getRecommend());
                        }
                        // The left image comes from backgroundImage, the same field the securities
                        // style uses for its icon.
                        holder.setImageUrl(R.id.left_image, item.getBackgroundImage());
                        //未开售
                        if (item.getIsOnsell().equalsIgnoreCase("3")) {//未开售
                            // Only name and intro are greyed here, since this layout has no number
                            // views.
                            holder.setTextColor2(R.id.product_item_name, Color.parseColor("#cccddc"));
                            holder.setTextColor2(R.id.product_item_first, Color.parseColor("#cccddc"));
                            if (!"".equals(item.getRightThree())) {
                                try {
                                    JSONArray array = new JSONArray(item.getRightThree());
                                    int length = array.length();
                                    if (length > 0) {
                                        holder.setVisible(R.id.product_tab, true);
                                    } else {
                                        holder.setVisible(R.id.product_tab, false);
                                    }
                                    holder.removeAllViews2(R.id.product_tab);
                                    for (int j = 0; j < length; j++) {
                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.productdlist_tabsign, null, false);
                                        ((TextView) view.findViewById(R.id.product_tabbutton)).setText(array.getString(j));
                                        ((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_gray);
                                        holder.addView2(R.id.product_tab, view);
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                holder.setVisible(R.id.product_tab, false);
                            }
                            //开始募集
                        } else if (item.getIsOnsell().equalsIgnoreCase("2")) {
                            // Resets name and intro to com_font_A so a recycled greyed row does
                            // not keep its grey.
                            holder.setTextColor2(R.id.product_item_name, getResources().getColor(R.color.com_font_A));
                            holder.setTextColor2(R.id.product_item_first, getResources().getColor(R.color.com_font_A));
                            if (!"".equals(item.getRightThree())) {
                                try {
                                    JSONArray array = new JSONArray(item.getRightThree());
                                    int length = array.length();
                                    if (length > 0) {
                                        holder.setVisible(R.id.product_tab, true);
                                    } else {
                                        holder.setVisible(R.id.product_tab, false);
                                    }
                                    holder.removeAllViews2(R.id.product_tab);
                                    for (int j = 0; j < length; j++) {
                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.productdlist_tabsign, null, false);
                                        ((TextView) view.findViewById(R.id.product_tabbutton)).setText(array.getString(j));
                                        if (j >= 1) {
                                            ((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
                                        } else {
                                            ((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
                                        }
                                        holder.addView2(R.id.product_tab, view);
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                holder.setVisible(R.id.product_tab, false);
                            }
                        //募集结束
                        } else {
                            holder.setTextColor2(R.id.product_item_name, getResources().getColor(R.color.com_font_A));
                            holder.setTextColor2(R.id.product_item_first, getResources().getColor(R.color.com_font_A));
                            if (!"".equals(item.getRightThree())) {
                                try {
                                    JSONArray array = new JSONArray(item.getRightThree());
                                    int length = array.length();
                                    if (length > 0) {
                                        holder.setVisible(R.id.product_tab, true);
                                    } else {
                                        holder.setVisible(R.id.product_tab, false);
                                    }
                                    holder.removeAllViews2(R.id.product_tab);
                                    for (int j = 0; j < length; j++) {
                                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.productdlist_tabsign, null, false);
                                        ((TextView) view.findViewById(R.id.product_tabbutton)).setText(array.getString(j));
                                        if (j >= 1) {
                                            ((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
                                        } else {
                                            ((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
                                        }
                                        holder.addView2(R.id.product_tab, view);
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                holder.setVisible(R.id.product_tab, false);
                            }
                        }
                        break;
                    case "3"://证券产品
                        String oneOther = "";
                        String twoOther = "";
                        String threeOther = "";
                        // For this style leftOne's "one", "two" and "three" fill the price, price
                        // number and price sign views; if a key is missing, later keys keep "".
                        if(!"".equals(item.getLeftOne())){
                            try {
                                JSONObject object = new JSONObject(item.getLeftOne());
                                oneOther = object.getString("one");
                                twoOther = object.getString("two");
                                threeOther = object.getString("three");
                            } catch (Exception e) {
                                LogUtil.debug("firstfragment", "左侧数据解析错误！！！！！！");
                            }
                        }
                        // The isOnsell state is not consulted for this style, so colors come from
                        // the layout and tags always use the first-plain, rest-red scheme.
                        holder.setImageUrl(R.id.security_icon,item.getBackgroundImage());
                        holder.setText2(R.id.product_name, item.getRightOne());
                        holder.setText2(R.id.product_price, oneOther);
                        holder.setText2(R.id.product_pricenumber, twoOther);
                        holder.setText2(R.id.product_pricesign, threeOther);
                        holder.setText2(R.id.product_bright, item.getRecommend());

                        // Checks emptiness through StringUtils here, whereas the other styles
                        // compare rightThree against "".
                        if (!StringUtils.isEmpty(item.getRightThree())) {
                            try {
                                JSONArray array = new JSONArray(item.getRightThree());
                                int length = array.length();
                                if (length > 0) {
                                    holder.setVisible(R.id.product_tab, true);
                                } else {
                                    holder.setVisible(R.id.product_tab, false);
                                }
                                holder.removeAllViews2(R.id.product_tab);
                                for (int j = 0; j < length; j++) {
                                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.productdlist_tabsign, null, false);
                                    ((TextView) view.findViewById(R.id.product_tabbutton)).setText(array.getString(j));
                                    if (j >= 1) {
                                        ((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
                                    } else {
                                        ((TextView) view.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
                                    }
                                    holder.addView2(R.id.product_tab, view);
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            holder.setVisible(R.id.product_tab, false);
                        }

                        break;
                    case "10"://标题
                        // A title row binds only rightOne; the other fields are not shown.
                        holder.setText2(R.id.first_title_name,item.getRightOne());
                        break;

                    case "11"://无数据

                        // The no-data row has nothing to bind; its layout is static.
                        break;
                }
            }
        };

        listView.setAdapter(productAdapter);
        listView.setOnItemClickListener(new ProductItemClickListener());

        updateTitleVisibility();
    }

    //有数据时显示视图并设置标题，否则隐藏
    private void updateTitleVisibility() {
        // Counts through the adapter, so it reflects productItems after replaceAll; for example
        // zero rows hides rootView, title row included. It touches views, so it is run on the UI
        // thread.
        if (listView.getAdapter().getCount() > 0) {
            rootView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }else{
            rootView.setVisibility(View.GONE);
        }

    }

    //解析
    private List<ProductFirstListItemModel> parseHotProducts(String data) {
        // Stays null when any JSONException is thrown before the list is built, which callers
        // treat as no data.
        List<ProductFirstListItemModel> items = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray itemsObject = jsonObject.getJSONArray("items");
            // Fields are set in order, so a missing "url" after a good "items" still returns the
            // list but leaves titleText unchanged, while a missing "items" leaves moreUrl and
            // titleText as before.
            items = JsonUtils.fromJsonList(itemsObject, ProductFirstListItemModel.class);
            moreUrl = jsonObject.getString("url");
            titleText = jsonObject.getString("title");

        } catch (JSONException e) {

        }
        return items;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because rootView is cached, a second call skips setup entirely and keeps the first
        // call's adapter and listeners.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.index_hot_fragment,container, false);

            listView = (ListViewInScrollView)rootView.findViewById(R.id.listview);
            titleView = (TextView)rootView.findViewById(R.id.text_title);
            // titleText may still be null here when no data has been parsed yet.
            titleView.setText(titleText);
            arrowView = (ImageView)rootView.findViewById(R.id.image_arrow);
            dividerLayout = (LinearLayout)rootView.findViewById(R.id.ll_diver);

            // Tapping the divider row logs a tracking event and then follows moreUrl; nothing
            // happens when moreUrl is empty or null.
            dividerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PiwikTracking.trackEvent("home", "hotprdm");
                    openLink(getActivity(), moreUrl);
                }
            });
            initProductList();
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to MainActivity; openLink's tab switching relies on the same
        // host type.
        this.mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs the fragment attached and onCreateView done, since getActivity() and listView are used
     * directly and either would be null otherwise.
     */
    public void updateHotProducts(String data){
        final List<ProductFirstListItemModel> items = parseHotProducts(data);
        // Null or empty results are ignored, so the rows already on screen stay when the update
        // data is bad.
        if(items == null || items.size() <= 0){
            return;
        }
        // Serializes the parsed items and hashes them, so two payloads that differ only outside
        // "items" give the same key.
        String key = Md5Util.md5(GsonUtil.toJsonList(items));
        // Redraws when the data changed or the list is empty; for example the same items sent
        // twice while rows are shown makes the second call do nothing.
        if(!key.equals(lastDataKey) || listView.getAdapter().getCount() <= 0){
            // The key is updated before the UI runnable runs, so a repeat arriving in between is
            // skipped as well.
            lastDataKey = key;
            // Posting to the UI thread lets this method be called from a background thread;
            // replaceAll and the visibility update run together there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    productAdapter.replaceAll(items);
                    updateTitleVisibility();
                }
            });
        }
    }

    /**
     * Opens the destination that matches the tapped row's style, after recording the tap for
     * tracking.
     */
    private class ProductItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The item comes from the adapter at the tapped position, so it matches what the
                // row displays.
                ProductFirstListItemModel item = (ProductFirstListItemModel)parent.getAdapter().getItem(position);
                // The tap is recorded with its position as a string, the fixed section label and
                // the product id.
                PiwikTracking.trackPurchase("home", "hotprd", position + "", "人气产品", item.getProductId(), null, null);
                if (item != null) {
                    switch (item.getStyle()) {
                        case "1":

                            // displayCategoryOne is checked first, so an item with both
                            // displayCategoryOne "1" and belong "7" opens
                            // ProductPublicOfferingActivity.
                            if ("1".equals(item.getDisplayCategoryOne())) {
                                Intent intent = new Intent(getActivity(), ProductPublicOfferingActivity.class);
                                intent.putExtra("id", item.getProductId());
                                startActivity(intent);
                            } else if ("7".equals(item.getBelong())) {
                                // This target takes the product id under the key "productId",
                                // while the two other detail screens here use "id".
                                Intent intent = new Intent(getActivity(), CashPurseDetailsActivity.class);
                                intent.putExtra("productId", item.getProductId());
                                startActivity(intent);
                            } else {
                                Intent detailNewIntent = new Intent(getActivity(), ProductDetailNewActivity.class);
                                detailNewIntent.putExtra("id", item.getProductId());
                                startActivity(detailNewIntent);
                            }
                            break;
                        // Styles "2" and "3" both open the web detail screen with the item's
                        // detailUrl as "productweburl".
                        case "2": {
                            Intent intent = new Intent(getActivity(), ProductDetailWebActivity.class);
                            intent.putExtra("productweburl", item.getDetailUrl());
                            startActivity(intent);
                            return;
                        }
                        case "3": {
                            Intent intent = new Intent(getActivity(), ProductDetailWebActivity.class);
                            intent.putExtra("productweburl", item.getDetailUrl());
                            startActivity(intent);
                            return;
                        }
                        case "10": {
                            // A title row starts the web detail screen with no extras at all.
                            Intent intent = new Intent(getActivity(), ProductDetailWebActivity.class);
                            startActivity(intent);
                            break;
                        }
                        case "11": {
                            // The no-data row opens RegistProtocalActivity with isNeedUpload set
                            // to 1002.
                            Intent intent = new Intent(getActivity(), RegistProtocalActivity.class);
                            intent.putExtra("isNeedUpload", 1002);
                            startActivity(intent);
                            return;
                        }
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception during routing is printed and swallowed, so a malformed item does
                // not crash the list.
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles only links starting with "ifastd"; the parsed host picks the target screen and
     * params.value supplies the id or URL. Empty, null or other links, and unknown hosts, do
     * nothing.
     */
    public void openLink(Context context, String url) {
        if (!StringUtils.isEmpty(url)) {
            DeepLinkParams params = new DeepLinkParams();
            // Parsing happens before the prefix check, so DeepLinkParams parses every non-empty
            // URL, including those then ignored.
            Uri uri = Uri.parse(url);
            params.parse(uri);
            // The check is on the raw string's prefix, so for example a link whose host parses as
            // "web" opens CommonWebActivity with params.value under "url".
            if (url.startsWith("ifastd")) {
                if ("home".equals(params.host)) {
                    // The "home" host reads the value through getValue() and casts context to
                    // MainActivity, switching to tab 1 for "product" and tab 2 for "invest".
                    if ("product".equals(params.getValue())) {
                        ((MainActivity) context).selectTab(1);
                    } else if ("invest".equals(params.getValue())) {
                        ((MainActivity) context).selectTab(2);
                    }
                } else if ("prddetail".equals(params.host)) {
                    // The "prddetail", "secdetail", "web" and "cashtreasure" hosts each start one
                    // screen, passing params.value under that screen's own extra key.
                    Intent intent = new Intent();
                    intent.setClass(context, ProductDetailNewActivity.class);
                    intent.putExtra("id", params.value);
                    context.startActivity(intent);
                } else if ("secdetail".equals(params.host)) {
                    Intent intent = new Intent();
                    intent.setClass(context, ProductDetailWebActivity.class);
                    intent.putExtra("productweburl", params.value);
                    context.startActivity(intent);
                } else if ("web".equals(params.host)) {
                    Intent intent = new Intent();
                    intent.setClass(context, CommonWebActivity.class);
                    intent.putExtra("url", params.value);
                    context.startActivity(intent);
                } else if ("cashtreasure".equals(params.host)) {
                    Intent intent = new Intent();
                    intent.setClass(context, CashPurseDetailsActivity.class);
                    intent.putExtra("productId", params.value);
                    context.startActivity(intent);
                }
            }
        }
    }
}
