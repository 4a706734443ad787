/*
 * Shows a paged, pull-to-refresh list of products for one display category and sub-category,
 * fetched with a JSON-RPC request, and opens a detail screen when a row is tapped. loadProducts
 * builds each request from the shared page counters and turns the response into a numeric message
 * code. onMessage applies that code: it replaces or appends rows, switches the load-more footer on
 * or off, shows an empty layout, or shows a registration prompt. The adapter built in
 * initListAdapter picks one of four row layouts from each product's style string and fills it from
 * JSON-encoded text fields. The fields page, loadedCount and totalCount are shared between
 * building requests and handling results, so a load more only makes sense after a first load or
 * refresh has reset them.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.model.ProductListWmModel;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.stats.ProductClickStats;
import com.elravo.ifa.app.standard.ui.account.IdCardConfirmActivity;
import com.elravo.ifa.app.standard.ui.invest.CashPurseDetailsActivity;
import com.elravo.ifa.app.standard.ui.professional.ProfessionalSelfActivity;
import com.elravo.ifa.app.standard.ui.view.XListView;
import com.elravo.king.framework.adapter.MultiItemTypeSupport;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that owns the product list screen; it also receives taps on the empty layout and on the
 * register button through onClick.
 */
public class ProductListWmFragment extends BaseFragment implements View.OnClickListener{
    private XListView listView;
    /**
     * Inflated once and then kept across onCreateView calls, so the list, the adapter and the rows
     * already loaded survive while this fragment instance lives.
     */
    private View rootView;
    /**
     * Taken from the activity's system service; the adapter uses it to inflate one tag view for
     * each entry in a product's tag array.
     */
    private LayoutInflater layoutInflater;
    /**
     * Shown when a load fails or returns nothing while no rows are present; tapping it runs a
     * first load again.
     */
    private RelativeLayout emptyLayout;
    /**
     * Prompt shown in place of the list when the server filters products and the user's
     * self-accreditation value is "0"; onMessage hides it again on every other code.
     */
    private RelativeLayout registerLayout;
    private TextView registerButton;
    /**
     * Backing list handed to the adapter; onMessage clears and refills it after a first load or
     * refresh, and checks its size to choose the error display.
     */
    private ArrayList<ProductListWmModel> products = new ArrayList<>(1);
    /**
     * Zero-based page index; the request offset is page times pageSize.
     */
    private int page = 0;                    //起始页码
    private int pageSize = 10;               //每页条数
    /**
     * Total item count from the response's pager; it is compared with loadedCount to decide
     * whether more pages remain.
     */
    int totalCount = 0;
    /**
     * Reset to 0 by types 2000 and 2001 and increased by the size of each page received.
     */
    int loadedCount = 0;                     //当前已加载的数量
    /**
     * Holds the last isFilterProduct value read from a pager; "1", together with the user's
     * self-accreditation value "0", blocks the list.
     */
    String filterFlag = "";   //是否过滤产品
    private SimpleListAdapter<ProductListWmModel> adapter;
    private MultiItemTypeSupport<ProductListWmModel> itemTypeSupport;
    /**
     * Passed to AnalyticsFacade in onResume and again in onPause.
     */
    private final String categoryName = "产品列表类固收"; // 统计用的页面名称

    /**
     * Sent as displayCategory in every request, added to the first click-tracking event, and
     * mapped to a tracking action name on item click.
     */
    private String displayCategory="";
    /**
     * Sent as displayCategorySec in every request and added to the second click-tracking event.
     */
    private String displaySubCategory="";
    /**
     * Category and action used only by the first tracking call on item click.
     */
    private String trackCategory="";
    private String trackAction="";


    /**
     * No-argument constructor; it leaves the four category and tracking strings empty, so requests
     * made after it carry empty category parameters.
     */
    public ProductListWmFragment() {

    }

    /**
     * The four values are kept only in fields, not in an arguments Bundle, which is what the
     * suppressed lint check for fragment constructors is about.
     */
    @SuppressLint("ValidFragment")
    public ProductListWmFragment(String displayCategory,String displaySubCategory,String trackCategory,String trackAction) {

        this.displayCategory=displayCategory;
        this.displaySubCategory=displaySubCategory;
        this.trackCategory=trackCategory;
        this.trackAction=trackAction;
    }


    /**
     * 加载产品
     */
    private void loadProducts(int type) {
        // Each call resets or advances the paging fields, sends one request and maps the outcome
        // to a message code for onMessage. A load more that fails steps page back, so the next
        // attempt asks for the same page.
        LogUtil.debug("TAG", UserSession.LOG_TAG);
        //type：2002加载更多，2001刷新，2000代表第一次刷新
        if (type == 2000) {
            // First load: the progress dialog shown here is hidden at the end of onMessage, which
            // runs for every outcome code posted below.
            page = 0;
            loadedCount = 0;
            showProgressDialog();

        } else if (type == 2001) {
            // Pull refresh resets the same counters but shows no dialog; the list's own refresh
            // indicator is stopped in onMessage.
            page = 0;
            loadedCount = 0;
        } else if (type == 2002) {
            // Load more moves to the next page and keeps loadedCount, so the running total covers
            // every page shown so far.
            page++;
        }
        Map<String, String> params = new HashMap<>(4);
        // The offset comes from the page index: page 2 with pageSize 10 sends start 20 and limit
        // 10.
        params.put("start", "" + page * pageSize);
        params.put("limit", "" + pageSize);
        params.put("displayCategory", displayCategory);
        params.put("displayCategorySec",displaySubCategory);
        // Request id "1" and the method name are combined with these four parameters into one
        // JSON-RPC request string.
        String content = JsonRpc.buildRequest("1", "product.sub_product_list", params);

        // The anonymous callback reads type from the enclosing call, so each result is handled
        // with the mode its request was started in.
        execute(new MapRequestTask(content, false) {
            @Override
            protected void onResult(Map<?, ?> resultMap) {
                String items = "";
                try {
                    // A missing key or an unparsable count lands in the catch below, so a
                    // malformed body takes the same path as a network error.
                    JSONObject obj = new JSONObject(resultMap.get("result").toString());
                    JSONObject pagera = obj.getJSONObject("pager");
                    // items stays as JSON text here and is turned into models later by
                    // JsonUtils.fromJsonList.
                    items = obj.getString("items");
                    // count goes through toString before parseInt, so the value parses the same
                    // way whether the pager holds it as a JSON number or as a string.
                    totalCount = Integer.parseInt(pagera.get("count").toString());
                    // Read on every successful parse, replacing the value left by the previous
                    // page.
                    filterFlag=pagera.getString("isFilterProduct");
                } catch (Exception e) {

                    // Undoes the page++ made for a load more, so the failed page is requested
                    // again next time.
                    if (type == 2002) page--;
                    sendEmptyMessage(3002);
                    return;
                }
                // The gate reads the current user's account status; when it matches, no rows
                // change and onMessage shows the register prompt instead of the list.
                if("1".equals(filterFlag)&&"0".equals(UserSession.userInfo.getAccountStatusModel().getAccreditInverstorSelf())){
                    sendEmptyMessage(3005);
                }else{
                    // A null list from parsing is treated like an error in the else branch below.
                    List<ProductListWmModel> products_list = JsonUtils.fromJsonList(items, ProductListWmModel.class);
                    if (products_list != null) {
                        // Worked example with totalCount 25 and pageSize 10. The first load adds
                        // 10 (10 < 25, code 3004). The next load more adds 10 (20 < 25, code
                        // 3000). The one after adds 5 (25 >= 25, code 3001), which turns load more
                        // off.
                        loadedCount += products_list.size();
                        if (loadedCount >= totalCount) {
                            // The total is reached: a first load or refresh replaces the rows with
                            // load more off (3003), while a load more appends them and turns load
                            // more off (3001).
                            if (type == 2000 || type == 2001) {
                                if (products_list.size() > 0) {
                                    postMessage(3003, products_list);
                                } else {
                                    // A first page that is already complete but holds no items
                                    // clears the list and is then treated like an error, so the
                                    // empty layout can appear.
                                    postMessage(3003, products_list);
                                    sendEmptyMessage(3002);
                                }
                            } else {
                                postMessage(3001, products_list);
                            }
                        } else {
                            // More pages remain: a first load or refresh replaces the rows with
                            // load more enabled (3004), while a load more appends them (3000).
                            if (type == 2000 || type == 2001) {
                                postMessage(3004, products_list);
                            } else {
                                postMessage(3000, products_list);
                            }
                        }

                    } else {
                        // Same recovery as a parse failure: step the page back for a load more and
                        // report code 3002.
                        if (type == 2002) page--;
                        sendEmptyMessage(3002);
                    }
                }


            }

            @Override
            protected void onError(Map<?, ?> resultMap) {
                // A network or server failure follows the same path: restore the page for a load
                // more and post the error code, and only then call the base handler.
                if (type == 2002) page--;
                sendEmptyMessage(3002);
                super.onError(resultMap);
            }
        });
    }

    /**
     * Stops the list's refresh header whenever it is asked, and always answers false.
     */
    @Override
    protected boolean isNetworkConnected() {
        // 去掉网络连接提示；
        listView.stopRefresh();
        return false;
    }

    /**
     * Builds the row-type rules and the adapter. onCreateView must call this before listView.setAdapter, or
     * the list gets a null adapter.
     */
    public void initListAdapter() {
        // Style values "1" to "4" each map to a row view type and a row layout.
        itemTypeSupport = new MultiItemTypeSupport<ProductListWmModel>() {
            @Override
            public int getTypeCount() {
                return 4;
            }

            @Override
            public int getItemViewType(int position, ProductListWmModel productM) {

                // The view type is the parsed style number, so rows with the same style are given
                // the same kind of view.
                return Integer.parseInt(productM.getStyle());
            }

            @Override
            public int getItemLayoutId(int position, ProductListWmModel productM) {
                switch (productM.getStyle()) {
                    case "1":
                        return R.layout.product_list_item;
                    case "2":
                        return R.layout.product_listimage_item;
                    case "3":
                        return R.layout.list_product_security;
                    case "4":
                        return R.layout.list_product_title;
                    default:
                        break;
                }

                return 0;
            }
        };

        // The adapter wraps the shared products list. convert switches on the holder's layout id,
        // so each branch fills only the views of one layout. The outer try prints the stack trace
        // of a bad row and keeps the exception from leaving the adapter.
        adapter = new SimpleListAdapter<ProductListWmModel>(getActivity(), products, itemTypeSupport) {
            @Override
            protected void convert(ViewHolder holder, ProductListWmModel item) {

                try {
                    switch (holder.layoutId) {
                        case R.layout.list_product_security:
                            // Sec_three is a JSON object with keys first, second and three. If it
                            // fails to parse, all three stay empty and the row shows blanks for
                            // them.
                            String first = "";
                            String second = "";
                            String three = "";
                            try {
                                JSONObject obj = new JSONObject(item.getSec_three());
                                first = obj.getString("first");
                                second = obj.getString("second");
                                three = obj.getString("three");
                            } catch (Exception e) {
                                LogUtil.debug("productlist", "第二行第二列头部解析错误！！！！！！");
                            }

                            holder.setImageUrl(R.id.security_icon, item.getBackground_image());
                            holder.setText2(R.id.product_name, item.getProduct_list_name());
                            holder.setText2(R.id.product_price, first);
                            holder.setText2(R.id.product_pricenumber, second);
                            holder.setText2(R.id.product_pricesign, three);
                            holder.setText2(R.id.product_bright, item.getTree_two());

                            // Tree_one holds a JSON array of tag strings; the tag row is shown
                            // only when the array has at least one entry.
                            if (!StringUtils.isEmpty(item.getTree_one())) {
                                try {
                                    JSONArray array = new JSONArray(item.getTree_one());
                                    int lent = array.length();
                                    if (lent > 0) {
                                        holder.setVisible(R.id.product_tab, true);
                                    } else {
                                        holder.setVisible(R.id.product_tab, false);
                                    }
                                    // Existing tag views are removed before new ones are added, so
                                    // binding the same row again does not stack a second set of
                                    // tags.
                                    holder.removeAllViews2(R.id.product_tab);
                                    for (int i = 0; i < lent; i++) {
                                        View view1 = layoutInflater.inflate(R.layout.productdlist_tabsign, null, false);
                                        ((TextView) view1.findViewById(R.id.product_tabbutton)).setText(array.getString(i));
                                        // Example: tags ["A","B","C"] give A the tab_shape
                                        // background and give B and C tab_shape_red.
                                        if (i >= 1) {
                                            ((TextView) view1.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
                                        } else {
                                            ((TextView) view1.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
                                        }
                                        holder.addView2(R.id.product_tab, view1);
                                    }

                                } catch (Exception e) {
                                }

                            } else {
                                holder.setVisible(R.id.product_tab, false);
                            }

                            break;
                        // Title rows show the name and pick the icon by type "1" or "2". Any other
                        // type leaves the icon as the layout or an earlier binding set it.
                        case R.layout.list_product_title:
                            holder.setText2(R.id.title_name, item.getProduct_list_name());
                            if ("1".equals(item.getType())) {
                                holder.setBackgroundResource2(R.id.title_icon, R.drawable.product_money);
                            } else if ("2".equals(item.getType())) {
                                holder.setBackgroundResource2(R.id.title_icon, R.drawable.product_float);
                            }
                            break;
                        // Image rows show Sec_four as the subtitle when it is not empty, otherwise
                        // Tree_two. Text colors and tags then depend on product status.
                        case R.layout.product_listimage_item:

                            holder.setText2(R.id.product_item_name, item.getProduct_list_name());
                            if (StringUtils.isNotEmpty(item.getSec_four())) {
                                holder.setText2(R.id.product_item_first, item.getSec_four());
                            } else {
                                holder.setText2(R.id.product_item_first, item.getTree_two());
                            }
                            holder.setImageUrl(R.id.left_image, item.getBackground_image());
                            // Status "3" draws the name and subtitle in the muted color and gives
                            // every tag tab_shape_gray, with no separate look for the first tag.
                            if (item.getProduct_status().equalsIgnoreCase("3")) {
                                holder.setTextColor2(R.id.product_item_name, Color.parseColor("#cccddc"));

                                holder.setTextColor2(R.id.product_item_first, Color.parseColor("#cccddc"));
                                if (!"".equals(item.getTree_one())) {
                                    try {
                                        JSONArray array = new JSONArray(item.getTree_one());
                                        int lent = array.length();
                                        if (lent > 0) {
                                            holder.setVisible(R.id.product_tab, true);
                                        } else {
                                            holder.setVisible(R.id.product_tab, false);
                                        }
                                        holder.removeAllViews2(R.id.product_tab);
                                        for (int i = 0; i < lent; i++) {
                                            View view1 = layoutInflater.inflate(R.layout.productdlist_tabsign, null, false);
                                            ((TextView) view1.findViewById(R.id.product_tabbutton)).setText(array.getString(i));
                                            ((TextView) view1.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_gray);
                                            holder.addView2(R.id.product_tab, view1);
                                        }

                                    } catch (Exception e) {
                                    }

                                } else {
                                    holder.setVisible(R.id.product_tab, false);
                                }


                            } else if (item.getProduct_status().equalsIgnoreCase("2")) {
                                holder.setTextColor2(R.id.product_item_name, Color.parseColor("#3f4254"));

                                holder.setTextColor2(R.id.product_item_first, Color.parseColor("#3f4254"));
                                if (!"".equals(item.getTree_one())) {
                                    try {
                                        JSONArray array = new JSONArray(item.getTree_one());
                                        int lent = array.length();
                                        if (lent > 0) {
                                            holder.setVisible(R.id.product_tab, true);
                                        } else {
                                            holder.setVisible(R.id.product_tab, false);
                                        }
                                        holder.removeAllViews2(R.id.product_tab);
                                        for (int i = 0; i < lent; i++) {
                                            View view1 = layoutInflater.inflate(R.layout.productdlist_tabsign, null, false);
                                            ((TextView) view1.findViewById(R.id.product_tabbutton)).setText(array.getString(i));
                                            if (i >= 1) {
                                                ((TextView) view1.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
                                            } else {
                                                ((TextView) view1.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
                                            }
                                            holder.addView2(R.id.product_tab, view1);
                                        }

                                    } catch (Exception e) {
                                    }

                                } else {
                                    holder.setVisible(R.id.product_tab, false);
                                }

                            } else {
                                holder.setTextColor2(R.id.product_item_name, Color.parseColor("#3f4254"));
                                holder.setTextColor2(R.id.product_item_first, Color.parseColor("#3f4254"));
                                if (!"".equals(item.getTree_one())) {
                                    try {
                                        JSONArray array = new JSONArray(item.getTree_one());
                                        int lent = array.length();
                                        if (lent > 0) {
                                            holder.setVisible(R.id.product_tab, true);
                                        } else {
                                            holder.setVisible(R.id.product_tab, false);
                                        }
                                        holder.removeAllViews2(R.id.product_tab);
                                        for (int i = 0; i < lent; i++) {
                                            View view1 = layoutInflater.inflate(R.layout.productdlist_tabsign, null, false);
                                            ((TextView) view1.findViewById(R.id.product_tabbutton)).setText(array.getString(i));
                                            if (i >= 1) {
                                                ((TextView) view1.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
                                            } else {
                                                ((TextView) view1.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
                                            }
                                            holder.addView2(R.id.product_tab, view1);
                                        }

                                    } catch (Exception e) {
                                    }

                                } else {
                                    holder.setVisible(R.id.product_tab, false);
                                }
                            }
                            break;
                        // Standard rows read Sec_one as a JSON object with is_up, first and
                        // second. first and second fill the number views, and is_up chooses their
                        // color further down.
                        case R.layout.product_list_item:
                            String numberright = "";
                            String numberdec = "";
                            String numberdesc = "";
                            // An empty Sec_one skips parsing and leaves all three values empty, so
                            // the number views show nothing and is_up falls to the default color
                            // branch.
                            if (!"".equals(item.getSec_one())) {
                                try {
                                    JSONObject obj = new JSONObject(item.getSec_one());
                                    numberright = obj.getString("is_up");
                                    numberdec = obj.getString("first");
                                    numberdesc = obj.getString("second");
                                } catch (Exception e) {
                                    LogUtil.debug("firstfragment", "左侧数据解析错误！！！！！！");
                                }
                            }

                            holder.setText2(R.id.product_number, numberdec);
                            holder.setText2(R.id.product_number_sign, numberdesc);
                            holder.setText2(R.id.product_number_desc, item.getSec_two());
                            holder.setText2(R.id.product_item_name, item.getProduct_list_name());
                            if (StringUtils.isNotEmpty(item.getSec_four())) {
                                holder.setText2(R.id.product_item_first, item.getSec_four());
                            } else {
                                holder.setText2(R.id.product_item_first, item.getTree_two());
                            }
                            // Status "3": all five text views take the muted color, the state
                            // marker is shown, the first-user sign is hidden and the tags are
                            // gray.
                            if (item.getProduct_status().equalsIgnoreCase("3")) {
                                holder.setTextColor2(R.id.product_number, Color.parseColor("#cccddc"));
                                holder.setTextColor2(R.id.product_number_sign, Color.parseColor("#cccddc"));
                                holder.setTextColor2(R.id.product_number_desc, Color.parseColor("#cccddc"));
                                holder.setTextColor2(R.id.product_item_name, Color.parseColor("#cccddc"));
                                holder.setTextColor2(R.id.product_item_first, Color.parseColor("#cccddc"));

                                holder.setVisible(R.id.state, true);
                                holder.setVisible(R.id.first_user_sign, false);

                                if (!"".equals(item.getTree_one())) {
                                    try {
                                        JSONArray array = new JSONArray(item.getTree_one());
                                        int lent = array.length();
                                        if (lent > 0) {
                                            holder.setVisible(R.id.product_tab, true);
                                        } else {
                                            holder.setVisible(R.id.product_tab, false);
                                        }
                                        holder.removeAllViews2(R.id.product_tab);
                                        for (int i = 0; i < lent; i++) {
                                            View view1 = layoutInflater.inflate(R.layout.productdlist_tabsign, null, false);
                                            ((TextView) view1.findViewById(R.id.product_tabbutton)).setText(array.getString(i));
                                            ((TextView) view1.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_gray);
                                            holder.addView2(R.id.product_tab, view1);
                                        }

                                    } catch (Exception e) {
                                    }

                                } else {
                                    holder.setVisible(R.id.product_tab, false);
                                }


                            } else if (item.getProduct_status().equalsIgnoreCase("2")) {
                                // Other statuses hide the state marker; the first-user sign
                                // appears only when ActiveFlag is "2".
                                holder.setVisible(R.id.state, false);
                                if (item.getActiveFlag().equals("2")) {
                                    holder.setVisible(R.id.first_user_sign, true);
                                } else {
                                    holder.setVisible(R.id.first_user_sign, false);
                                }
                                // Only is_up "2" selects the second color. "1", "3" and any other
                                // value, including an empty one, use the first color.
                                if ("1".equals(numberright)) {
                                    holder.setTextColor2(R.id.product_number, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.product_number_sign, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.product_number_desc, Color.parseColor("#ee6666"));
                                } else if ("2".equals(numberright)) {
                                    holder.setTextColor2(R.id.product_number, Color.parseColor("#59b07e"));
                                    holder.setTextColor2(R.id.product_number_sign, Color.parseColor("#59b07e"));
                                    holder.setTextColor2(R.id.product_number_desc, Color.parseColor("#59b07e"));
                                } else if ("3".equals(numberright)) {
                                    holder.setTextColor2(R.id.product_number, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.product_number_sign, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.product_number_desc, Color.parseColor("#ee6666"));
                                } else {
                                    holder.setTextColor2(R.id.product_number, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.product_number_sign, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.product_number_desc, Color.parseColor("#ee6666"));
                                }
                                // Name and subtitle keep the normal text color whatever is_up
                                // holds.
                                holder.setTextColor2(R.id.product_item_name, Color.parseColor("#3f4254"));
                                holder.setTextColor2(R.id.product_item_first, Color.parseColor("#3f4254"));
                                if (!"".equals(item.getTree_one())) {
                                    try {
                                        JSONArray array = new JSONArray(item.getTree_one());
                                        int lent = array.length();
                                        if (lent > 0) {
                                            holder.setVisible(R.id.product_tab, true);
                                        } else {
                                            holder.setVisible(R.id.product_tab, false);
                                        }
                                        holder.removeAllViews2(R.id.product_tab);
                                        for (int i = 0; i < lent; i++) {
                                            View view1 = layoutInflater.inflate(R.layout.productdlist_tabsign, null, false);
                                            ((TextView) view1.findViewById(R.id.product_tabbutton)).setText(array.getString(i));
                                            if (i >= 1) {
                                                ((TextView) view1.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
                                            } else {
                                                ((TextView) view1.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
                                            }
                                            holder.addView2(R.id.product_tab, view1);
                                        }

                                    } catch (Exception e) {
                                    }

                                } else {
                                    holder.setVisible(R.id.product_tab, false);
                                }


                            } else {
                                // The fallback status renders exactly as status "2" does.
                                holder.setVisible(R.id.state, false);

                                if (item.getActiveFlag().equals("2")) {
                                    holder.setVisible(R.id.first_user_sign, true);
                                } else {
                                    holder.setVisible(R.id.first_user_sign, false);
                                }
                                if ("1".equals(numberright)) {
                                    holder.setTextColor2(R.id.product_number, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.product_number_sign, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.product_number_desc, Color.parseColor("#ee6666"));
                                } else if ("2".equals(numberright)) {
                                    holder.setTextColor2(R.id.product_number, Color.parseColor("#59b07e"));
                                    holder.setTextColor2(R.id.product_number_sign, Color.parseColor("#59b07e"));
                                    holder.setTextColor2(R.id.product_number_desc, Color.parseColor("#59b07e"));
                                } else if ("3".equals(numberright)) {
                                    holder.setTextColor2(R.id.product_number, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.product_number_sign, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.product_number_desc, Color.parseColor("#ee6666"));
                                } else {
                                    holder.setTextColor2(R.id.product_number, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.product_number_sign, Color.parseColor("#ee6666"));
                                    holder.setTextColor2(R.id.product_number_desc, Color.parseColor("#ee6666"));
                                }
                                holder.setTextColor2(R.id.product_item_name, Color.parseColor("#3f4254"));
                                holder.setTextColor2(R.id.product_item_first, Color.parseColor("#3f4254"));
                                if (!"".equals(item.getTree_one())) {
                                    try {
                                        JSONArray array = new JSONArray(item.getTree_one());
                                        int lent = array.length();
                                        if (lent > 0) {
                                            holder.setVisible(R.id.product_tab, true);
                                        } else {
                                            holder.setVisible(R.id.product_tab, false);
                                        }
                                        holder.removeAllViews2(R.id.product_tab);
                                        for (int i = 0; i < lent; i++) {
                                            View view1 = layoutInflater.inflate(R.layout.productdlist_tabsign, null, false);
                                            ((TextView) view1.findViewById(R.id.product_tabbutton)).setText(array.getString(i));
                                            if (i >= 1) {
                                                ((TextView) view1.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape_red);
                                            } else {
                                                ((TextView) view1.findViewById(R.id.product_tabbutton)).setBackgroundResource(R.drawable.tab_shape);
                                            }
                                            holder.addView2(R.id.product_tab, view1);
                                        }

                                    } catch (Exception e) {
                                    }

                                } else {
                                    holder.setVisible(R.id.product_tab, false);
                                }


                            }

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

        // The view tree, the adapter and the first load are built only on the first call; later
        // calls return the cached rootView.
        if (rootView == null) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.productlistnewfragment, container, false);
            emptyLayout = (RelativeLayout) rootView.findViewById(R.id.listview_noimage);
            emptyLayout.setOnClickListener(this);
            registerLayout = (RelativeLayout) rootView.findViewById(R.id.user_needregiter);
            registerButton = (TextView) rootView.findViewById(R.id.go_register);
            registerButton.setOnClickListener(this);
            initListAdapter();
            listView = (XListView) rootView.findViewById(R.id.pull_list);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);//去掉拉到底部的阴影
            listView.setAdapter(adapter);
            // Load more starts off. onMessage turns it on after a result that leaves more pages,
            // or after an error.
            listView.setPullLoadEnable(false);
            listView.setOnItemClickListener(new ItemClickListener());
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

            // First load with the progress dialog. It runs only when the view is first built, so
            // coming back to the fragment keeps the rows already shown.
            loadProducts(2000);

        }
        // The cached view can still be attached to the container from an earlier call, and a view
        // can have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    /**
     * Handles a row tap: it sends two tracking events, records the click, then opens a detail
     * screen chosen by the row's style.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The product is read through the parent's adapter at the tapped position; a null
                // result does nothing.
                ProductListWmModel product = (ProductListWmModel) parent.getAdapter().getItem(position);
                if (product != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("prdCategory", displayCategory);
                    // The first tracking call uses the constructor's category and action, with the
                    // tap position as text and displayCategory in the extra map.
                    PiwikTracking.trackPurchase(trackCategory,trackAction,position+"",product.getProduct_list_name(),product.getProduct_id(),null,map);
                    ProductClickStats.recordProductClick(getActivity(),displayCategory, product.getProduct_id());
                    //stats button click
                    String action="";
                    // displayCategory "1" to "4" picks the name for the second tracking call. Any
                    // other value leaves action empty, and the call is still sent.
                    switch(displayCategory){
                        case "1":
                            action="publist";break;
                        case "2":
                            action="prilist";break;
                        case "3":
                            action="finanlist";break;
                        case "4":
                            action="insurlist";break;
                        default:
                            break;

                    }
                    Map<String,Object> mapSub=new HashMap<>();
                    mapSub.put("prdCategory", displaySubCategory);
                    PiwikTracking.trackPurchase(action,action,position+"",product.getProduct_list_name(),product.getProduct_id(),"",mapSub);

                    // Style "1" opens a native detail screen, and a separate screen when Belong is
                    // "7". Styles "2" and "3" open the web detail with Detail_url. Title rows,
                    // style "4", open nothing.
                    switch (product.getStyle()) {
                        case "1":
                            if ("7".equals(product.getBelong())) {
                                Intent intent = new Intent(getActivity(), CashPurseDetailsActivity.class);
                                // This screen receives the id under the key "productId", while the
                                // other native screen receives it under "id".
                                intent.putExtra("productId", product.getProduct_id());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), ProductDetailNewActivity.class);
                                intent.putExtra("id", product.getProduct_id());
                                startActivity(intent);
                            }

                            break;
                        case "2":
                            Intent intent = new Intent(getActivity(), ProductDetailWebActivity.class);
                            intent.putExtra("productweburl", product.getDetail_url());
                            startActivity(intent);
                            break;
                        case "3":
                            Intent intent1 = new Intent(getActivity(), ProductDetailWebActivity.class);
                            intent1.putExtra("productweburl", product.getDetail_url());
                            startActivity(intent1);
                            break;
                        case "4":

                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception during tracking or navigation is printed and the tap is dropped.
                e.printStackTrace();
            }
        }

    }


    @Override
    protected void onMessage(Message msg) {

        // Runs for every code posted by loadProducts. It first restores the list, hides the
        // register prompt and stops both pull indicators, so an earlier prompt or spinner does not
        // remain.
        listView.setVisibility(View.VISIBLE);
        registerLayout.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();

        if (msg.what == 3000) {
            LogUtil.debug("productSecurityFragment", "走到MSG_REFRESH_LIST");

            // Load more with pages left: append the page and keep both pull gestures on.
            adapter.addAll((List<ProductListWmModel>) msg.obj);

            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
        } else if (msg.what == 3001) {
            LogUtil.debug("productSecurityFragment", "走到MSG_NO_MORE_DATA");
            // Last page reached on a load more: append it and turn load more off.
            adapter.addAll((List<ProductListWmModel>) msg.obj);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);
        } else if (msg.what == 3002) {
            LogUtil.debug("productSecurityFragment", "走到MSG_NETWORK_ERROR");
            // An error while rows are present keeps the rows and re-enables both gestures, so the
            // user can retry by pulling.
            if (products.size() > 0) {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setPullRefreshEnable(true);
                listView.setPullLoadEnable(true);
            } else {
                // An error with no rows shows the empty layout as the list's empty view; tapping
                // it calls loadProducts(2000).
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setPullRefreshEnable(true);
                listView.setPullLoadEnable(true);
                listView.setEmptyView(emptyLayout);
            }
        } else if (msg.what == 3003) {
            LogUtil.debug("productSecurityFragment", "走到MSG_NO_MORE_DATAINIT");
            // First load or refresh that reached the total: the shared list is replaced and load
            // more is turned off.
            products.clear();
            products.addAll((List<ProductListWmModel>) msg.obj);
            adapter.replaceAll(products);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);
        } else if (msg.what == 3004) {
            LogUtil.debug("productSecurityFragment", "走到MSG_REFRESH_LISTINIT");
            // First load or refresh with more pages left: rows are replaced and load more stays
            // on.
            products.clear();
            products.addAll((List<ProductListWmModel>) msg.obj);
            adapter.replaceAll(products);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
        } else if (msg.what == 3005) {
            // 需要先完成投资者认证才能查看
            registerLayout.setVisibility(View.VISIBLE);
            // The empty layout and the list are both hidden so only the prompt is visible;
            // products is left unchanged.
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);

        }


        // Hidden for every code, matching the dialog that a first load shows.
        hideProgressDialog();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        // An empty-layout tap retries as a first load. The register button opens one of two
        // screens depending on the user's customer type.
        switch (v.getId()) {
            case R.id.listview_noimage:
                loadProducts(2000);
                break;
            case R.id.go_register:
                // Customer type "9" goes to IdCardConfirmActivity. Any other type goes to
                // ProfessionalSelfActivity with from_page set to "productfirst".
                if ("9".equals(UserSession.userInfo.getNoahCustomerType())) {
                    Intent go_register = new Intent(getActivity(), IdCardConfirmActivity.class);
                    startActivity(go_register);
                } else {
                    Intent go_registerImp = new Intent(getActivity(), ProfessionalSelfActivity.class);
                    go_registerImp.putExtra("from_page", "productfirst");
                    startActivity(go_registerImp);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets this page's name as the analytics channel each time the fragment returns to the
        // foreground.
        AnalyticsFacade.setChannel(categoryName);
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the fragment leaves the foreground, the same page name is passed to
        // AnalyticsFacade.setUserId.
        AnalyticsFacade.setUserId(categoryName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
