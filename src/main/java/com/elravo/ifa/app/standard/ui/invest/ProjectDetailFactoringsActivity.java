/*
 * Shows one investment asset's detail screen: a header with the project name and an attribute list
 * sits above a pull-to-refresh list of its transactions, with contract and redeem actions.
 * onCreate reads the asset id, builds the views, then sends one batched request whose task fills
 * the shared attributes, trades, tradePage and investDetail fields and posts message 2000 or 2001.
 * Pull gestures run paged transaction requests that post 2003 or 2004. The redeem button sends a
 * request whose outcome arrives as 3001, 3002 or 3003. handleOtherMessage turns each message into
 * view updates and then decides again whether pull-up paging stays enabled.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.InvestDetailModel;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.ifa.app.standard.model.TradeListModel;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.AssetIncomeDialog;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProjectDetailFactoringsActivity extends BaseHeadActivity implements View.OnClickListener {

    private PullToRefreshListView refreshListView;
    private ListView tradeListView;
    private TradeAdapter tradeAdapter;
    private AttributeAdapter attributeAdapter;
    private LayoutInflater inflater;
    private View headerView;
    private LinearLayout contentLayout;
    private TextView headerRightView;
    private Button redeemButton;
    private String investId;
    private TextView projectNameView;
    private ListView attributeListView;
    /**
     * Backing list for TradeAdapter; the request tasks clear and refill it in place, so the
     * adapter keeps the same reference and only needs notifyDataSetChanged.
     */
    ArrayList<TradeListModel> trades = new ArrayList<TradeListModel>();;
    /**
     * Backing list for AttributeAdapter, replaced in place by ProjectDetailRequestTask, with the
     * rows flagged v1_8 placed first.
     */
    ArrayList<ProjectAttribute> attributes = new ArrayList<ProjectAttribute>();;
    /**
     * Paging state for the transaction list: loadTrades moves currentPage, each response's pager
     * sets count, and handleOtherMessage compares the two to toggle pull-up.
     */
    PageModel tradePage = new PageModel();
    PageModel detailPage = new PageModel();
    /**
     * Filled by CommonUtil.parseResult in the detail task: index 0 goes to handleErrorCode and
     * index 2 to showResultDialog. The tasks write index 1, which the 2001 and 2004 branches show
     * as a toast unless it is empty.
     */
    String errorInfo[];
    /**
     * Set by ProjectDetailRequestTask from the 2008 result and null until then, which is why the
     * 2000 branch and the contract click check it first.
     */
    InvestDetailModel investDetail = null;
    private File downloadFile;
    private String assetType;
    /** 通知弹出窗口 **/
    private CommonConfirmDialog noticeDialog;

    /**
     * Alert shown for message 3003; its button dismisses it and reloads the whole detail.
     */
    private CommonAlertDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(this);

        setTitleText("项目详情");
        setPageName("项目详情");

        // investId is sent as assetId in every request this screen makes and is passed on to the
        // contract screens.
        investId = getIntent().getStringExtra("investId");
        assetType = getIntent().getStringExtra("assetType");

        // Views must exist before loadProjectDetail, because the message that request ends in
        // updates refreshListView and both adapters.
        initViews();
        loadProjectDetail();
    }

    /**
     * Opens TradeDetailActivity for the tapped transaction, looking the model up through the
     * list's own adapter because the header row shifts every position by one.
     */
    AdapterView.OnItemClickListener tradeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ProjectDetailFactoringsActivity.this, TradeDetailActivity.class);
            TradeListModel model = (TradeListModel) parent.getAdapter().getItem(position);
            // Tapping the header row gives null here, since addHeaderView without data registers
            // the header with a null item, so the header never opens a trade.
            if (model == null) {
                return;
            }
            intent.putExtra("transactionId", model.transactionId);
            startActivity(intent);
        }
    };

    /**
     * Requests one page of transactions for this asset. Action 2003 (pull-down) restarts at page 0
     * and 2002 (pull-up) advances one page, and start is read from tradePage.getStart() after that
     * change. TradeListRequestTask gets the action and replaces the list for 2003 or appends
     * otherwise.
     */
    private void loadTrades(int action) {
        if (action == 2003) {
            tradePage.currentPage = 0;
        } else if (action == 2002) {
            tradePage.currentPage++;
        }

        Map<String, Object> parameter = new HashMap<String, Object>(3);
        parameter.put("start", tradePage.getStart());
        parameter.put("limit", tradePage.limit);
        parameter.put("assetId", investId);

        // Single call with id 1, the same method the batched detail request sends under id 2010.
        String request = JsonRpc.buildRequest("1", "order.asset_transaction_list", parameter);
        runInBackground(new TradeListRequestTask(this, request, false, action));
    }

    private void initViews() {
        // The header is inflated without a parent and added with addHeaderView, so the project
        // name and attribute list scroll together with the transactions.
        headerView = getLayoutInflater().inflate(R.layout.header_project_detail_factorings, null);
        contentLayout = (LinearLayout) headerView.findViewById(R.id.ll_content);
        // These two views come from the activity layout, not the header, and both route to
        // onClick.
        headerRightView = (TextView) findViewById(R.id.common_head_right);
        redeemButton = (Button) findViewById(R.id.btn_redeem);
        projectNameView = (TextView) headerView.findViewById(R.id.project_name);
        attributeListView = (ListView) headerView.findViewById(R.id.project_attribute);

        headerRightView.setOnClickListener(this);
        redeemButton.setOnClickListener(this);

        refreshListView = (PullToRefreshListView) findViewById(R.id.list3);
        tradeListView = refreshListView.getRefreshableView();
        tradeListView.addHeaderView(headerView);

        attributeAdapter = new AttributeAdapter();
        attributeListView.setAdapter(attributeAdapter);

        tradeAdapter = new TradeAdapter();
        tradeListView.setAdapter(tradeAdapter);
        tradeListView.setOnItemClickListener(tradeItemClickListener);

        // Pull-down reloads from page 0 and pull-up fetches the next page; which gestures are
        // allowed is set at the end of handleOtherMessage.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTrades(2003);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTrades(2002);
            }
        });

    }

    /**
     * Loads the detail and the first transaction page in one batched call. Resetting currentPage
     * first makes the transaction part start at the first page, matching the task's full
     * replacement of trades. The 3003 dialog also calls this.
     */
    private void loadProjectDetail() {

        tradePage.currentPage = 0;
        detailPage.currentPage = 0;

        showLoading();

        String request = buildDetailRequest();
        runInBackground(new ProjectDetailRequestTask(this, request, false));
    }

    /**
     * 批量查询
     * @return
     */
    private String buildDetailRequest() {
        // Ids and methods are parallel lists: 2008 pairs with order.asset_detail and 2010 with
        // order.asset_transaction_list, and parameter must follow the same order.
        // ProjectDetailRequestTask dispatches on these ids.
        ArrayList<String> id = new ArrayList<String>(4);
        id.add("2008");
        id.add("2010");

        ArrayList<String> method = new ArrayList<String>(4);
        method.add("order.asset_detail");
        method.add("order.asset_transaction_list");

        ArrayList<Map<String, Object>> parameter = new ArrayList<Map<String, Object>>(4);
        Map<String, Object> map1 = new HashMap<String, Object>(1);
        map1.put("assetId", investId);
        parameter.add(map1);

        Map<String, Object> map2 = new HashMap<String, Object>(3);
        map2.put("start", tradePage.getStart());
        map2.put("limit", tradePage.limit);
        map2.put("assetId", investId);
        parameter.add(map2);

        return JsonRpc.buildBatchRequest(id, method, parameter);
    }

    /**
     * Asks the server to redeem this asset; RedeemRequestTask turns the outcome into message 3001,
     * 3002 or 3003, or leaves it to the base failure handling.
     */
    private void redeem() {
        showLoading();

        Map<String, Object> parameter = new HashMap<String, Object>(1);
        parameter.put("assetId", investId);

        String request = JsonRpc.buildRequest("1", "order.redemption_fund", parameter);
        runInBackground(new RedeemRequestTask(this, request, false));
    }

    @Override
    protected void handleOtherMessage(Message message) {
        // Loading is hidden for every message, including codes this switch ignores.
        hideLoading();

        switch (message.what) {
        // A paged load finished; the task has already changed trades, so only the adapter and the
        // pull indicator need updating.
        case 2003:

            tradeAdapter.notifyDataSetChanged();

            refreshListView.onRefreshComplete();
            break;
        case 2000:

            if (investDetail != null) {
                // 根据服务器标示，设置“查看合同”按钮是否显示
                if ("1".equals(investDetail.getIsShowContract())) {
                    // The contract button text is replaced only when the server sends a non-empty
                    // btnContractTxt; otherwise the layout's text stays.
                    headerRightView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(investDetail.getBtnContractTxt()))
                        headerRightView.setText(investDetail.getBtnContractTxt());
                } else {
                    headerRightView.setVisibility(View.GONE);
                }

                contentLayout.setVisibility(View.VISIBLE);

                projectNameView.setText(investDetail.name);
                attributeAdapter.notifyDataSetChanged();

                // buttonType 2 shows the button as 赎回 and 3 as 预约赎回, and any other value hides it;
                // both visible forms call the same redeem().
                switch (investDetail.buttonType) {
                case "2":
                    redeemButton.setVisibility(View.VISIBLE);
                    redeemButton.setText("赎回");
                    break;
                case "3":
                    redeemButton.setVisibility(View.VISIBLE);
                    redeemButton.setText("预约赎回");
                    break;
                default:
                    redeemButton.setVisibility(View.GONE);
                    break;
                }
            }

            tradeAdapter.notifyDataSetChanged();
            refreshListView.onRefreshComplete();
            break;
        // Detail load failed or came back empty; an empty errorInfo[1] means no toast, as when the
        // task has already shown an error dialog.
        case 2001:
            if (!StringUtils.isEmpty(errorInfo[1]))
                showShortToast(errorInfo[1]);
            refreshListView.onRefreshComplete();

            break;
        // A paged load failed; same toast rule as 2001.
        case 2004:
            if (!StringUtils.isEmpty(errorInfo[1]))
                showShortToast(errorInfo[1]);
            refreshListView.onRefreshComplete();

            break;
        // Redemption accepted: message.obj holds the server's result string, forwarded with the
        // asset id and isRedemption to InvestRedeemApplyActivity.
        case 3001: {
            Intent intent = new Intent(this, InvestRedeemApplyActivity.class);
            intent.putExtra("redeem", (String) message.obj);
            intent.putExtra("assetId", investDetail.assetId);
            intent.putExtra("isRedemption", investDetail.isRedemption);
            startActivity(intent);

        }
            break;
        // A redemption booking already exists; the orderId from the error payload lets the second
        // button open that order in TradeDetailActivity. Each button clears noticeDialog after
        // dismissing it, so the null checks skip a second dismiss.
        case 3002: {
            final String orderId = (String) message.obj;
            noticeDialog = new CommonConfirmDialog(this, "温馨提示", "您已有一笔赎回预约申请。\n如需修改赎回份额，\n请先撤销原申请，再重新赎回。", "返回", "取消原申请", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (noticeDialog != null) {
                        noticeDialog.dismiss();
                        noticeDialog = null;
                    }
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (noticeDialog != null) {
                        noticeDialog.dismiss();
                        noticeDialog = null;
                    }

                    Intent intent = new Intent(ProjectDetailFactoringsActivity.this, TradeDetailActivity.class);
                    intent.putExtra("transactionId", orderId);
                    startActivity(intent);
                }
            });
            noticeDialog.show();
        }
            break;
        // The redemption deadline has passed; confirming reloads the detail so buttonType and the
        // button are read again.
        case 3003:
            confirmDialog = new CommonAlertDialog(this, "温馨提示", "已超过赎回申请时间，无法赎回", "确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    confirmDialog = null;

                    loadProjectDetail();

                }
            });
            confirmDialog.show();

            break;
        default:
            break;
        }

        // Runs after every message: once the loaded count reaches the server's total only
        // pull-down remains. For example, a count of 25 with 20 loaded keeps both directions.
        if (tradePage.getCurrentCount() >= tradePage.count) {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    protected void onDownloadSuccess(File file) {
        FileUtil.openFile(this, file);
    }

    /**
     * Binds trades to trade_record_list_item rows, keeping a TradeViewHolder in each row's tag for
     * reuse.
     */
    class TradeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return trades == null ? 0 : trades.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            return trades.size() > position ? trades.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // Any exception while binding is printed and the view is returned anyway, so one bad
            // row does not stop the list from drawing.
            try {
                if (position >= getCount()) {
                    return null;
                }

                TradeViewHolder holder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.trade_record_list_item, null, false);
                    holder = new TradeViewHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (TradeViewHolder) convertView.getTag();
                }

                TradeListModel model = trades.get(position);

                holder.typeView.setText(model.transactionTypeName);
                holder.amountView.setText(model.quantityDesc);
                holder.dateView.setText(model.transactionTime);
                holder.stateView.setText(model.orderStatusDesc);
                
                // Only the style value orange gives common_yellow and anything else, null
                // included, gives gray; setting both branches matters because recycled rows keep
                // their previous color.
                if("orange".equals(model.orderStatusStyle)) {
                	holder.stateView.setTextColor(getResources().getColor(R.color.common_yellow));
                }
                else {
                	holder.stateView.setTextColor(getResources().getColor(R.color.common_gray_999));
                }

                return view;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    /**
     * Caches one row's text views; nameView is hidden once per inflated row and recycled rows keep
     * that state.
     */
    class TradeViewHolder {
        TextView typeView;
        TextView amountView;
        TextView nameView;
        TextView dateView;
        TextView stateView;

        public TradeViewHolder(View view) {
            typeView = (TextView) view.findViewById(R.id.trade_type);
            amountView = (TextView) view.findViewById(R.id.trade_amount);
            nameView = (TextView) view.findViewById(R.id.trade_name);
            dateView = (TextView) view.findViewById(R.id.trade_date);
            stateView = (TextView) view.findViewById(R.id.trade_state);

            nameView.setVisibility(View.GONE);
        }
    }

    class AttributeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return attributes == null ? 0 : attributes.size();
        }

        @Override
        public Object getItem(int position) {
            return attributes.size() > position ? attributes.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows flagged v1_8 are inflated fresh every time from projectfixed_v1_8, without a tag
         * and with the arrow hidden. Other rows reuse convertView only when it carries a holder
         * tag, so a recycled v1_8 row is never cast to AttributeViewHolder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= getCount()) {
                return null;
            }

            ProjectAttribute attr = attributes.get(position);
            if (attr.v1_8) {
                convertView = inflater.inflate(R.layout.projectfixed_v1_8, null, false);
                ((TextView) convertView.findViewById(R.id.name)).setText(attr.name);
                ((TextView) convertView.findViewById(R.id.value)).setText(attr.getValue());
                ((ImageView) convertView.findViewById(R.id.img_go_to)).setVisibility(View.GONE);
            } else {
                View view = convertView;
                AttributeViewHolder holder = null;
                if (view == null || view.getTag() == null) {
                    view = inflater.inflate(R.layout.self_adaption_list_item, null, false);
                    holder = new AttributeViewHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (AttributeViewHolder) convertView.getTag();
                }
                convertView = view;

                holder.keyView.setText(attr.name);

                // A non-empty value of type urlText becomes a clickable span that hands the
                // attribute's url to AssetIncomeSpan, and LinkMovementMethod lets the span receive
                // taps; every other row shows getRichText.
                if(!TextUtils.isEmpty(attr.getValue()) && attr.getType().equals("urlText")){
                    SpannableStringBuilder builder = CommonUtil.buildClickableText(attr.getValue(), 0, attr.getValue().length(), new AssetIncomeDialog.AssetIncomeSpan(ProjectDetailFactoringsActivity.this, attr.getUrl()));
                    holder.valueView.setText(builder);
                    holder.valueView.setMovementMethod(LinkMovementMethod.getInstance());
                }else{
                    holder.valueView.setText(attr.getRichText());
                }

            }

            return convertView;
        }
    }

    class AttributeViewHolder {
        TextView keyView;
        TextView valueView;

        public AttributeViewHolder(View view) {
            keyView = (TextView) view.findViewById(R.id.attr_key);
            valueView = (TextView) view.findViewById(R.id.attr_value);
        }
    }

    /**
     * Always reports no local data, after stopping the pull indicator.
     */
    @Override
    protected boolean hasLocalData() {
        refreshListView.onRefreshComplete();

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.common_head_right:
            // fundType 1, 5, 6 or 7 opens ContractsActivity and 3 opens
            // AssetManagementContractsActivity, both with investId and fundType. Any other
            // non-blank value shows a toast naming the type, while a blank type or missing detail
            // does nothing.
            if(investDetail != null && !StringUtils.isBlank(investDetail.fundType)){
                if ("1".equals(investDetail.fundType)  || "5".equals(investDetail.fundType)
                        || "6".equals(investDetail.fundType) || "7".equals(investDetail.fundType)) {
                    Intent intent = new Intent(this, ContractsActivity.class);
                    intent.putExtra("investId", investId);
                    intent.putExtra("fundType", investDetail.fundType);
                    startActivity(intent);
                } else if ("3".equals(investDetail.fundType)) {
                    // 资管计划
                    Intent intent = new Intent(this, AssetManagementContractsActivity.class);
                    intent.putExtra("investId", investId);
                    intent.putExtra("fundType", investDetail.fundType);
                    startActivity(intent);
                } else{
                    ToastUtils.showToastText(this, "基金类型="+ investDetail.fundType+"不存在！");
                }
            }

            break;
        case R.id.btn_redeem:
            redeem();
            break;
        default:
            break;
        }
    }

}
