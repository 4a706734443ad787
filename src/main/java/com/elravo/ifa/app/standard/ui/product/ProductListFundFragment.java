/*
 * Shows a paged list of public fund products for one fund category, fetched through the JSON-RPC
 * method "product.fund_need_login_pass". loadData turns a load type and pageIndex into a request,
 * and its callback turns the reply's result.items into a message code (3000 to 3004) plus a list.
 * onMessage applies that message to the adapter and turns pull-to-refresh and load-more on or off.
 * initAdapter picks a row layout from each item's style and fills it, building tag chips from a
 * JSON array. Row clicks record a statistic and then open a detail screen chosen by style; view
 * clicks retry loading or start account opening.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import com.elravo.ifa.app.standard.model.ProductFirstListItemModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.stats.ProductClickStats;
import com.elravo.ifa.app.standard.ui.account.IdCardConfirmActivity;
import com.elravo.ifa.app.standard.ui.account.RegistProtocalActivity;
import com.elravo.ifa.app.standard.ui.view.XListView;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.MultiItemTypeSupport;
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
 * 公募基金列表页
 */
@TargetApi(11)
public class ProductListFundFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Obtained from the activity's system service in onCreateView; convert uses it to inflate
     * every tag chip, so tag building depends on onCreateView having run first.
     */
    private LayoutInflater inflater;
    private final String title = "公募列表";
    private View rootView;
    /**
     * Built by initAdapter over models and itemStyleProvider, and handed to listView in
     * onCreateView; onMessage adds rows to it or replaces all of them.
     */
    private SimpleListAdapter<ProductFirstListItemModel> listAdapter;
    /**
     * Maps each item's style string to a layout id and a view type for listAdapter; both mappings
     * accept only "1" to "4".
     */
    private MultiItemTypeSupport<ProductFirstListItemModel> itemStyleProvider;
    /**
     * Rows kept for the list; onMessage clears and refills it on first load or refresh, and its
     * size decides how the error message 3002 is shown.
     */
    private ArrayList<ProductFirstListItemModel> models = new ArrayList<ProductFirstListItemModel>(1);
    private XListView listView;
    /**
     * Zero-based page number sent as start = pageIndex * pageSize; it is incremented before each
     * load-more request and decremented again when that request fails, so the next attempt asks
     * for the same page.
     */
    private int pageIndex = 0;
    /**
     * Shown as the list's empty view when a load fails or returns nothing and no rows are held;
     * tapping it reloads from page 0.
     */
    private RelativeLayout noImageLayout;
    /**
     * 点击统计用的来源页
     */
    private String fromPage = "";
    /**
     * 公募基金类型
     */
    private String fundCategory = "";

    /**
     * Hidden by every onMessage call, so it stays out of sight once any load reply has been
     * handled.
     */
    private RelativeLayout needRegisterLayout;// 需要开户页面
    private TextView registerButton;// 开户按钮

    /**
     * Leaves fromPage and fundCategory as empty strings, so requests carry an empty fundCategory
     * and click statistics an empty source page.
     */
    public ProductListFundFragment() {
    }

    /**
     * Keeps fromPage for click statistics and fundCategory for the request filter; both are held
     * only in fields, not in fragment arguments.
     */
    @SuppressLint("ValidFragment")
    public ProductListFundFragment(String fromPage, String fundCategory) {
        this.fromPage = fromPage;
        this.fundCategory = fundCategory;

    }

    /**
     * 每页显示个数
     **/
    int pageSize = 10;

    // 上次加载的条数
    int lastLoadCount = 0;

    // type: 2000 初次加载, 2001 下拉刷新, 2002 加载更多
    private void loadData(final int type) {
        // Logs the shared session tag before each request, whatever the load type.
        LogUtil.debug("TAG", UserSession.LOG_TAG);
        // First load and pull-to-refresh both restart at page 0; only the first load shows the
        // progress dialog, which onMessage hides after every reply.
        if (type == 2000) {
            pageIndex = 0;
            lastLoadCount = 0;
            showProgressDialog();
        } else if (type == 2001) {
            pageIndex = 0;
            lastLoadCount = 0;
        } else if (type == 2002) {
            // Load more asks for the next page before the request is sent; e.g. after the first
            // page pageIndex becomes 1 and start becomes 10.
            pageIndex++;
        }

        // Request parameters: start is an item offset, not a page number, e.g. pageIndex 2 with
        // pageSize 10 sends start "20" and limit "10".
        Map<String, String> map = new HashMap<>(4);
        map.put("javaMethod", "AU001");
        map.put("start", pageIndex * pageSize + "");
        map.put("limit", pageSize + "");
        map.put("type", "1");
        map.put("fundCodeList", "");
        map.put("fundCategory", fundCategory);
        // The request id is fixed at "1" and the parameter map is wrapped by JsonRpc into the
        // request URI passed to the task.
        String uri = JsonRpc.buildRequest("1", "product.fund_need_login_pass", map);
        // Callbacks capture type, so each reply is handled as the kind of load that started it
        // even if another load has begun since.
        execute(new MapRequestTask(uri, false) {

            @Override
            protected void onResult(final Map<?, ?> json) {

                // Any failure while reaching result.items, whether a missing "result" key, text
                // that is not a JSON object, or no "items" field, ends in the catch below.
                String itemsString = null;
                try {
                    JSONObject j = new JSONObject(json.get("result").toString());
                    itemsString = j.getString("items");
                } catch (Exception e) {
                    // A failed load more rolls pageIndex back so the page just asked for is
                    // requested again next time; first loads and refreshes already reset it to 0.
                    if (type == 2002) {
                        pageIndex--;
                    }
                    sendEmptyMessage(3002);
                    return;
                }

                // Parses the items text into models; a null result is handled below the same way
                // as a failed request.
                final List<ProductFirstListItemModel> dst = JsonUtils.fromJsonList(itemsString,
                        ProductFirstListItemModel.class);

                // The reply size chooses the message: fewer than pageSize items means no further
                // page. E.g. a first load of 7 items sends 3003, a load more of 7 sends 3001, and
                // a full page of 10 sends 3004 or 3000.
                if (dst != null) {
                    lastLoadCount =  dst.size();
                    if (lastLoadCount < pageSize) {
                        // A first load or refresh that returns zero items is reported as 3002
                        // rather than 3003, so the empty view handling in onMessage applies.
                        if (type == 2000
                                || type == 2001) {
                            if (dst.size() > 0) {
                                postMessage(3003, dst);
                            } else {
                                sendEmptyMessage(3002);
                            }
                        } else {
                            // A load more that returns zero items still sends 3001 with an empty
                            // list, which turns load-more off while pageIndex keeps its
                            // incremented value.
                            postMessage(3001, dst);
                        }
                    } else {
                        // A full page replaces the list on first load or refresh (3004) and
                        // appends on load more (3000); both keep load-more on.
                        if (type == 2000
                                || type == 2001) {
                            postMessage(3004, dst);
                        } else {
                            postMessage(3000, dst);
                        }
                    }
                } else {
                    // Same rollback as the parse failure: a null parse result leaves pageIndex
                    // pointing at the last page that loaded.
                    if (type == 2002) {
                        pageIndex--;
                    }
                    sendEmptyMessage(3002);
                }
            }

            /**
             * 服务器返回了错误
             *
             */
            @Override
            protected void onError(Map<?, ?> errorJson) {
                // Server errors follow the same path as parse failures: roll back a failed load
                // more, send 3002, then let the base class handle the error reply.
                if (type == 2002) {
                    pageIndex--;
                }
                sendEmptyMessage(3002);
                super.onError(errorJson);
            }

        });

    }

    @Override
    protected boolean isNetworkConnected() {
        // Stops the pull-to-refresh indicator and reports no connection to the base class.
        listView.stopRefresh();
        return false;
    }

    public void initAdapter() {
        // Maps item styles to row layouts: "1" plain product, "2" product with image, "3" security
        // product, "4" title row.
        itemStyleProvider = new MultiItemTypeSupport<ProductFirstListItemModel>() {

            @Override
            public int getTypeCount() {
                // Reports four view types, matching the four style values accepted by the two
                // methods below.
                return 4;
            }

            @Override
            public int getItemLayoutId(int viewType, ProductFirstListItemModel item) {
                // A style outside "1" to "4" leaves the id at 0; a null style makes the string
                // switch throw a NullPointerException.
                int id = 0;
                switch (item.getStyle()) {
                    case "1":
                        id = R.layout.product_list_item;
                        break;
                    case "2":
                        id = R.layout.product_listimage_item;
                        break;
                    case "3":
                        id = R.layout.list_product_security;
                        break;
                    case "4":
                        id = R.layout.list_product_title;
                        break;
                }
                return id;
            }

            @Override
            public int getItemViewType(int position, ProductFirstListItemModel item) {
                // The view type is the numeric style itself, so style "3" gives type 3; a style
                // that is not a number throws NumberFormatException here.
                return Integer.parseInt(item.getStyle());
            }
        };

        // The adapter fills rows according to the layout chosen above, so every case in convert
        // must match a layout id from getItemLayoutId.
        listAdapter = new SimpleListAdapter<ProductFirstListItemModel>(getActivity(),
                models, itemStyleProvider) {

            @Override
            protected void convert(ViewHolder viewHolder, ProductFirstListItemModel item) {
                // The outer catch prints any exception and returns, so a bad field on one item
                // leaves that row partly filled instead of stopping the list.
                try {
                    // Branches on the layout picked for this item's style; title rows need no
                    // binding and are left as inflated.
                    switch (viewHolder.layoutId) {
                        case R.layout.product_list_item:
                            // Values from the JSON in leftOne: leftOne holds the isUp flag that
                            // picks the number color, leftTwo the number and leftThree its sign;
                            // each stays "" if leftOne is empty or the parse fails.
                            String leftOne = "";
                            String leftTwo = "";
                            String leftThree = "";
                            // getString throws on a missing key, so fields read before the failing
                            // key keep their parsed values; e.g. if "two" is absent, leftOne and
                            // leftTwo are set and leftThree stays "".
                            if (!"".equals(item.getLeftOne())) {
                                try {
                                    JSONObject userInfoObject = new JSONObject(item.getLeftOne());
                                    leftOne = userInfoObject.getString("isUp");
                                    leftTwo = userInfoObject.getString("one");
                                    leftThree = userInfoObject.getString("two");
                                    userInfoObject.getString("three");
                                } catch (Exception e) {
                                    LogUtil.debug("firstfragment", "左侧数据解析错误！！！！！！");
                                }
                            }
                            viewHolder.setText2(R.id.product_number, leftTwo);
                            viewHolder.setText2(R.id.product_number_sign, leftThree);
                            viewHolder.setText2(R.id.product_number_desc, item.getLeftTwo());
                            viewHolder.setText2(R.id.product_item_name, item.getRightOne());
                            // The second line of the row shows rightTwo when it has text and falls
                            // back to recommend otherwise.
                            if (StringUtils.isNotEmpty(item.getRightTwo())) {
                                viewHolder.setText2(R.id.product_item_first, item.getRightTwo());
                            } else {
                                viewHolder.setText2(R.id.product_item_first, item.getRecommend());
                            }
                            // isOnsell picks the styling: "3" draws all five text fields in one
                            // shared color, shows the state view and gives every tag the gray
                            // shape; any other value hides the state view and colors the number by
                            // isUp.
                            if (item.getIsOnsell().equalsIgnoreCase("3")) {
                                viewHolder.setTextColor2(R.id.product_number,
                                        Color.parseColor("#cccddc"));
                                viewHolder.setTextColor2(R.id.product_number_sign,
                                        Color.parseColor("#cccddc"));
                                viewHolder.setTextColor2(R.id.product_number_desc,
                                        Color.parseColor("#cccddc"));
                                viewHolder.setTextColor2(R.id.product_item_name,
                                        Color.parseColor("#cccddc"));
                                viewHolder.setTextColor2(R.id.product_item_first,
                                        Color.parseColor("#cccddc"));
                                // The state view is shown only in this branch; the other two
                                // branches hide it, so a recycled row never keeps it from an
                                // earlier item.
                                viewHolder.setVisible(R.id.state, true);
                                if (!"".equals(item.getRightThree())) {
                                    try {
                                        // rightThree is a JSON array of tab labels. Malformed JSON
                                        // hides the tab container.
                                        JSONArray arraya = new JSONArray(item.getRightThree());
                                        // An empty array hides the tag container but still clears
                                        // its old children below.
                                        int rockTabLength = arraya.length();
                                        if (rockTabLength > 0) {
                                            viewHolder.setVisible(R.id.product_tab, true);
                                        } else {
                                            viewHolder.setVisible(R.id.product_tab, false);
                                        }
                                        // Old chips are removed before adding new ones, so a
                                        // reused row does not keep tags from the item it showed
                                        // before.
                                        viewHolder.removeAllViews2(R.id.product_tab);
                                        // Here every chip gets the gray shape regardless of its
                                        // position, unlike the on-sale branches where the first
                                        // chip differs.
                                        for (int j = 0; j < rockTabLength; j++) {
                                            View viewB = inflater
                                                    .inflate(
                                                            R.layout.productdlist_tabsign,
                                                            null, false);

                                            ((TextView) viewB
                                                    .findViewById(R.id.product_tabbutton))
                                                    .setText(arraya.getString(j));
                                            ((TextView) viewB
                                                    .findViewById(R.id.product_tabbutton))
                                                    .setBackgroundResource(R.drawable.tab_shape_gray);
                                            viewHolder.addView2(R.id.product_tab, viewB);
                                        }
                                    } catch (Exception e) {
                                        viewHolder.setVisible(R.id.product_tab, false);
                                    }
                                } else {
                                    viewHolder.setVisible(R.id.product_tab, false);
                                }
                            } else if (item.getIsOnsell().equalsIgnoreCase("2")) {
                                // isOnsell "2" is rendered exactly like the default branch further
                                // down: hidden state view, number color from isUp, name and second
                                // line in one shared color.
                                viewHolder.setVisible(R.id.state, false);
                                // isUp "2" gives the number, sign and description a second color;
                                // "1", "3" and any other value, including "" when parsing failed,
                                // all share the first color.
                                if ("1".equals(leftOne)) {
                                    viewHolder.setTextColor2(R.id.product_number,
                                            Color.parseColor("#ee6666"));
                                    viewHolder.setTextColor2(R.id.product_number_sign,
                                            Color.parseColor("#ee6666"));
                                    viewHolder.setTextColor2(R.id.product_number_desc,
                                            Color.parseColor("#ee6666"));
                                } else if ("2".equals(leftOne)) {
                                    viewHolder.setTextColor2(R.id.product_number,
                                            Color.parseColor("#59b07e"));
                                    viewHolder.setTextColor2(R.id.product_number_sign,
                                            Color.parseColor("#59b07e"));
                                    viewHolder.setTextColor2(R.id.product_number_desc,
                                            Color.parseColor("#59b07e"));
                                } else if ("3".equals(leftOne)) {
                                    viewHolder.setTextColor2(R.id.product_number,
                                            Color.parseColor("#ee6666"));
                                    viewHolder.setTextColor2(R.id.product_number_sign,
                                            Color.parseColor("#ee6666"));
                                    viewHolder.setTextColor2(R.id.product_number_desc,
                                            Color.parseColor("#ee6666"));
                                } else {
                                    viewHolder.setTextColor2(R.id.product_number,
                                            Color.parseColor("#ee6666"));
                                    viewHolder.setTextColor2(R.id.product_number_sign,
                                            Color.parseColor("#ee6666"));
                                    viewHolder.setTextColor2(R.id.product_number_desc,
                                            Color.parseColor("#ee6666"));
                                }
                                viewHolder.setTextColor2(R.id.product_item_name, Color.parseColor("#3f4254"));
                                viewHolder.setTextColor2(R.id.product_item_first,
                                        Color.parseColor("#3f4254"));
                                // Unlike the "3" branch, a parse failure here is swallowed without
                                // touching the tag container's visibility or children.
                                if (!"".equals(item.getRightThree())) {
                                    try {
                                        JSONArray arraya = new JSONArray(item.getRightThree());
                                        int rockTabLength = arraya.length();
                                        if (rockTabLength > 0) {
                                            viewHolder.setVisible(R.id.product_tab, true);
                                        } else {
                                            viewHolder.setVisible(R.id.product_tab, false);
                                        }
                                        viewHolder.removeAllViews2(R.id.product_tab);
                                        for (int j = 0; j < rockTabLength; j++) {
                                            View viewB = inflater
                                                    .inflate(
                                                            R.layout.productdlist_tabsign,
                                                            null, false);

                                            ((TextView) viewB
                                                    .findViewById(R.id.product_tabbutton))
                                                    .setText(arraya.getString(j));

                                            // The first chip uses tab_shape and every later chip
                                            // tab_shape_red; e.g. ["A","B","C"] gives A the plain
                                            // shape and B and C the red one.
                                            if (j >= 1) {
                                                ((TextView) viewB
                                                        .findViewById(R.id.product_tabbutton))
                                                        .setBackgroundResource(R.drawable.tab_shape_red);
                                            } else {
                                                ((TextView) viewB
                                                        .findViewById(R.id.product_tabbutton))
                                                        .setBackgroundResource(R.drawable.tab_shape);
                                            }
                                            viewHolder.addView2(R.id.product_tab, viewB);
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    viewHolder.setVisible(R.id.product_tab, false);
                                }
                            } else {
                                // Default for any isOnsell value other than "2" or "3", including
                                // an empty one; the steps match the "2" branch line for line.
                                viewHolder.setVisible(R.id.state, false);
                                if ("1".equals(leftOne)) {
                                    viewHolder.setTextColor2(R.id.product_number,
                                            Color.parseColor("#ee6666"));
                                    viewHolder.setTextColor2(R.id.product_number_sign,
                                            Color.parseColor("#ee6666"));
                                    viewHolder.setTextColor2(R.id.product_number_desc,
                                            Color.parseColor("#ee6666"));
                                } else if ("2".equals(leftOne)) {
                                    viewHolder.setTextColor2(R.id.product_number,
                                            Color.parseColor("#59b07e"));
                                    viewHolder.setTextColor2(R.id.product_number_sign,
                                            Color.parseColor("#59b07e"));
                                    viewHolder.setTextColor2(R.id.product_number_desc,
                                            Color.parseColor("#59b07e"));
                                } else if ("3".equals(leftOne)) {
                                    viewHolder.setTextColor2(R.id.product_number,
                                            Color.parseColor("#ee6666"));
                                    viewHolder.setTextColor2(R.id.product_number_sign,
                                            Color.parseColor("#ee6666"));
                                    viewHolder.setTextColor2(R.id.product_number_desc,
                                            Color.parseColor("#ee6666"));
                                } else {
                                    viewHolder.setTextColor2(R.id.product_number,
                                            Color.parseColor("#ee6666"));
                                    viewHolder.setTextColor2(R.id.product_number_sign,
                                            Color.parseColor("#ee6666"));
                                    viewHolder.setTextColor2(R.id.product_number_desc,
									Color.parseColor("#ee6666"));
                                }
                                viewHolder.setTextColor2(R.id.product_item_name,
                                        Color.parseColor("#3f4254"));
                                viewHolder.setTextColor2(R.id.product_item_first,
                                        Color.parseColor("#3f4254"));
                                // Same tag building as the on-sale branches: first chip plain, the
                                // rest red, parse errors swallowed.
                                if (!"".equals(item.getRightThree())) {
                                    try {
                                        JSONArray arraya = new JSONArray(item.getRightThree());
                                        int rockTabLength = arraya.length();
                                        if (rockTabLength > 0) {
                                            viewHolder.setVisible(R.id.product_tab, true);
                                        } else {
                                            viewHolder.setVisible(R.id.product_tab, false);
                                        }
                                        viewHolder.removeAllViews2(R.id.product_tab);
                                        for (int j = 0; j < rockTabLength; j++) {
                                            View viewB = inflater
                                                    .inflate(
                                                            R.layout.productdlist_tabsign,
                                                            null, false);

                                            ((TextView) viewB
                                                    .findViewById(R.id.product_tabbutton))
                                                    .setText(arraya.getString(j));

                                            if (j >= 1) {
                                                ((TextView) viewB
                                                        .findViewById(R.id.product_tabbutton))
                                                        .setBackgroundResource(R.drawable.tab_shape_red);
                                            } else {
                                                ((TextView) viewB
                                                        .findViewById(R.id.product_tabbutton))
                                                        .setBackgroundResource(R.drawable.tab_shape);
                                            }
                                            viewHolder.addView2(R.id.product_tab, viewB);
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    viewHolder.setVisible(R.id.product_tab, false);
                                }
                            }
                            break;
                        // Style "4" rows show only their layout's static content.
                        case R.layout.list_product_title:
                            break;
                        // Security rows read one, two and three from the leftOne JSON into the
                        // price label, value and sign; a missing key stops reading, leaving later
                        // values as "".
                        case R.layout.list_product_security:

                            String one = "";
                            String two = "";
                            String three = "";

                            if (!"".equals(item.getLeftOne())) {
                                try {
                                    JSONObject userInfoObject = new JSONObject(item.getLeftOne());
                                    one = userInfoObject.getString("one");
                                    two = userInfoObject.getString("two");
                                    three = userInfoObject.getString("three");
                                } catch (Exception e) {
                                    LogUtil.debug("firstfragment", "左侧数据解析错误！！！！！！");
                                }
                            }
                            // The icon is loaded from backgroundImage, the same field the image
                            // row uses for its left picture.
                            viewHolder.setImageUrl(R.id.security_icon, item.getBackgroundImage());

                            viewHolder.setText2(R.id.product_name, item.getRightOne());
                            viewHolder.setText2(R.id.product_price, one);
                            viewHolder.setText2(R.id.product_pricenumber, two);
                            viewHolder.setText2(R.id.product_pricesign, three);
                            viewHolder.setText2(R.id.product_bright, item.getRecommend());

                            // This case tests rightThree with StringUtils.isEmpty where the other
                            // cases compare with ""; the chips follow the same first-plain,
                            // rest-red rule.
                            if (!StringUtils.isEmpty(item.getRightThree())) {
                                try {
                                    JSONArray arraya = new JSONArray(item.getRightThree());
                                    int rockTabLength = arraya.length();
                                    if (rockTabLength > 0) {
                                        viewHolder.setVisible(R.id.product_tab, true);
                                    } else {
                                        viewHolder.setVisible(R.id.product_tab, false);
                                    }
                                    viewHolder.removeAllViews2(R.id.product_tab);
                                    for (int j = 0; j < rockTabLength; j++) {
                                        View viewB = inflater
                                                .inflate(
                                                        R.layout.productdlist_tabsign,
                                                        null, false);

                                        ((TextView) viewB
                                                .findViewById(R.id.product_tabbutton))
                                                .setText(arraya.getString(j));

                                        if (j >= 1) {
                                            ((TextView) viewB
                                                    .findViewById(R.id.product_tabbutton))
                                                    .setBackgroundResource(R.drawable.tab_shape_red);
                                        } else {
                                            ((TextView) viewB
                                                    .findViewById(R.id.product_tabbutton))
                                                    .setBackgroundResource(R.drawable.tab_shape);
                                        }

                                        viewHolder.addView2(R.id.product_tab, viewB);
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                viewHolder.setVisible(R.id.product_tab, false);
                            }

                            break;
                        // Image rows have no left number block, so isOnsell changes only the name
                        // and second-line colors and the chip shapes; the state view is not
                        // touched here.
                        case R.layout.product_listimage_item:
                            viewHolder.setText2(R.id.product_item_name, item.getRightOne());
                            if (StringUtils.isNotEmpty(item.getRightTwo())) {
                                viewHolder.setText2(R.id.product_item_first, item.getRightTwo());
                            } else {
                                viewHolder.setText2(R.id.product_item_first, item.getRecommend());
                            }
                            // The image is loaded by URL from backgroundImage into left_image for
                            // every isOnsell value.
                            viewHolder.setImageUrl(R.id.left_image, item.getBackgroundImage());
                            // As in the plain row, "3" uses the shared color and gray chips for
                            // all tags, while "2" and any other value use the other color and the
                            // plain-then-red chips.
                            if (item.getIsOnsell().equalsIgnoreCase("3")) {
                                viewHolder.setTextColor2(R.id.product_item_name,
                                        Color.parseColor("#cccddc"));
                                viewHolder.setTextColor2(R.id.product_item_first,
                                        Color.parseColor("#cccddc"));
                                if (!"".equals(item.getRightThree())) {
                                    try {
                                        JSONArray arraya = new JSONArray(item.getRightThree());
                                        int rockTabLength = arraya.length();
                                        if (rockTabLength > 0) {
                                            viewHolder.setVisible(R.id.product_tab, true);
                                        } else {
                                            viewHolder.setVisible(R.id.product_tab, false);
                                        }
                                        viewHolder.removeAllViews2(R.id.product_tab);
                                        for (int j = 0; j < rockTabLength; j++) {
                                            View viewB = inflater
                                                    .inflate(
                                                            R.layout.productdlist_tabsign,
                                                            null, false);

                                            ((TextView) viewB
                                                    .findViewById(R.id.product_tabbutton))
                                                    .setText(arraya.getString(j));

                                            ((TextView) viewB
                                                    .findViewById(R.id.product_tabbutton))
                                                    .setBackgroundResource(R.drawable.tab_shape_gray);

                                            viewHolder.addView2(R.id.product_tab, viewB);

                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    viewHolder.setVisible(R.id.product_tab, false);
                                }
                            } else if (item.getIsOnsell().equalsIgnoreCase("2")) {
                                // Identical to the default branch below: same two colors and the
                                // same chip rule.
                                viewHolder.setTextColor2(R.id.product_item_name,
                                        Color.parseColor("#3f4254"));
                                viewHolder.setTextColor2(R.id.product_item_first,
                                        Color.parseColor("#3f4254"));
                                if (!"".equals(item.getRightThree())) {
                                    try {
                                        JSONArray arraya = new JSONArray(item.getRightThree());
                                        int rockTabLength = arraya.length();
                                        if (rockTabLength > 0) {
                                            viewHolder.setVisible(R.id.product_tab, true);
                                        } else {
                                            viewHolder.setVisible(R.id.product_tab, false);
                                        }
                                        viewHolder.removeAllViews2(R.id.product_tab);
                                        for (int j = 0; j < rockTabLength; j++) {
                                            View viewB = inflater
                                                    .inflate(
                                                            R.layout.productdlist_tabsign,
                                                            null, false);

                                            ((TextView) viewB
                                                    .findViewById(R.id.product_tabbutton))
                                                    .setText(arraya.getString(j));

                                            if (j >= 1) {
                                                ((TextView) viewB
                                                        .findViewById(R.id.product_tabbutton))
                                                        .setBackgroundResource(R.drawable.tab_shape_red);
                                            } else {
                                                ((TextView) viewB
                                                        .findViewById(R.id.product_tabbutton))
                                                        .setBackgroundResource(R.drawable.tab_shape);
                                            }
                                            viewHolder.addView2(R.id.product_tab, viewB);
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    viewHolder.setVisible(R.id.product_tab, false);
                                }
                            } else {
                                // Default image-row styling for any isOnsell value other than "2"
                                // or "3".
                                viewHolder.setTextColor2(R.id.product_item_name,
                                        Color.parseColor("#3f4254"));
                                viewHolder.setTextColor2(R.id.product_item_first,
                                        Color.parseColor("#3f4254"));
                                if (!"".equals(item.getRightThree())) {
                                    try {
                                        JSONArray arraya = new JSONArray(item.getRightThree());
                                        int rockTabLength = arraya.length();
                                        if (rockTabLength > 0) {
                                            viewHolder.setVisible(R.id.product_tab, true);
                                        } else {
                                            viewHolder.setVisible(R.id.product_tab, false);
                                        }
                                        viewHolder.removeAllViews2(R.id.product_tab);
                                        for (int j = 0; j < rockTabLength; j++) {
                                            View viewB = inflater
                                                    .inflate(
                                                            R.layout.productdlist_tabsign,
                                                            null, false);

                                            ((TextView) viewB
                                                    .findViewById(R.id.product_tabbutton))
                                                    .setText(arraya.getString(j));

                                            if (j >= 1) {
                                                ((TextView) viewB
                                                        .findViewById(R.id.product_tabbutton))
                                                        .setBackgroundResource(R.drawable.tab_shape_red);
                                            } else {
                                                ((TextView) viewB
                                                        .findViewById(R.id.product_tabbutton))
                                                        .setBackgroundResource(R.drawable.tab_shape);
                                            }
                                            viewHolder.addView2(R.id.product_tab, viewB);
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    viewHolder.setVisible(R.id.product_tab, false);
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Exceptions from any row are printed and otherwise ignored, so the list keeps
                    // drawing the other rows.
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The root view is built once and cached in the field; when the fragment's view is created
        // again, the same tree, adapter and rows are reused and no new first load starts.
        if (rootView == null) {
            // Kept in a field because tag chips are inflated later inside convert, where this
            // method's inflater parameter is not available.
            this.inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.productlistnewfragment,
                    container, false);
            noImageLayout = (RelativeLayout) rootView
                    .findViewById(R.id.listview_noimage);
            noImageLayout.setOnClickListener(this);
            needRegisterLayout = (RelativeLayout) rootView
                    .findViewById(R.id.user_needregiter);
            registerButton = (TextView) rootView
                    .findViewById(R.id.go_register);
            registerButton.setOnClickListener(this);
            // Must run before setAdapter below, since listAdapter is null until initAdapter builds
            // it.
            initAdapter();

            listView = (XListView) rootView
                    .findViewById(R.id.pull_list);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setAdapter(listAdapter);
            // Load-more starts off and is switched on by onMessage only when a reply fills a whole
            // page.
            listView.setPullLoadEnable(false);
            listView.setOnItemClickListener(new ProductItemClickListener());
            // Pull-down maps to load type 2001 (refresh from page 0), scrolling to the end to 2002
            // (next page).
            listView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    loadData(2001);
                }
                @Override
                public void onLoadMore() {
                    loadData(2002);
                }
            });
            // First load, with progress dialog; it runs only when the root view is first built.
            loadData(2000);
        }

        // A cached root view may still be attached to the previous container, and returning a view
        // that already has a parent makes Android throw when the fragment adds it, so it is
        // detached first.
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

        // Every reply makes the list visible, hides the account-opening layout and stops both pull
        // indicators before handling the specific code.
        listView.setVisibility(View.VISIBLE);
        needRegisterLayout.setVisibility(View.GONE);

        listView.stopRefresh();
        listView.stopLoadMore();
        // 3000: a full page from load more, appended to the rows with load-more left on.
        if (msg.what == 3000) {
            LogUtil.debug("productSecurityFragment", "走到MSG_REFRESH_LIST");
            listAdapter.addAll((List<ProductFirstListItemModel>) msg.obj);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);

        } else if (msg.what == 3001) {
            // 3001: a short page from load more, appended, with load-more turned off since no
            // further page is expected.
            LogUtil.debug("productSecurityFragment", "走到MSG_NO_MORE_DATA");
            listAdapter.addAll((List<ProductFirstListItemModel>) msg.obj);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);

        } else if (msg.what == 3002) {
            // 3002: a failure, or an empty first load or refresh.
            LogUtil.debug("productSecurityFragment", "走到MSG_NETWORK_ERROR");
            // With rows already shown, the list stays as it is and both pulls are re-enabled so
            // the user can retry; with no rows, noImageLayout becomes the list's empty view.
            if(models.size() > 0){
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setPullRefreshEnable(true);
                listView.setPullLoadEnable(true);
            }else {
                noImageLayout.setVisibility(View.VISIBLE);
                listView.setPullRefreshEnable(true);
                listView.setPullLoadEnable(true);
                listView.setEmptyView(noImageLayout);
            }
        } else if (msg.what == 3003) {
            // 3003: a short first page; the rows are replaced and load-more turned off.
            LogUtil.debug("productSecurityFragment", "走到MSG_NO_MORE_DATAINIT");
            models.clear();
            models.addAll((List<ProductFirstListItemModel>) msg.obj);
            listAdapter.replaceAll(models);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);

        } else if (msg.what == 3004) {
            // 3004: a full first page; the rows are replaced and load-more turned on so the next
            // page can be requested.
            LogUtil.debug("productSecurityFragment", "走到MSG_REFRESH_LISTINIT");
            models.clear();
            models.addAll((List<ProductFirstListItemModel>) msg.obj);
            listAdapter.replaceAll(models);
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);

        }
        // Hides the progress dialog for every code, including replies to refreshes and load-more
        // requests that never showed it.
        hideProgressDialog();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on view id: the empty view retries, the register button starts account
        // opening, and other ids do nothing.
        switch (v.getId()) {
            // Retry reloads from page 0 as a first load, so it shows the progress dialog again.
            case R.id.listview_noimage:
                loadData(2000);
                break;
            case R.id.go_register:
                // UserSession.userInfo must be non-null here. Customer type "9" goes to
                // IdCardConfirmActivity. Every other type opens RegistProtocalActivity with
                // isNeedUpload set to 1002.
                if ("9".equals(UserSession.userInfo.getNoahCustomerType())) {
                    intent = new Intent(getActivity(), IdCardConfirmActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), RegistProtocalActivity.class);
                    intent.putExtra("isNeedUpload", 1002);
                    startActivity(intent);
                }

                break;
            default:
                break;
        }

    }

    private class ProductItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any exception while reading the item or starting an activity is printed and the
            // click is ignored.
            try {
                // The row object is taken from the adapter the list reports at that position.
                ProductFirstListItemModel item = (ProductFirstListItemModel)
                        parent.getAdapter().getItem(position);
                if (null != item) {

                    Intent intent;
                    /**添加点击统计*/
                    ProductClickStats.recordProductClick(getActivity(), fromPage, item.getProductId());
                    // After the click is recorded, style picks the destination: "1" opens the fund
                    // detail screen by product id, "2" and "3" open the web detail screen, and "4"
                    // or any other style opens nothing.
                    switch (item.getStyle()) {
                        case "1":
                            intent = new Intent(getActivity(), ProductPublicOfferingActivity.class);
                            intent.putExtra("id", item.getProductId());
                            startActivity(intent);
                            break;
                        // Style "2" passes the product id under the "productweburl" key, while
                        // style "3" passes detailUrl under the same key.
                        case "2": {
                            intent = new Intent(getActivity(), ProductDetailWebActivity.class);
                            intent.putExtra("productweburl", item.getProductId());
                            startActivity(intent);
                            break;
                        }
                        case "3":
                            intent = new Intent(getActivity(),
                                    ProductDetailWebActivity.class);
                            intent.putExtra("productweburl",
                                    item.getDetailUrl());
                            startActivity(intent);
                            break;
                    }
                }
            } catch (Exception e) {
                // The click statistic is recorded before navigation starts, so a failure here can
                // follow a recorded click.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page timing under the fixed title; onPause ends it under the same
        // title, so the two calls pair up.
        AnalyticsFacade.onPageStart(title);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page timing opened in onResume under the same title string.
        AnalyticsFacade.onPageEnd(title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


}
