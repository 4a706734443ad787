/*
 * Shows the user's held assets: a total and profit header, a category picker in a popup, and a
 * paged list of holdings with an optional cash entry at the top. loadPage sends one batched
 * JSON-RPC request on a background task; onDataLoaded sorts the replies by id into categories,
 * investItems, pager and a ratio model, then posts message 3002. handleOtherMessage, on the UI
 * side, calls showRatio to refresh the views, or shows a toast for message 2004, and then turns
 * pull-up paging on or off. A picked category is only held as pending until a load succeeds, and
 * then becomes the selected one.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.CashPurseModel;
import com.elravo.ifa.app.standard.model.InvestListModel;
import com.elravo.ifa.app.standard.model.InvestRatioModel;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.ProductCategoryModel;
import com.elravo.ifa.app.standard.ui.policy.ProjectPolicyActivity;
import com.elravo.ifa.app.standard.ui.view.StockAssetPopupWindow;
import com.elravo.king.framework.adapter.MultiItemTypeSupport;
import com.elravo.king.framework.adapter.SimpleListAdapter;
import com.elravo.king.framework.adapter.ViewHolder;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存量资产
 */
public class StockAssetActivity extends BaseHeadActivity implements PopupWindow.OnDismissListener {

    private LinearLayout contentLayout;
    private PullToRefreshListView listView;
    private SimpleListAdapter<ProductCategoryModel> categoryAdapter;
    private SimpleListAdapter<InvestListModel> investAdapter;
    private ImageView selectIcon;
    private RelativeLayout topLayout;
    private StockAssetPopupWindow categoryPopup;
    private ProductCategoryModel selectedCategory;
    /**
     * Category chosen in the popup but not yet confirmed by a response; showRatio copies it into
     * selectedCategory, so a failed or empty load leaves the old selection in place.
     */
    private ProductCategoryModel pendingCategory;
    private TextView sumView;
    private TextView profitView;
    private TextView categoryNameView;
    private ImageView investStateIcon;
    /**
     * Both arrow animations use setFillAfter in initViews, so the arrow stays turned after
     * rotating left on open and right on dismiss.
     */
    private Animation rotateLeftAnim;
    private Animation rotateRightAnim;

    /**
     * Result of CommonUtil.parseResult: index 0 is checked by handleErrorCode, index 1 is a
     * message shown to the user and cleared once shown, and index 2 goes with it to
     * showResultDialog. The handler's 2004 branch reads index 1, so the array must exist before
     * 2004 is sent.
     */
    String[] loadStatus;

    /**
     * Replaced by a new list on the first response that carries the category call, with an "全部"
     * entry (id "0") put at index 0; while it is empty, each request asks for categories again.
     */
    List<ProductCategoryModel> categories = new ArrayList<ProductCategoryModel>();

    /**
     * Backing list handed to investAdapter in initViews; onDataLoaded changes it in place, and
     * showRatio pushes it to the adapter.
     */
    ArrayList<InvestListModel> investItems = new ArrayList<InvestListModel>();

    /**
     * Paging state: currentPage is set by loadPage, count is set from each asset_list reply, and
     * the handler compares the two to decide whether pull-up stays on.
     */
    PageModel pager = new PageModel();

    /**
     * Turns the cash purse reply into a list row of type "5", or returns null when there is no
     * model or getHideMoney is anything but "0". detail takes getLeft, and profit takes the first
     * element of the getRight JSON array as a string. The adapter later parses detail as a JSON
     * array and profit as a JSON object, so both strings must have that shape for the row to
     * render. If getRight is not a valid array, the exception is logged and the partly filled item
     * is still returned.
     */
    private InvestListModel toCashInvestItem(CashPurseModel model) {
        if (model == null) {
            return null;
        }
        if (!"0".equals(model.getHideMoney())) {
            return null;
        }
        InvestListModel item = null;
        try {
            item = new InvestListModel();
            item.name = model.getName();
            item.assetType = ("5");
            item.assetName = ("现金类");
            item.productId = model.getProductId();
            item.detail = model.getLeft();
            JSONArray arr = new JSONArray(model.getRight());
            item.profit = arr.optString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * 生成分类和数据查询请求
     */
    private String buildCategoryRequest(String categoryId) {
        // methods, ids and params are parallel lists: entry i of each describes the same call. The
        // ids repeat the method names, so onDataLoaded can route each reply by its "id" field.
        ArrayList<String> methods = new ArrayList<String>(4);
        methods.add("order.asset_sum_category");
        methods.add("order.asset_list");
        methods.add("cash.asset_cash");

        ArrayList<String> ids = new ArrayList<String>(4);
        ids.add("order.asset_sum_category");
        ids.add("order.asset_list");
        ids.add("cash.asset_cash");

        // categoryId goes into both the sum call and the list call, so the header totals and the
        // rows cover the same category.
        ArrayList<Map<String, Object>> params = new ArrayList<Map<String, Object>>(3);
        Map<String, Object> map1 = new HashMap<String, Object>(2);
        map1.put("category", categoryId);
        map1.put("filter", "1");
        map1.put("display_category", categoryId);
        params.add(map1);

        Map<String, Object> map2 = new HashMap<String, Object>(4);
        map2.put("start", pager.getStart());
        map2.put("limit", pager.limit);
        map2.put("type", categoryId);
        map2.put("display_category", categoryId);
        params.add(map2);
        // cash.asset_cash takes no arguments, but it still needs an empty map so that its params
        // entry lines up with its method and id.
        params.add(new HashMap<String, Object>(0));

        // The category list is requested only while none are held. It is fetched once, and later
        // batches carry just the two asset calls and the cash call.
        if (categories.size() == 0) {
            methods.add("product.get_product_category_list");
            ids.add("product.get_product_category_list");
            Map<String, Object> map3 = new HashMap<String, Object>(1);
            map3.put("use_display_category", "1");
            params.add(map3);
        }

        return JsonRpc.buildBatchRequest(methods, ids, params);
    }

    /**
     * what picks the mode: 2001 restarts at page 0 and shows the loading dialog, 2002 restarts
     * without the dialog, and 2003 moves to the next page for pull-up. Any other value keeps the
     * current page. The request is built after currentPage is set, so pager.getStart() uses the
     * new page.
     */
    private void loadPage(int what, final String categoryId) {
        switch (what) {
            case 2001: {
                pager.currentPage = 0;
                showLoading();
                break;
            }
            case 2002: {
                pager.currentPage = 0;
                // No Loading Dialog;
                break;
            }
            case 2003: {
                pager.currentPage++;
                // Load Indicator Ignored
                break;
            }
            default:
                break;
        }

        ListRequestTask task = new ListRequestTask(buildCategoryRequest(categoryId), false) {
            @Override
            protected void onEmptyResult() {
                // The array may not exist yet if no load has been parsed. It is created here so
                // that the 2004 handler can read index 1 without failing.
                if (loadStatus == null) {
                    loadStatus = new String[3];
                }
                // Clearing the message means the 2004 message only ends the refresh and updates
                // the paging mode, with no toast.
                loadStatus[1] = "";
                sendEmptyMessage(2004);
                super.onEmptyResult();
            }

            @Override
            protected void onDataLoaded(List<JSONObject> results) {
                InvestRatioModel ratio = null;
                JSONObject result;
                try {
                    loadStatus = CommonUtil.parseResult(results);
                    // When handleErrorCode handles the code, this returns before any message is
                    // sent, so the list, header and selection are left as they were.
                    if (handleErrorCode(loadStatus[0])) {
                        return;
                    }

                    // A server message stops the update. A dialog is shown, the message is cleared
                    // so the 2004 handler does not also toast it, and 3002 is never sent.
                    if (!StringUtils.isEmpty(loadStatus[1])) {
                        showResultDialog(loadStatus[2], loadStatus[1]);
                        loadStatus[1] = ("");
                        sendEmptyMessage(2004);
                    } else {
                        List<InvestListModel> models = null;
                        InvestListModel cashInvestItem = null;
                        CashPurseModel cash;

                        for (JSONObject obj : results) {
                            switch (obj.optString("id")) {
                                case "product.get_product_category_list":
                                    // JsonUtils.fromJsonList gives a new list object, so
                                    // categoryAdapter still holds the old one until showRatio
                                    // calls replaceAll.
                                    categories = JsonUtils.fromJsonList(obj.optString("result"),
                                            ProductCategoryModel.class);
                                    // 在列表中添加“全部”
                                    ProductCategoryModel categoryModel = new ProductCategoryModel();
                                    categoryModel.categoryName = "全部";
                                    categoryModel.categoryId = "0";
                                    categories.add(0, categoryModel);
                                    break;
                                case "order.asset_sum_category":
                                    ratio = JsonUtils.fromJson(obj.optJSONObject("result"),
                                            InvestRatioModel.class);
                                    break;
                                case "order.asset_list":
                                    result = obj.optJSONObject("result");
                                    if (result != null) {
                                        JSONObject pageJson = result.getJSONObject("pager");
                                        // count is the server's total for the category and drives
                                        // the paging check in handleOtherMessage.
                                        pager.count = Integer.parseInt(pageJson.get("count").toString());
                                        models = JsonUtils.fromJsonList(result.getString("items"),
                                                InvestListModel.class);
                                    }
                                    break;
                                case "cash.asset_cash":
                                    cash = JsonUtils.fromJson(obj.optJSONObject("result"),
                                            CashPurseModel.class);
                                    cashInvestItem = toCashInvestItem(cash);
                                    // 选中的category为现金类时，更新item count
                                    if ("5".equals(categoryId)) {
                                        pager.count = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        // Only a fresh load (2001 or 2002) clears the list; a 2003 page is added
                        // to the end. For example, 10 rows plus a cash row give 11 entries, and a
                        // next page of 10 gives 21.
                        if (what == 2001 || what == 2002) {
                            investItems.clear();
                        }
                        if (null != models) {
                            investItems.addAll(models);
                        }
                        // The cash row is put at index 0 only on fresh loads. Page loads skip it,
                        // so it never shows twice.
                        if (what != 2003 && cashInvestItem != null) {
                            // 若用户持有现金产品，则在列表首位添加该项目
                            investItems.add(0, cashInvestItem);
                        }

                        // A null ratio still sends 3002, but the handler then skips showRatio, so
                        // the list, the category adapter and the selection are not refreshed on
                        // screen.
                        sendMessageWithObject(3002, ratio);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure, such as a missing "pager" or "items" key, puts a fixed
                    // error text in the message slot, which the 2004 handler shows as a toast.
                    loadStatus[1] = "数据请求异常";
                    sendEmptyMessage(2004);
                }
            }
        };
        // The request runs off the UI thread; the task's callbacks only post messages, and
        // handleOtherMessage does the view work.
        runInBackground(task);
    }

    /**
     * Runs on the UI thread from the 3002 message, after a successful load. It is the only place
     * where pendingCategory becomes selectedCategory, and it updates the header, the category
     * label and both adapters. If any step throws, the whole content area is hidden rather than
     * left half-updated.
     */
    private void showRatio(InvestRatioModel ratio) {
        try {
            categoryAdapter.replaceAll(categories);
            // Must come before the label is set below, and before categoryAdapter next binds its
            // rows, since both read selectedCategory.
            selectedCategory = pendingCategory;

            sumView.setText(ratio.sum);
            profitView.setText(ratio.profit);
            // profitStyle sets the colour: "positive" gets one fixed colour, "negative" another,
            // and any other value gets the common black resource.
            if ("positive".equals(ratio.profitStyle)) {
                profitView.setTextColor(Color.parseColor("#ff8d40"));
            } else if ("negative".equals(ratio.profitStyle)) {
                profitView.setTextColor(Color.parseColor("#59b071"));
            } else {
                profitView.setTextColor(getResources().getColor(R.color.common_black));
            }

            categoryNameView.setText(selectedCategory.categoryName);

            // An empty result gets one placeholder item with noResult set. itemSupport maps it to
            // the stockassetlist_item2 layout, which convert leaves as it is, so the user sees an
            // empty-state row and not a blank list.
            if (investItems.size() == 0) {// 列表中加入空值填充
                InvestListModel model = new InvestListModel();
                model.noResult = true;
                investItems.add(model);
            }
            investAdapter.replaceAll(investItems);

            contentLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            contentLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.content);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        selectIcon = (ImageView) findViewById(R.id.icon_select);
        topLayout = (RelativeLayout) findViewById(R.id.top);
        sumView = (TextView) findViewById(R.id.txt_sum);
        profitView = (TextView) findViewById(R.id.txt_profit);
        categoryNameView = (TextView) findViewById(R.id.txt_categoryName);
        investStateIcon = (ImageView) findViewById(R.id.img_invest_state);

        // 设置选择箭头旋转动画
        rotateLeftAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_left);
        rotateRightAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_right);
        rotateLeftAnim.setFillAfter(true);
        rotateRightAnim.setFillAfter(true);

        ListView lv = listView.getRefreshableView();

        // Chooses the row layout from noResult: placeholder rows use stockassetlist_item2, and
        // real holdings use stockassetlist_item1.
        MultiItemTypeSupport<InvestListModel> itemSupport = new MultiItemTypeSupport<InvestListModel>() {
            @Override
            public int getItemViewType(int position, InvestListModel model) {
                return model.noResult ? 1 : 2;
            }

            @Override
            public int getItemLayoutId(int position, InvestListModel model) {
                return model.noResult ? R.layout.stockassetlist_item2 : R.layout.stockassetlist_item1;
            }

            @Override
            public int getTypeCount() {
                return 2;
            }
        };
        // Fills only stockassetlist_item1 rows. Any exception, such as profit or detail that is
        // not valid JSON, is logged, and the row keeps whatever was set before the failure.
        investAdapter = new SimpleListAdapter<InvestListModel>(this, investItems, itemSupport) {
            @Override
            protected void convert(ViewHolder holder, InvestListModel item) {
                switch (holder.layoutId) {
                    case R.layout.stockassetlist_item1:
                        try {
                            holder.setTextColorRes(R.id.market_value, R.color.common_gray_999);
                            holder.setTextColorRes(R.id.money, R.color.common_gray_999);
                            // profit holds a JSON object with "text", "name" and "style": text and
                            // name fill the money fields, and style picks the money colour the
                            // same way as the header.
                            JSONObject obj = new JSONObject(item.profit);
                            holder.setText2(R.id.money, obj.optString("text"));
                            holder.setText2(R.id.money_name, obj.optString("name"));
                            // Status "5" shows the img_invest_state marker on this row; any other
                            // status hides it, so a reused row does not keep a stale marker.
                            if (item.getStatus().equals("5")){
                                holder.setVisible(R.id.img_invest_state, true);
                            }else {
                                holder.setVisible(R.id.img_invest_state, false);
                            }
                            String profitStyle = obj.getString("style");
                            if ("positive".equals(profitStyle)) {
                                holder.setTextColor2(R.id.money, Color.parseColor("#ff8d40"));
                            } else if ("negative".equals(profitStyle)) {
                                holder.setTextColor2(R.id.money, Color.parseColor("#59b071"));
                            } else {
                                holder.setTextColorRes(R.id.money, R.color.common_gray_999);
                            }
                            // detail is an array of {name, value} objects shown as "name：value".
                            // With one entry, for example name "A" and value "100", market_value
                            // reads "A：100" and net_value is hidden; with two or more, the second
                            // fills net_value. An empty array changes neither field.
                            JSONArray arr = new JSONArray(item.detail);
                            if (arr.length() == 1) {
                                holder.setText2(
                                        R.id.market_value,
                                        arr.optJSONObject(0).getString("name") + "："
                                                + arr.optJSONObject(0).getString("value"));
                                holder.setVisible(R.id.net_value, false);
                            } else if (arr.length() > 1) {
                                holder.setText2(
                                        R.id.market_value,
                                        arr.optJSONObject(0).getString("name") + "："
                                                + arr.optJSONObject(0).getString("value"));
                                holder.setText2(
                                        R.id.net_value,
                                        arr.optJSONObject(1).getString("name") + "："
                                                + arr.optJSONObject(1).getString("value"));
                                holder.setVisible(R.id.net_value, true);
                            }
                            holder.setText2(R.id.invest_name, item.name);
                            if (StringUtils.isNotEmpty(item.assetName)) {
                                holder.setText2(R.id.invest_type, item.assetName);
                                holder.setVisible(R.id.invest_type, true);
                            } else {
                                holder.setVisible(R.id.invest_type, false);
                            }
                            int style = 0;
                            // label must parse as an integer, or the exception skips the state
                            // icon. Values 1 to 4 choose a state drawable; any other value leaves
                            // style at 0.
                            switch (Integer.parseInt(item.label)) {
                                case 1:
                                    style = R.drawable.invest_state_fail;
                                    break;
                                case 2:
                                    style = R.drawable.invest_state_open;
                                    break;
                                case 3:
                                    style = R.drawable.invest_state_purchase;
                                    break;
                                case 4:
                                    style = R.drawable.invest_state_redemption;
                                    break;

                            }

                            holder.setImageResource2(R.id.invest_state, style);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }

            }
        };
        lv.setAdapter(investAdapter);

        lv.setOnItemClickListener(new InvestItemClickListener());

        // Pull-down does nothing. Pull-up fetches the next page of the confirmed category, not the
        // pending one.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Not Support

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadPage(2003, selectedCategory.categoryId);

            }
        });


        // Category buttons for the popup. The button whose id matches selectedCategory is
        // highlighted. This reads selectedCategory.categoryId, so a selection must exist before
        // the popup binds its rows.
        categoryAdapter = new SimpleListAdapter<ProductCategoryModel>(this, R.layout.stockasset_item, categories) {
            @Override
            protected void convert(ViewHolder holder, final ProductCategoryModel item) {
                final Button categoryName = (Button) holder.findView(R.id.name);
                holder.setText2(R.id.name, item.categoryName);
                if (item.categoryId.equals(selectedCategory.categoryId)) {
                    categoryName.setBackgroundResource(R.drawable.stockasset_selected);
                    categoryName.setTextColor(getResources().getColor(R.color.stockasset_color));
                } else {
                    categoryName.setBackgroundResource(R.drawable.stockasset_unselect);
                    categoryName.setTextColor(getResources().getColor(R.color.common_black_666));
                }
                categoryName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click only records a pending choice and highlights this button, then
                        // closes the popup and starts a fresh load with the loading dialog. The
                        // choice is confirmed later in showRatio.
                        pendingCategory = item;
                        categoryName.setBackgroundResource(R.drawable.stockasset_selected);
                        categoryName.setTextColor(getResources().getColor(R.color.stockasset_color));
                        categoryPopup.dismiss();
                        loadPage(2001, item.categoryId);
                    }
                });

            }
        };

    }

    /**
     * Opens a detail screen chosen by assetType and always passes assetId as "investId". The row
     * is read through the parent's adapter, so the position still matches the data if the list
     * view wraps the adapter, for example with headers.
     */
    class InvestItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            InvestListModel item = (InvestListModel) parent.getAdapter().getItem(position);
            Intent intent = null;
            if ("2".equals(item.assetType)) {// 二级市场
                intent = new Intent(
                        StockAssetActivity.this,
                        ProjectDetailMarketActivity.class);
                intent.putExtra("assetType", item.assetType);
            } else if ("1".equals(item.assetType)) {// 固定收益
                intent = new Intent(StockAssetActivity.this, ProjectDetailFixedActivity.class);
                // A fixed-income item with secondary category "4" opens the fixed-income screen
                // but is sent with assetType "3".
                if ("1".equals(item.assetType) && "4".equals(item.getSecondaryCategory())) {
                    intent.putExtra("assetType", "3");
                } else {
                    intent.putExtra("assetType", item.assetType);
                }

            } else if ("3".equals(item.assetType)) {
                intent = new Intent(StockAssetActivity.this, ProjectDetailFixedActivity.class);
                intent.putExtra("assetType", item.assetType);

            } else if ("4".equals(item.assetType)) {// 政信
                intent = new Intent(
                        StockAssetActivity.this,
                        ProjectPolicyActivity.class);
                intent.putExtra("assetType", item.assetType);
            } else if ("5".equals(item.assetType)) {//现金类
                // Cash rows come from toCashInvestItem, which sets productId, so that id is passed
                // on as well.
                intent = new Intent(StockAssetActivity.this,
                        CashPurseDetailsActivity.class);
                intent.putExtra("assetType", item.assetType);
                intent.putExtra("productId", item.productId);
            } else if ("6".equals(item.assetType)) {// 保理
                intent = new Intent(
                        StockAssetActivity.this,
                        ProjectDetailFactoringsActivity.class);
                intent.putExtra("assetType", item.assetType);
            } else {
                // Any other assetType opens nothing.
                return;
            }

            intent.putExtra("investId", item.assetId);
            StockAssetActivity.this.startActivity(intent);
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        hideLoading();
        switch (msg.what) {
            case 3002:
                InvestRatioModel ratio = (InvestRatioModel) msg.obj;
                if (ratio != null) {
                    showRatio(ratio);
                }
                break;
            case 2004:
                if (!StringUtils.isEmpty(loadStatus[1])) {
                    showShortToast(loadStatus[1]);
                }
                break;
        }
        listView.onRefreshComplete();
        // Once pager.getCurrentCount() reaches pager.count, pull-up is turned off; otherwise only
        // pull-from-end is allowed, because pull-down is unused.
        if (pager.getCurrentCount() >= pager.count) {// 无更多数据时禁止上拉加载
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    /**
     * Handles clicks only for the R.id.top header. The popup is built once, on the first click,
     * with categoryAdapter and this activity as its dismiss listener, so onDismiss rotates the
     * arrow back.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top:
                if (categoryPopup == null) {
                    categoryPopup = new StockAssetPopupWindow(this,
                            categoryAdapter, 0, R.layout.stockassetpopwindow,
                            this);
                }
                // 控制箭头转动
                if (!categoryPopup.isShowing()) {
                    selectIcon.startAnimation(rotateLeftAnim);
                }

                categoryPopup.showAsDropDown(findViewById(R.id.top));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("存量资产");
        setPageName("存量资产");

        // The starting category comes from the "category" intent extra, and pendingCategory is set
        // to the same object, so the first successful showRatio keeps it. initViews runs before
        // the load because the task's callbacks use the adapters and views it creates. Without the
        // extra, no request is sent.
        selectedCategory = (ProductCategoryModel) getIntent()
                .getSerializableExtra("category");
        pendingCategory = selectedCategory;
        initViews();
        if (null != selectedCategory) {
            loadPage(2001, selectedCategory.categoryId);
        }
    }

    @Override
    public void onDismiss() {
        selectIcon.startAnimation(rotateRightAnim);
    }

    @Override
    protected boolean hasLocalData() {
        listView.onRefreshComplete();
        return false;
    }

}
