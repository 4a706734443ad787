/*
 * Shows a paged list of products for one display category in a pull-to-refresh list. Each record
 * is bound to one of five row layouts chosen by its style string. onCreateView builds the views
 * and adapter once and starts the first load; pull-down, pull-up and a tap on the empty view call
 * loadProducts again with a request code that decides how the paging counters reset. onResult does
 * not touch the views: it turns each response into one of the message codes 3000 to 3004, and
 * onMessage later appends to or replaces the list and switches load-more on or off. Row clicks
 * record a stats event and open a detail, web or registration screen chosen by style.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.ProductListNewModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.stats.ProductClickStats;
import com.elravo.ifa.app.standard.ui.account.RegistProtocalActivity;
import com.elravo.ifa.app.standard.ui.view.XListView;
import com.elravo.king.framework.adapter.MultiItemTypeSupport;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.ScreenUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment listing the products of a single display category. It holds the list view, its adapter
 * and the paging counters that loadProducts writes and onMessage reads. The TargetApi annotation
 * tells lint to check the class against the Honeycomb API level.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProductSecurityFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once in onCreateView and kept when the view is recreated, so later calls return
     * this same view instead of inflating a new one.
     */
    private View rootView;
    /**
     * Obtained from the activity's system service. convert uses it to inflate one tag view for
     * each entry of a row's tree_one array.
     */
    private LayoutInflater inflater;
    /**
     * The list view shows this only after a 3002 message arrives while items is empty; tapping it
     * restarts the first load.
     */
    private RelativeLayout emptyView;
    /**
     * Pull-to-refresh list whose refresh and load-more callbacks call loadProducts with codes 2001
     * and 2002.
     */
    private XListView listView;
    /**
     * Tapping this layout opens SearchProductActivity through onClick.
     */
    private LinearLayout goSearchLayout;

    /**
     * Backing list given to the adapter when it is built. Messages 3003 and 3004 clear it and
     * refill it with the first page. The initial capacity of 1 only sizes the array, which grows
     * as pages arrive.
     */
    private ArrayList<ProductListNewModel> items = new ArrayList<ProductListNewModel>(1);
    /**
     * Adapter over items; its convert fills each recycled row from a ProductListNewModel according
     * to the layout the resolver chose.
     */
    private SimpleListAdapter<ProductListNewModel> productAdapter;
    /**
     * Maps a model's style to a row layout and a view type; built together with the adapter in
     * initListAdapter.
     */
    private MultiItemTypeSupport<ProductListNewModel> itemTypeResolver;


    /**
     * Zero-based page number. The request offset is pageIndex * pageSize, so page 2 asks for start
     * 20 with limit 10.
     */
    private int pageIndex = 0;
    /**
     * Number of rows asked for per request, sent as the limit parameter.
     */
    private int pageSize = 10;
    /**
     * Row total from pager.count in the latest response. It is compared with loadedCount to decide
     * whether more pages remain.
     */
    int totalCount = 0;
    /**
     * Rows received since the last first load or refresh. Codes 2000 and 2001 reset it to 0, and
     * each parsed page adds its size.
     */
    int loadedCount = 0;
    /**
     * Copy of pager.isFilterProduct from the latest response. The value "1", together with a
     * self-accreditation flag of "0" on the user's account status, adds a style "5" row at the end
     * of the list.
     */
    String filterFlag = "";

    /**
     * Passed to AnalyticsFacade in onResume() and onPause().
     */
    private final String pageName = "产品列表保障型保险";
    /**
     * Sent as display_category on every request and passed to the click stats. It keeps the
     * default "6" when the no-argument constructor is used.
     */
    private String displayCategory = "6";


    /**
     * Used when the system recreates the fragment; no category argument is available here, so
     * displayCategory keeps its default.
     */
    @SuppressLint("ValidFragment")
    public ProductSecurityFragment() {
    }

    /** 按产品分类创建（NewAllProductFragment 的标签页） */
    @SuppressLint("ValidFragment")
    public ProductSecurityFragment(String category) {
        // Category chosen by the caller. The ValidFragment suppression is needed because lint
        // expects fragments to be built only through a no-argument constructor. A fragment
        // restored by the system goes through that constructor instead of this one.
        this.displayCategory = category;
    }


    // requestCode: 2000 first load, 2001 pull-down refresh, 2002 load next page
    private void loadProducts(final int requestCode) {
        // First load: resets paging and shows the progress dialog, which onMessage hides when any
        // result message arrives.
        if (requestCode == 2000) {
            pageIndex = 0;
            loadedCount = 0;
            showProgressDialog();
        } else if (requestCode == 2001) {
            // Pull-down refresh resets paging the same way as 2000 but shows no dialog. The pull
            // header stays until onMessage calls stopRefresh.
            pageIndex = 0;
            loadedCount = 0;
        } else if (requestCode == 2002) {
            // Load more moves to the next page before the request is built, so pageIndex 1 becomes
            // 2 and the request asks for start 20. Any other code leaves the counters unchanged.
            pageIndex += 1;
        }

        // The capacity 4 is only a sizing hint; five entries go in and the map grows. financial_id
        // and shop_id are sent as empty strings on every request.
        Map<String, String> params = new HashMap<String, String>(4);
        // Offset of the first row wanted: pageIndex 0 gives "0" and pageIndex 3 gives "30".
        // Concatenating with "" turns the int into its decimal string.
        params.put("start", "" + pageIndex * pageSize);
        params.put("limit", "" + pageSize);
        params.put("financial_id", "");
        params.put("display_category", displayCategory);
        params.put("shop_id", "");

        // Builds the request string from the id "1", the method name product.new_product_list and
        // the parameter map; MapRequestTask receives it as its url argument.
        String url = JsonRpc.buildRequest("1", "product.new_product_list", params);

        // result messages (3000-3004) are handled in onMessage
        execute(new MapRequestTask(url, false) {
            // Receives the decoded response map. It expects result to hold a JSON object with a
            // pager object and an items string; a missing key or a bad count sends 3002 and
            // returns, leaving loadedCount unchanged. The local string items hides the field of
            // the same name, so the field list is not touched in this callback.
            @SuppressWarnings("unchecked")
            @Override
            protected void onResult(Map<?, ?> result) {
                String items = "";
                try {
                    JSONObject json = new JSONObject(result.get("result").toString());
                    JSONObject page = json.getJSONObject("pager");
                    items = json.getString("items");
                    // count may arrive as a number or as a string. Calling toString before
                    // parseInt accepts both, so 25 and "25" each give 25.
                    totalCount = Integer.parseInt(page.get("count").toString());
                    filterFlag = page.getString("isFilterProduct");
                } catch (Exception e) {
                    sendEmptyMessage(3002);
                    return;
                }

                // Converts the items JSON text into models. A null result is handled like a
                // failure and sends 3002.
                List<ProductListNewModel> infoModels = JsonUtils.fromJsonList(items, ProductListNewModel.class);

                if (infoModels != null) {
                    // Running total across pages. With count 25 and pageSize 10, the first load
                    // gets 10 rows (10 < 25, message 3004). Two load-mores then reach 20 (message
                    // 3000) and 25 (message 3001), and the last message turns load-more off.
                    loadedCount += infoModels.size();
                    if (loadedCount >= totalCount) {
                        // Every row fit in the first page: the list is replaced through 3003, and
                        // load-more stays off.
                        if (requestCode == 2000 || requestCode == 2001) {
                            // The extra empty model with style "5" is appended only when
                            // isFilterProduct is "1" and the user's self-accreditation flag is
                            // "0". It renders as the list_product_unfinish row, and tapping it
                            // opens RegistProtocalActivity. UserSession.userInfo and its account
                            // status are dereferenced here with no null check, so both must be
                            // set.
                            if ("1".equals(filterFlag) && "0".equals(UserSession.userInfo.getAccountStatusModel().getAccreditInverstorSelf())) {
                                ProductListNewModel model = new ProductListNewModel();
                                model.setStyle("5");
                                infoModels.add(model);
                                postMessage(3003, infoModels);
                            } else {
                                // A first page with no rows and no extra row is handled as a
                                // failure. For example, count 0 gives loadedCount 0 >= 0 and
                                // reaches here; 3002 is then sent, and onMessage shows the empty
                                // view when items is empty.
                                if (infoModels.size() > 0) {
                                    postMessage(3003, infoModels);
                                } else {
                                    sendEmptyMessage(3002);
                                }
                            }
                        } else {
                            // The last page was reached by load more, so rows are appended through
                            // 3001, which also turns load-more off. The extra style "5" row
                            // follows the same rule as on the first load, and an empty page is
                            // still posted as 3001.
                            if ("1".equals(filterFlag) && "0".equals(UserSession.userInfo.getAccountStatusModel().getAccreditInverstorSelf())) {
                                ProductListNewModel model = new ProductListNewModel();
                                model.setStyle("5");
                                infoModels.add(model);
                                postMessage(3001, infoModels);
                            } else {
                                postMessage(3001, infoModels);
                            }

                        }
                    } else {
                        // More rows remain. A first load or refresh replaces the list (3004) and
                        // load more appends to it (3000); both keep load-more enabled.
                        if (requestCode == 2000 || requestCode == 2001) {
                            postMessage(3004, infoModels);
                        } else {
                            postMessage(3000, infoModels);
                        }

                    }

                } else {
                    sendEmptyMessage(3002);
                }
            }

            @Override
            protected void onError(Map<?, ?> error) {
                // The failure is reported as 3002 first, so onMessage stops the refresh and
                // load-more indicators; the base handling runs after. A failed load more steps
                // pageIndex back so the next pull-up requests the same page again.
                if (requestCode == 2002) {
                    // Example: pageIndex was 2, became 3 before the request and returns to 2 here,
                    // so the next pull-up again asks for start 30.
                    pageIndex -= 1;
                }
                sendEmptyMessage(3002);
                super.onError(error);
            }
        });
    }

    /**
     * Overrides the base-class check: every call stops the pull-down indicator and returns false.
     */
    @Override
    protected boolean isNetworkConnected() {
        listView.stopRefresh();
        return false;
    }


    /**
     * Needs getActivity() and the inflater field to be available. The adapter is created with the
     * activity, and convert inflates tag views through the field.
     */
    public void initListAdapter() {

        // Builds the row-type resolver and the adapter over items. It is called once from onCreateView(),
        // before the adapter is attached.
        itemTypeResolver = new MultiItemTypeSupport<ProductListNewModel>() {
            @Override
            public int getTypeCount() {
                // Five row layouts, one for each style from "1" to "5".
                return 5;
            }

            @Override
            public int getItemLayoutId(int position, ProductListNewModel productListNewModel) {
                // Chooses the layout from the style string. A style outside "1" to "5" gives 0,
                // and convert's default case does nothing for it. A null style makes the string
                // switch throw.
                int layoutId;
                switch (productListNewModel.getStyle()) {
                    case "1":
                        return R.layout.list_product_new;
                    case "2":
                        return R.layout.list_product_insurance;
                    case "3":
                        return R.layout.list_product_security;
                    case "4":
                        return R.layout.list_product_title;
                    case "5":
                        return R.layout.list_product_unfinish;
                    default:
                        layoutId = 0;
                        break;
                }

                return layoutId;
            }

            @Override
            public int getItemViewType(int position, ProductListNewModel productListNewModel) {
                // Uses the numeric style itself as the view type, so style "3" gives type 3. A
                // non-numeric style makes parseInt throw NumberFormatException.
                return Integer.parseInt(productListNewModel.getStyle());
            }
        };

        // Built over the items field, so the list view shows the same rows that onMessage clears
        // and refills.
        productAdapter = new SimpleListAdapter<ProductListNewModel>(getActivity(), items, itemTypeResolver) {
            @Override
            protected void convert(ViewHolder holder, ProductListNewModel item) {

                // Any exception while binding one row is printed and stops binding for that row
                // only; the other rows of the list still bind.
                try {
                    switch (holder.layoutId) {
                        case R.layout.list_product_new:
                            // Defaults for the three JSON header cells. Each stays an empty string
                            // when its source is empty or fails to parse.
                            String is_up = "";
                            String first = "";
                            String second = "";

                            String first_two_third = "";
                            String second_two_third = "";
                            String second_two = "";

                            String first_two = "";


                            // sec_one is expected as a JSON object with is_up, first and second.
                            // first and second fill the rate cells, and is_up later picks the rate
                            // color.
                            if (!"".equals(item.getSec_one())) {
                                try {
                                    JSONObject head = new JSONObject(item.getSec_one());
                                    is_up = head.getString("is_up");
                                    first = head.getString("first");
                                    second = head.getString("second");
                                } catch (Exception e) {
                                    LogUtil.debug("productlist", "第二行第一列头部解析错误！！！！！！");
                                }
                            }

                            // sec_three and sec_five use the same first/second shape and feed the
                            // value cells and the lowest cells.
                            if (!"".equals(item.getSec_three())) {
                                try {
                                    JSONObject head1 = new JSONObject(item.getSec_three());
                                    first_two = head1.getString("first");
                                    second_two = head1.getString("second");
                                } catch (Exception e) {
                                    LogUtil.debug("productlist", "第二行第二列头部解析错误！！！！！！");
                                }
                            }

                            if (!"".equals(item.getSec_five())) {
                                try {
                                    JSONObject head2 = new JSONObject(item.getSec_five());
                                    first_two_third = head2.getString("first");
                                    second_two_third = head2.getString("second");
                                } catch (Exception e) {
                                    LogUtil.debug("productlist", "第二行第三列头部解析错误！！！！！！");
                                }
                            }

                            // The bottom strip shows the time (four_one) and the remainder
                            // (four_two) independently. If both are set, every part shows; if only
                            // one is set, the other's views are hidden; if neither is set, the
                            // strip and its line are hidden. Each branch sets the visibility it
                            // needs because a recycled row may keep another product's settings.
                            if (!"".equals(item.getFour_one()) && !"".equals(item.getFour_two())) {
                                holder.setVisible(R.id.product_bottom_line, true);
                                holder.setVisible(R.id.product_bottom, true);
                                holder.setVisible(R.id.product_time, true);
                                holder.setVisible(R.id.product_time_icon, true);
                                holder.setVisible(R.id.product_surplus, true);
                                holder.setText2(R.id.product_time, item.getFour_one());
                                holder.setText2(R.id.product_surplus, item.getFour_two());
                            } else if (!"".equals(item.getFour_one())) {
                                holder.setVisible(R.id.product_bottom_line, true);
                                holder.setVisible(R.id.product_bottom, true);
                                holder.setVisible(R.id.product_time, true);
                                holder.setVisible(R.id.product_time_icon, true);
                                holder.setVisible(R.id.product_surplus, false);
                                holder.setText2(R.id.product_time, item.getFour_one());
                            } else if (!"".equals(item.getFour_two())) {
                                holder.setVisible(R.id.product_bottom_line, true);
                                holder.setVisible(R.id.product_bottom, true);
                                holder.setVisible(R.id.product_time, false);
                                holder.setVisible(R.id.product_time_icon, false);
                                holder.setVisible(R.id.product_surplus, true);
                                holder.setText2(R.id.product_surplus, item.getFour_two());
                            } else {
                                holder.setVisible(R.id.product_bottom_line, false);
                                holder.setVisible(R.id.product_bottom, false);
                            }

                            holder.setText2(R.id.custom_layout, item.getSec_two());
                            holder.setText2(R.id.product_valuename, item.getSec_four());
                            holder.setText2(R.id.product_lowest, item.getSec_six());
                            holder.setText2(R.id.product_bright, item.getTree_two());
                            holder.setText2(R.id.custom_benefit_rate, first);
                            holder.setText2(R.id.custom_benefit_rate_tail, second);
                            holder.setText2(R.id.product_value, first_two);
                            holder.setText2(R.id.product_valuetype, second_two);
                            holder.setText2(R.id.product_lowest_number, first_two_third);
                            holder.setText2(R.id.product_lowest_value, second_two_third);

                            // tree_one is a JSON array of tag strings. product_label shows when
                            // there is at least one tag or a tree_two text; product_tab shows only
                            // when there is at least one tag. For example, ["A","B"] gives two
                            // tags, the first with tab_shape and the second with tab_shape_red.
                            if (!"".equals(item.getTree_one())) {
                                try {
                                    JSONArray array = new JSONArray(item.getTree_one());
                                    int len = array.length();
                                    if (len > 0 || !"".equals(item.getTree_two())) {
                                        holder.setVisible(R.id.product_label, true);
                                    } else {
                                        holder.setVisible(R.id.product_label, false);
                                    }

                                    if (len > 0) {
                                        holder.setVisible(R.id.product_tab, true);
                                    } else {
                                        holder.setVisible(R.id.product_tab, false);
                                    }
                                    holder.clearChildViewsIf(R.id.product_tab, true);
                                    for (int i = 0; i < len; i++) {
                                        // Each tag view is inflated without a parent and then
                                        // passed to addView2. An exception inside the loop ends
                                        // it, keeping the tags added so far, and the empty catch
                                        // swallows it.
                                        View mView = inflater.inflate(R.layout.productdlist_tabsign, null, false);
                                        ((TextView) mView.findViewById(R.id.product_tabbutton)).setText(array.getString(i));
                                        if (i >= 1) {
                                            ((TextView) mView.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
                                        } else {
                                            ((TextView) mView.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
                                        }

                                        holder.addView2(R.id.product_tab, mView);
                                    }
                                } catch (Exception e) {

                                }
                            } else {
                                // When tree_one is empty, only product_tab's visibility is set
                                // here; product_label is left unchanged.
                                holder.setVisible(R.id.product_tab, false);
                            }


                            // Status "3" paints every text cell in one shared color and ignores
                            // is_up. The comparison ignores case, and a null status throws an
                            // exception that the outer catch reports.
                            if (item.getProduct_status().equalsIgnoreCase("3")) {
                                holder.setTextColor2(R.id.product_list_name, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.custom_benefit_rate, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.custom_benefit_rate_tail, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.custom_layout, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.product_value, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.product_valuetype, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.product_valuename, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.product_lowest_number, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.product_lowest_value, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.product_lowest, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.product_bright, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.product_time, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.product_surplus, Color.parseColor("#c4c4cb"));
                                holder.setText2(R.id.product_list_name, item.getProduct_list_name());

                            } else if (item.getProduct_status().equalsIgnoreCase("2")) {
                                holder.setTextColor2(R.id.product_list_name, Color.parseColor("#5d6079"));
                                if ("0".equals(is_up)) {
                                    holder.setTextColor2(R.id.custom_benefit_rate, Color.parseColor("#5d6079"));
                                    holder.setTextColor2(R.id.custom_benefit_rate_tail, Color.parseColor("#5d6079"));
                                } else if ("1".equals(is_up)) {
                                    holder.setTextColor2(R.id.custom_benefit_rate, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.custom_benefit_rate_tail, Color.parseColor("#ee6666"));
                                } else if ("2".equals(is_up)) {
                                    holder.setTextColor2(R.id.custom_benefit_rate, Color.parseColor("#59b07e"));
                                    holder.setTextColor2(R.id.custom_benefit_rate_tail, Color.parseColor("#59b07e"));
                                } else {
                                    holder.setTextColor2(R.id.custom_benefit_rate, Color.parseColor("#5d6079"));
                                    holder.setTextColor2(R.id.custom_benefit_rate_tail, Color.parseColor("#5d6079"));
                                }
                                holder.setTextColor2(R.id.custom_layout, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_valuename, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_lowest, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_value, Color.parseColor("#5d6079"));
                                holder.setTextColor2(R.id.product_valuetype, Color.parseColor("#5d6079"));
                                holder.setTextColor2(R.id.product_lowest_number, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_lowest_value, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_time, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_surplus, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_bright, Color.parseColor("#7e95d0"));
                                holder.setText2(R.id.product_list_name, item.getProduct_list_name());
                            } else {
                                // Same coloring as the status "2" branch; a change to one of them
                                // has to be copied to the other to keep the two statuses looking
                                // alike.
                                holder.setTextColor2(R.id.product_list_name, Color.parseColor("#5d6079"));
                                if ("0".equals(is_up)) {
                                    holder.setTextColor2(R.id.custom_benefit_rate, Color.parseColor("#5d6079"));
                                    holder.setTextColor2(R.id.custom_benefit_rate_tail, Color.parseColor("#5d6079"));
                                } else if ("1".equals(is_up)) {
                                    holder.setTextColor2(R.id.custom_benefit_rate, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.custom_benefit_rate_tail, Color.parseColor("#ee6666"));
                                } else if ("2".equals(is_up)) {
                                    holder.setTextColor2(R.id.custom_benefit_rate, Color.parseColor("#59b07e"));
                                    holder.setTextColor2(R.id.custom_benefit_rate_tail, Color.parseColor("#59b07e"));
                                } else {
                                    holder.setTextColor2(R.id.custom_benefit_rate, Color.parseColor("#5d6079"));
                                    holder.setTextColor2(R.id.custom_benefit_rate_tail, Color.parseColor("#5d6079"));
                                }
                                holder.setTextColor2(R.id.custom_layout, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_valuename, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_lowest, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_value, Color.parseColor("#5d6079"));
                                holder.setTextColor2(R.id.product_valuetype, Color.parseColor("#5d6079"));
                                holder.setTextColor2(R.id.product_lowest_number, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_lowest_value, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_time, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_surplus, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_bright, Color.parseColor("#7e95d0"));
                                holder.setText2(R.id.product_list_name, item.getProduct_list_name());
                            }
                            break;

                        // Insurance rows parse sec_one without the empty-string check used above.
                        // An empty sec_one goes straight to the catch and is only logged, and the
                        // rate cells then receive empty strings.
                        case R.layout.list_product_insurance:
                            String first_one = "";
                            String first_one_first = "";
                            String second_one_first = "";

                            try {
                                JSONObject head = new JSONObject(item.getSec_one());
                                first_one = head.getString("is_up");
                                first_one_first = head.getString("first");
                                second_one_first = head.getString("second");
                            } catch (Exception e) {
                                LogUtil.debug("productlist", "第二行第一列头部解析错误！！！！！！");
                            }

                            // sec_three is parsed only so that a malformed value gets logged; none
                            // of its values are used for this layout.
                            try {
                                new JSONObject(item.getSec_three());
                            } catch (Exception e) {
                                LogUtil.debug("productlist", "第二行第二列头部解析错误！！！！！！");
                            }

                            // Status "3" sets colors, texts, the bottom strip and the tags all in
                            // this branch. Its tags all use tab_shape_gray instead of the split
                            // into first tag and later tags used elsewhere.
                            if (item.getProduct_status().equalsIgnoreCase("3")) {
                                holder.setTextColor2(R.id.insurance_benefit_rate, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.insurance_benefit_rate_tail, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.insurance_benefit, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.insurance_name, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.insurance_lowest, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.product_bright, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.product_time, Color.parseColor("#c4c4cb"));
                                holder.setTextColor2(R.id.product_surplus, Color.parseColor("#c4c4cb"));

                                holder.setText2(R.id.insurance_benefit_rate, first_one_first);
                                holder.setText2(R.id.insurance_benefit_rate_tail, second_one_first);
                                holder.setText2(R.id.insurance_benefit, item.getSec_two());
                                holder.setText2(R.id.insurance_name, item.getProduct_list_name());
                                holder.setText2(R.id.insurance_lowest, item.getSec_four());
                                holder.setText2(R.id.product_bright, item.getTree_two());

                                if (!"".equals(item.getFour_one()) && !"".equals(item.getFour_two())) {
                                    holder.setVisible(R.id.product_bottom_line, true);
                                    holder.setVisible(R.id.product_bottom, true);
                                    holder.setVisible(R.id.product_time, true);
                                    holder.setVisible(R.id.product_time_icon, true);
                                    holder.setVisible(R.id.product_surplus, true);
                                    holder.setText2(R.id.product_time, item.getFour_one());
                                    holder.setText2(R.id.product_surplus, item.getFour_two());
                                } else if (!"".equals(item.getFour_one())) {
                                    holder.setVisible(R.id.product_bottom_line, true);
                                    holder.setVisible(R.id.product_bottom, true);
                                    holder.setVisible(R.id.product_time, true);
                                    holder.setVisible(R.id.product_time_icon, true);
                                    holder.setVisible(R.id.product_surplus, false);
                                    holder.setText2(R.id.product_time, item.getFour_one());
                                } else if (!"".equals(item.getFour_two())) {
                                    holder.setVisible(R.id.product_bottom_line, true);
                                    holder.setVisible(R.id.product_bottom, true);
                                    holder.setVisible(R.id.product_time, false);
                                    holder.setVisible(R.id.product_time_icon, false);
                                    holder.setVisible(R.id.product_surplus, true);
                                    holder.setText2(R.id.product_surplus, item.getFour_two());
                                } else {
                                    holder.setVisible(R.id.product_bottom_line, false);
                                    holder.setVisible(R.id.product_bottom, false);
                                }

                                if (!"".equals(item.getTree_one())) {
                                    try {
                                        JSONArray array = new JSONArray(item.getTree_one());
                                        int len = array.length();
                                        if (len > 0 || !"".equals(item.getTree_two())) {
                                            holder.setVisible(R.id.product_label, true);
                                        } else {
                                            holder.setVisible(R.id.product_label, false);
                                        }

                                        if (len > 0) {
                                            holder.setVisible(R.id.product_tab, true);
                                        } else {
                                            holder.setVisible(R.id.product_tab, false);
                                        }
                                        holder.clearChildViewsIf(R.id.product_tab, true);
                                        for (int i = 0; i < len; i++) {
                                            View mView = inflater.inflate(R.layout.productdlist_tabsign, null, false);

                                            ((TextView) mView.findViewById(R.id.product_tabbutton)).setText(array.getString(i));
                                            ((TextView) mView.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_gray);
                                            holder.addView2(R.id.product_tab, mView);
                                        }
                                    } catch (Exception e) {

                                    }
                                } else {
                                    holder.setVisible(R.id.product_tab, false);
                                }
                            } else if (item.getProduct_status().equalsIgnoreCase("2")) {
                                // For status "2" the rate color follows is_up as in the
                                // new-product layout. The bottom strip and tags below repeat the
                                // status "3" branch, apart from the tag backgrounds.
                                if ("0".equals(first_one)) {
                                    holder.setTextColor2(R.id.insurance_benefit_rate, Color.parseColor("#5d6079"));
                                    holder.setTextColor2(R.id.insurance_benefit_rate_tail, Color.parseColor("#5d6079"));
                                } else if ("1".equals(first_one)) {
                                    holder.setTextColor2(R.id.insurance_benefit_rate, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.insurance_benefit_rate_tail, Color.parseColor("#ee6666"));
                                } else if ("2".equals(first_one)) {
                                    holder.setTextColor2(R.id.insurance_benefit_rate, Color.parseColor("#59b07e"));
                                    holder.setTextColor2(R.id.insurance_benefit_rate_tail, Color.parseColor("#59b07e"));
                                } else {
                                    holder.setTextColor2(R.id.insurance_benefit_rate, Color.parseColor("#5d6079"));
                                    holder.setTextColor2(R.id.insurance_benefit_rate_tail, Color.parseColor("#5d6079"));
                                }

                                holder.setTextColor2(R.id.insurance_benefit, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.insurance_lowest, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.insurance_name, Color.parseColor("#5d6079"));
                                holder.setTextColor2(R.id.product_time, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_surplus, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_bright, Color.parseColor("#7e95d0"));

                                if (!"".equals(item.getFour_one()) && !"".equals(item.getFour_two())) {
                                    holder.setVisible(R.id.product_bottom_line, true);
                                    holder.setVisible(R.id.product_bottom, true);
                                    holder.setVisible(R.id.product_time, true);
                                    holder.setVisible(R.id.product_time_icon, true);
                                    holder.setVisible(R.id.product_surplus, true);
                                    holder.setText2(R.id.product_time, item.getFour_one());
                                    holder.setText2(R.id.product_surplus, item.getFour_two());
                                } else if (!"".equals(item.getFour_one())) {
                                    holder.setVisible(R.id.product_bottom_line, true);
                                    holder.setVisible(R.id.product_bottom, true);
                                    holder.setVisible(R.id.product_time, true);
                                    holder.setVisible(R.id.product_time_icon, true);
                                    holder.setVisible(R.id.product_surplus, false);
                                    holder.setText2(R.id.product_time, item.getFour_one());
                                } else if (!"".equals(item.getFour_two())) {
                                    holder.setVisible(R.id.product_bottom_line, true);
                                    holder.setVisible(R.id.product_bottom, true);
                                    holder.setVisible(R.id.product_time, false);
                                    holder.setVisible(R.id.product_time_icon, false);
                                    holder.setVisible(R.id.product_surplus, true);
                                    holder.setText2(R.id.product_surplus, item.getFour_two());
                                } else {
                                    holder.setVisible(R.id.product_bottom_line, false);
                                    holder.setVisible(R.id.product_bottom, false);
                                }

                                holder.setText2(R.id.insurance_benefit, item.getSec_two());
                                holder.setText2(R.id.insurance_lowest, item.getSec_four());
                                holder.setText2(R.id.product_bright, item.getTree_two());
                                holder.setText2(R.id.insurance_benefit_rate, first_one_first);
                                holder.setText2(R.id.insurance_benefit_rate_tail, second_one_first);

                                holder.setText2(R.id.insurance_name, item.getProduct_list_name());

                                if (!"".equals(item.getTree_one())) {
                                    try {
                                        JSONArray array = new JSONArray(item.getTree_one());
                                        int len = array.length();
                                        if (len > 0 || !"".equals(item.getTree_two())) {
                                            holder.setVisible(R.id.product_label, true);
                                        } else {
                                            holder.setVisible(R.id.product_label, false);
                                        }

                                        if (len > 0) {
                                            holder.setVisible(R.id.product_tab, true);
                                        } else {
                                            holder.setVisible(R.id.product_tab, false);
                                        }
                                        holder.clearChildViewsIf(R.id.product_tab, true);
                                        for (int i = 0; i < len; i++) {
                                            View mView = inflater.inflate(R.layout.productdlist_tabsign, null, false);

                                            ((TextView) mView.findViewById(R.id.product_tabbutton)).setText(array.getString(i));
                                            if (i >= 1) {
                                                ((TextView) mView.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
                                            } else {
                                                ((TextView) mView.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
                                            }
                                            holder.addView2(R.id.product_tab, mView);
                                        }
                                    } catch (Exception e) {

                                    }
                                } else {
                                    holder.setVisible(R.id.product_tab, false);
                                }
                            } else {
                                // Performs the same steps as the status "2" branch.
                                if ("0".equals(first_one)) {
                                    holder.setTextColor2(R.id.insurance_benefit_rate, Color.parseColor("#5d6079"));
                                    holder.setTextColor2(R.id.insurance_benefit_rate_tail, Color.parseColor("#5d6079"));
                                } else if ("1".equals(first_one)) {
                                    holder.setTextColor2(R.id.insurance_benefit_rate, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.insurance_benefit_rate_tail, Color.parseColor("#ee6666"));
                                } else if ("2".equals(first_one)) {
                                    holder.setTextColor2(R.id.insurance_benefit_rate, Color.parseColor("#59b07e"));
                                    holder.setTextColor2(R.id.insurance_benefit_rate_tail, Color.parseColor("#59b07e"));
                                } else {
                                    holder.setTextColor2(R.id.insurance_benefit_rate, Color.parseColor("#5d6079"));
                                    holder.setTextColor2(R.id.insurance_benefit_rate_tail, Color.parseColor("#5d6079"));
                                }

                                holder.setTextColor2(R.id.insurance_benefit, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.insurance_lowest, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.insurance_name, Color.parseColor("#5d6079"));
                                holder.setTextColor2(R.id.product_time, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_surplus, Color.parseColor("#a7a9bd"));
                                holder.setTextColor2(R.id.product_bright, Color.parseColor("#7e95d0"));

                                if (!"".equals(item.getFour_one()) && !"".equals(item.getFour_two())) {
                                    holder.setVisible(R.id.product_bottom_line, true);
                                    holder.setVisible(R.id.product_bottom, true);
                                    holder.setVisible(R.id.product_time, true);
                                    holder.setVisible(R.id.product_time_icon, true);
                                    holder.setVisible(R.id.product_surplus, true);
                                    holder.setText2(R.id.product_time, item.getFour_one());
                                    holder.setText2(R.id.product_surplus, item.getFour_two());
                                } else if (!"".equals(item.getFour_one())) {
                                    holder.setVisible(R.id.product_bottom_line, true);
                                    holder.setVisible(R.id.product_bottom, true);
                                    holder.setVisible(R.id.product_time, true);
                                    holder.setVisible(R.id.product_time_icon, true);
                                    holder.setVisible(R.id.product_surplus, false);
                                    holder.setText2(R.id.product_time, item.getFour_one());
                                } else if (!"".equals(item.getFour_two())) {
                                    holder.setVisible(R.id.product_bottom_line, true);
                                    holder.setVisible(R.id.product_bottom, true);
                                    holder.setVisible(R.id.product_time, false);
                                    holder.setVisible(R.id.product_time_icon, false);
                                    holder.setVisible(R.id.product_surplus, true);
                                    holder.setText2(R.id.product_surplus, item.getFour_two());
                                } else {
                                    holder.setVisible(R.id.product_bottom_line, false);
                                    holder.setVisible(R.id.product_bottom, false);
                                }

                                holder.setText2(R.id.insurance_benefit, item.getSec_two());
                                holder.setText2(R.id.insurance_lowest, item.getSec_four());
                                holder.setText2(R.id.product_bright, item.getTree_two());
                                holder.setText2(R.id.insurance_benefit_rate, first_one_first);
                                holder.setText2(R.id.insurance_benefit_rate_tail, second_one_first);

                                holder.setText2(R.id.insurance_name, item.getProduct_list_name());

                                if (!"".equals(item.getTree_one())) {
                                    try {
                                        JSONArray array = new JSONArray(item.getTree_one());
                                        int len = array.length();
                                        if (len > 0 || !"".equals(item.getTree_two())) {
                                            holder.setVisible(R.id.product_label, true);
                                        } else {
                                            holder.setVisible(R.id.product_label, false);
                                        }

                                        if (len > 0) {
                                            holder.setVisible(R.id.product_tab, true);
                                        } else {
                                            holder.setVisible(R.id.product_tab, false);
                                        }
                                        holder.clearChildViewsIf(R.id.product_tab, true);
                                        for (int i = 0; i < len; i++) {
                                            View mView = inflater.inflate(R.layout.productdlist_tabsign, null, false);

                                            ((TextView) mView.findViewById(R.id.product_tabbutton)).setText(array.getString(i));
                                            if (i >= 1) {
                                                ((TextView) mView.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
                                            } else {
                                                ((TextView) mView.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
                                            }
                                            holder.addView2(R.id.product_tab, mView);
                                        }
                                    } catch (Exception e) {

                                    }
                                } else {
                                    holder.setVisible(R.id.product_tab, false);
                                }
                            }

                            break;
                        // Security rows read the strings first, second and three from sec_three
                        // into the three price cells. A parse failure leaves all three empty.
                        case R.layout.list_product_security:
                            String security_one_first = "";
                            String security_two_first = "";
                            String security_three_first = "";

                            try {
                                JSONObject main = new JSONObject(item.getSec_three());
                                security_one_first = main.getString("first");
                                security_two_first = main.getString("second");
                                security_three_first = main.getString("three");
                            } catch (Exception e) {
                                LogUtil.debug("productlist", "第二行第二列头部解析错误！！！！！！");
                            }
                            // The banner is the screen width minus 40 pixels wide, which covers
                            // its 20-pixel left and right margins, and width / 2.367 high. A
                            // 1080-pixel screen gives width 1040 and height (int) 439.37 = 439.
                            int screenWidth = ScreenUtils.getScreenWidth(ProductSecurityFragment.this.getActivity()) - 40;
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,
                                    (int) (screenWidth / 2.367));
                            params.setMargins(20, 20, 20, 0);
                            // The layout params are set on every bind, so a recycled banner also
                            // gets the current screen size.
                            holder.findView(R.id.security_icon).setLayoutParams(params);

                            holder.setImageUrl(R.id.security_icon, item.getBackground_image());
                            holder.setText2(R.id.product_name, item.getSec_two());
                            holder.setText2(R.id.product_price, security_one_first);
                            holder.setText2(R.id.product_pricenumber, security_two_first);
                            holder.setText2(R.id.product_pricesign, security_three_first);

                            holder.setText2(R.id.product_bright, item.getTree_two());

                            // This layout tests emptiness with StringUtils.isEmpty instead of
                            // comparing with "", and it never changes product_label.
                            if (!StringUtils.isEmpty(item.getTree_one())) {
                                try {
                                    JSONArray array = new JSONArray(item.getTree_one());
                                    int len = array.length();

                                    if (len > 0) {
                                        holder.setVisible(R.id.product_tab, true);
                                    } else {
                                        holder.setVisible(R.id.product_tab, false);
                                    }
                                    holder.clearChildViewsIf(R.id.product_tab, true);
                                    for (int i = 0; i < len; i++) {
                                        View mView = inflater.inflate(R.layout.productdlist_tabsign, null, false);
                                        TextView tab = ((TextView) mView.findViewById(R.id.product_tabbutton));
                                        tab.setText(array.getString(i));
                                        if (i >= 1) {
                                            ((TextView) mView.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
                                        } else {
                                            ((TextView) mView.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
                                        }
                                        holder.addView2(R.id.product_tab, mView);
                                    }
                                } catch (Exception e) {

                                }
                            } else {
                                holder.setVisible(R.id.product_tab, false);
                            }
                            break;

                        // Title rows show the name and pick icon and image drawables for type "1"
                        // or "2"; any other type sets no drawable.
                        case R.layout.list_product_title:
                            holder.setText2(R.id.title_name, item.getProduct_list_name());
                            if ("1".equals(item.getType())) {
                                holder.setBackgroundResource2(R.id.title_icon, R.drawable.title_two);
                                holder.setBackgroundResource2(R.id.title_image, R.drawable.image_two);
                            } else if ("2".equals(item.getType())) {
                                holder.setBackgroundResource2(R.id.title_icon, R.drawable.title_one);
                                holder.setBackgroundResource2(R.id.title_image, R.drawable.image_one);
                            }
                            break;
                        // The style "5" row added by loadProducts carries no fields; its layout is
                        // shown as it is.
                        case R.layout.list_product_unfinish:
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // The inflater field comes from the activity's system service, while the parameter
            // with the same name inflates the root below; convert later uses the field.
            this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot false, the container only supplies layout params, and the caller
            // attaches the returned view itself.
            rootView = inflater.inflate(R.layout.productsecurityfragment, container, false);

            listView = (XListView) rootView.findViewById(R.id.pull_list);
            emptyView = (RelativeLayout) rootView.findViewById(R.id.listview_noimage);
            goSearchLayout = (LinearLayout) rootView.findViewById(R.id.go_search);
            goSearchLayout.setOnClickListener(this);
            emptyView.setOnClickListener(this);

            // Must run before setAdapter, because productAdapter stays null until this call.
            initListAdapter();

            // Load-more stays off until the first result message decides whether more pages exist.
            listView.setPullLoadEnable(false);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setAdapter(productAdapter);
            listView.setOnItemClickListener(new ProductItemClickListener());

            listView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    loadProducts(2001);
                }

                @Override
                public void onLoadMore() {
                    loadProducts(2002);
                }
            });

            // Starts the first page; its result comes back through onMessage.
            loadProducts(2000);

        }

        // A cached rootView may still belong to the container of an earlier view. Android lets a
        // view have only one parent, so the view is detached here before being returned and
        // attached again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onMessage(Message msg) {
        // Every message first ends both pull indicators, so success and failure alike stop them.
        listView.stopRefresh();
        listView.stopLoadMore();
        // 3000 appends a page while more pages remain, so load-more stays on.
        if (msg.what == 3000) {
            LogUtil.debug("productSecurityFragment", "走到MSG_REFRESH_LIST");
            // msg.obj is the model list posted by loadProducts; the cast is unchecked.
            List<ProductListNewModel> list = (List<ProductListNewModel>) msg.obj;
            productAdapter.addAll(list);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
        } else if (msg.what == 3001) {
            LogUtil.debug("productSecurityFragment", "走到MSG_NO_MORE_DATA");
            List<ProductListNewModel> list = (List<ProductListNewModel>) msg.obj;
            // 3001 appends the last page and turns load-more off.
            productAdapter.addAll(list);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);
        } else if (msg.what == 3002) {
            LogUtil.debug("productSecurityFragment", "走到MSG_NETWORK_ERROR");
            // When 3002 arrives with rows already on screen, they stay and both pulls remain on so
            // the user can retry. With no rows, the empty view is attached, and tapping it
            // reloads.
            if (items.size() > 0) {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setPullRefreshEnable(true);
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullRefreshEnable(true);
                listView.setPullLoadEnable(true);
                listView.setEmptyView(emptyView);
            }
        } else if (msg.what == 3003) {
            LogUtil.debug("productSecurityFragment", "走到MSG_NO_MORE_DATAINIT");
            // 3003 and 3004 replace the list with the first page. 3003 is used when every row fit,
            // so load-more goes off; 3004 is used when more rows remain.
            items.clear();
            List<ProductListNewModel> list = (List<ProductListNewModel>) msg.obj;
            items.addAll(list);
            productAdapter.replaceAll(items);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);
        } else if (msg.what == 3004) {
            LogUtil.debug("productSecurityFragment", "走到MSG_REFRESH_LISTINIT");
            items.clear();
            List<ProductListNewModel> list = (List<ProductListNewModel>) msg.obj;
            items.addAll(list);
            productAdapter.replaceAll(items);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
        }


        // The progress dialog is hidden for every message code, failures included.
        hideProgressDialog();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * go_search opens the product search. A tap on the empty view restarts a first load, which
     * shows the progress dialog again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_search:
                startActivity(new Intent(getActivity(), SearchProductActivity.class));
                break;

            case R.id.listview_noimage:
                loadProducts(2000);
                break;
            default:
                break;
        }
    }

    /**
     * On a click, each non-null row first records a click with displayCategory and its product id;
     * the style then decides where to navigate.
     */
    private class ProductItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The row is read from the adapter attached to the parent view, not from items by
                // index.
                ProductListNewModel listModel = (ProductListNewModel) parent.getAdapter().getItem(position);
                if (listModel != null) {
                    ProductClickStats.recordProductClick(getActivity(), displayCategory, listModel.getProduct_id());
                    switch (listModel.getStyle()) {
                        // Styles "1" and "2" both open ProductDetailNewActivity with the product
                        // id under the key "id".
                        case "1":
                            Intent intent = new Intent(getActivity(), ProductDetailNewActivity.class);
                            intent.putExtra("id", listModel.getProduct_id());
                            startActivity(intent);
                            break;

                        case "2":
                            Intent intent1 = new Intent(getActivity(), ProductDetailNewActivity.class);
                            intent1.putExtra("id", listModel.getProduct_id());
                            startActivity(intent1);
                            break;

                        case "3":
                            // Style "3" opens ProductDetailWebActivity with detail_url under the
                            // key productweburl.
                            Intent intent2 = new Intent(getActivity(), ProductDetailWebActivity.class);
                            intent2.putExtra("productweburl", listModel.getDetail_url());
                            startActivity(intent2);
                            break;

                        case "5":
                            // Style "5", the extra row appended by loadProducts, opens
                            // RegistProtocalActivity with isNeedUpload set to 1002.
                            Intent intent3 = new Intent(getActivity(), RegistProtocalActivity.class);
                            intent3.putExtra("isNeedUpload", 1002);
                            startActivity(intent3);
                            break;

                        // Title rows (style "4") and any style not listed do nothing after the
                        // stats call.
                        case "4":
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception, for example a null style in the string switch, is printed and the
                // click is ignored.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsFacade.setChannel(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsFacade.setUserId(pageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
