/*
 * Shows one investment asset's detail, with a policy list and a transaction list as the two pages
 * of a ViewPager, and drives the refund of a single policy. The first load sends one batch
 * JSON-RPC request for the detail and the first page of both lists. After that, each list pages on
 * its own through pull-to-refresh, and its position is kept in its PageModel. Every result comes
 * back as a message code to handleOtherMessage, which updates the views and then sets each list's
 * refresh mode from its page counts. A refund runs in this order: refund view, then an optional
 * fee calculation and a confirm dialog, then the refund itself, then the result screen. That chain
 * needs selectedPolicy and loadingDialog to be set first.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.InvestDetailModel;
import com.elravo.ifa.app.standard.model.PageModel;
import com.elravo.ifa.app.standard.model.PolicyListModel;
import com.elravo.ifa.app.standard.model.PolicyRefundModel;
import com.elravo.ifa.app.standard.model.ProjectAttribute;
import com.elravo.ifa.app.standard.model.TradeListModel;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.MoneyUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.StringUtils;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.Indicator;
import com.elravo.king.framework.widget.LoadingDialog;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectPolicyActivity extends BaseHeadActivity implements View.OnClickListener
{
  private ViewPager viewPager;

  private Indicator pageIndicator;

  private ListView detailList;

  private TextView tabPolicies;

  private TextView tabTransactions;

  private TextView projectNameText;

  private TextView revenueText;

  private TextView tipsText;

  private final String logTag = "ProjectPolicyActivity";

  /**
   * Page views by index: 0 is the policy page and 1 is the transaction page, matching selectTab
   * and the tab clicks.
   */
  ArrayList<View> pageViews = new ArrayList<View>(2);

  ArrayList<TradeListModel> transactions = new ArrayList<TradeListModel>();

  ArrayList<ProjectAttribute> projectAttributes = new ArrayList<ProjectAttribute>();

  ArrayList<PolicyListModel> policies = new ArrayList<PolicyListModel>();

  private LinearLayout emptyTransactionLayout;

  private LinearLayout detailContainer;

  private PullToRefreshListView transactionListView;

  private PullToRefreshListView policyListView;

  private TransactionAdapter transactionAdapter;

  private PolicyAdapter policyAdapter;

  private DetailAdapter detailAdapter;

  private String assetId;

  /**
   * Paging state for the transaction list; currentPage is moved by loadTransactions and loadData,
   * and it supplies the start and limit for each request.
   */
  PageModel transactionPage = new PageModel();

  PageModel policyPage = new PageModel();

  InvestDetailModel investDetail = null;

  /**
   * The result handler shows element 1 as a toast for the error codes 2002, 2005 and 2008, so it
   * must hold at least two elements before those codes arrive.
   */
  String[] messageParts;

  CommonConfirmDialog confirmDialog;

  LoadingDialog loadingDialog;

  /**
   * Policy that the refund requests act on; loadRefundView, the fee calculation, the refund and
   * the result screen all read its order id, so it must be non-null before loadRefundView runs.
   */
  PolicyListModel selectedPolicy;

  File downloadFile;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle("项目详情");
    setTitleText("项目详情");
    // The asset id comes from the "investId" extra and is sent with every list and detail request.
    assetId = getIntent().getStringExtra("investId");

    // Views and adapters must exist before loadData, because the result handler writes straight
    // into them.
    initViews();
    loadData();
  }

  //加载保单退保操作界面
  protected void loadRefundView()
  {
    // Dismissing any earlier dialog keeps a single progress dialog on screen; the new one cannot
    // be cancelled, which blocks input until a result code hides it.
    if (loadingDialog != null)
      loadingDialog.dismiss();
    loadingDialog = DialogUtils.createProgressDialog(this, "", true, null);
    loadingDialog.setCanceledOnTouchOutside(false);
    loadingDialog.setCancelable(false);
    loadingDialog.show();
    Map<String, Object> param = new HashMap<String, Object>(1);
    param.put("orderId", selectedPolicy.getOrderId());
    String params = JsonRpc.buildRequestWithSession("1", "order.refund_policy_view", param);
    RefundViewRequest task = new RefundViewRequest(this, this, params, false);
    runInBackground(task);
  }

  private void initViews()
  {
    detailContainer = ((LinearLayout) findViewById(R.id.detail_container));
    tabPolicies = ((TextView) findViewById(R.id.tv_policy_tab));
    tabTransactions = ((TextView) findViewById(R.id.tv_transaction_tab));

    viewPager = ((ViewPager) findViewById(R.id.policy_viewpager));
    pageIndicator = ((Indicator) findViewById(R.id.page_indicator));
    detailList = ((ListView) findViewById(R.id.detail_list));
    projectNameText = ((TextView) findViewById(R.id.tv_project_name));
    revenueText = ((TextView) findViewById(R.id.tv_revenue));
    tipsText = ((TextView) findViewById(R.id.tv_tips));

    tabPolicies.setOnClickListener(this);
    tabTransactions.setOnClickListener(this);

    // Sets up the policy page's empty state with its own text and a 110dp image converted to
    // pixels for this screen's density.
    View pageView1 = layoutInflater.inflate(R.layout.policy_list_layout, null, false);
    TextView emptyView = (TextView) pageView1.findViewById(R.id.list_empty_text);
    emptyView.setText("暂无保单");
    ImageView emptyImageView = (ImageView) pageView1.findViewById(R.id.list_empty_img);
    LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) emptyImageView.getLayoutParams();
    imageParams.width = CommonUtil.dip2px(this, 110.0F);
    imageParams.height = CommonUtil.dip2px(this, 110.0F);
    emptyImageView.setLayoutParams(imageParams);
    emptyImageView.setImageResource(R.drawable.bill_img);

    View pageView2 = layoutInflater.inflate(R.layout.transaction_list_layout, null, false);
    // Taken from the policy page, not the transaction page; the result handler shows it in place
    // of the policy list when there are no policies.
    emptyTransactionLayout = ((LinearLayout) pageView1.findViewById(R.id.list_empty_layout));
    policyListView = ((PullToRefreshListView) pageView1.findViewById(R.id.policy_list));
    transactionListView = ((PullToRefreshListView) pageView2.findViewById(R.id.transaction_list));
    ListView tListView = (ListView) transactionListView.getRefreshableView();

    ListView pListView = (ListView) policyListView.getRefreshableView();
    pListView.setDividerHeight(0);

    // Clearing first keeps the list at exactly two pages if this runs again.
    pageViews.clear();
    pageViews.add(pageView1);
    pageViews.add(pageView2);

    detailAdapter = new DetailAdapter(this);
    transactionAdapter = new TransactionAdapter(this);
    policyAdapter = new PolicyAdapter(this);
    pListView.setAdapter(policyAdapter);
    tListView.setAdapter(transactionAdapter);
    detailList.setAdapter(detailAdapter);
    tListView.setOnItemClickListener(new TransactionItemClickListener(this));

    policyListView.setOnRefreshListener(new PolicyRefreshListener(this));

    transactionListView.setOnRefreshListener(new TransactionRefreshListener(this));

    viewPager.setAdapter(new DetailPagerAdapter(this));
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {

      @Override
      public void onPageSelected(int position)
      {
        selectTab(position);
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
      }

      @Override
      public void onPageScrollStateChanged(int state)
      {

      }
    });

    // The policy tab starts highlighted until the first load picks the page to show.
    selectTab(0);
  }

  private void loadData()
  {
    // Only the transaction paging is reset; the batch request still reads policyPage's current
    // start.
    transactionPage.currentPage = 0;
    showLoading();
    String params = buildBatchParams();
    DetailRequest task = new DetailRequest(this, this, params, false);
    runInBackground(task);
  }

  // 2004 reloads from the first page, 2003 loads the next page
  private void loadTransactions(int refreshType)
  {
    if (refreshType == 2004)
      transactionPage.currentPage = 0;
    else if (refreshType == 2003)
      transactionPage.currentPage++;

    Map<String, Object> param = new HashMap<String, Object>(3);
    param.put("start", transactionPage.getStart());
    param.put("limit", transactionPage.limit);
    param.put("assetId", assetId);

    String params = JsonRpc.buildRequestWithSession("6", "order.asset_transaction_list", param);

    TransactionListRequest task = new TransactionListRequest(this, this, params, false, refreshType);
    runInBackground(task);
  }

  // 2007 reloads from the first page, 2006 loads the next page
  private void loadPolicies(int refreshType)
  {
    if (refreshType == 2007)
      policyPage.currentPage = 0;
    else if (refreshType == 2006)
      policyPage.currentPage++;
    Map<String, Object> param = new HashMap<String, Object>(3);
    param.put("start", policyPage.getStart());
    param.put("limit", policyPage.limit);
    param.put("assetId", assetId);
    String params = JsonRpc.buildRequestWithSession("6", "order.policy_list", param);
    PolicyListRequest task = new PolicyListRequest(this, this, params, false, refreshType);
    runInBackground(task);
  }

  /**
   * Highlights the tab for the given page; 2 greys both tabs, and any other value leaves the
   * colours as they are.
   */
  private void selectTab(int position)
  {
    if (position == 0)
    {
      tabPolicies.setTextColor(Color.parseColor("#1972f6"));
      tabTransactions.setTextColor(Color.BLACK);
    }
    else if (position == 1)
    {
      tabTransactions.setTextColor(Color.parseColor("#1972f6"));
      tabPolicies.setTextColor(Color.BLACK);
    }
    else if (position == 2)
    {
      tabPolicies.setTextColor(Color.BLACK);
      tabTransactions.setTextColor(Color.BLACK);
    }
  }

  /**
   * 组合一个请求参数
   */
  private String buildBatchParams()
  {
    // The three lists are parallel: entry i of moduleIds, methods and params together form one
    // call in the batch, so their order must stay aligned.
    ArrayList<String> moduleIds = new ArrayList<String>(3);
    moduleIds.add("2020");
    moduleIds.add("2021");
    moduleIds.add("2022");

    ArrayList<String> methods = new ArrayList<String>(3);
    methods.add("order.asset_detail");
    methods.add("order.asset_transaction_list");
    methods.add("order.policy_list");

    ArrayList<Map<String, Object>> params = new ArrayList<Map<String, Object>>(3);
    Map<String, Object> detailParams = new HashMap<String, Object>(1);
    detailParams.put("assetId", assetId);
    params.add(detailParams);

    Map<String, Object> transactionParam = new HashMap<String, Object>(3);
    transactionParam.put("start", transactionPage.getStart());
    transactionParam.put("limit", transactionPage.limit);
    transactionParam.put("assetId", assetId);
    params.add(transactionParam);

    Map<String, Object> policyParam = new HashMap<String, Object>(3);
    policyParam.put("start", policyPage.getStart());
    policyParam.put("limit", policyPage.limit);
    policyParam.put("assetId", assetId);
    params.add(policyParam);

    return JsonRpc.buildBatchRequest(moduleIds, methods, params);
  }

  @Override
  protected void handleOtherMessage(Message msg)
  {
    // The progress indicator is hidden before any code is handled, whatever the outcome.
    hideLoading();

    switch (msg.what)
    {
    case 1999:
      if (investDetail != null)
      {
        detailContainer.setVisibility(View.VISIBLE);
        projectNameText.setText(investDetail.name);
        // If the revenue parses as a number it is formatted as money; otherwise the raw text is
        // used, so "abc" shows as "abc元" and a null value, whose parse throws, shows as "null元".
        String totalRevenue = null;
        try
        {
          double total = Double.parseDouble(investDetail.totalRevenue);
          totalRevenue = MoneyUtils.format(total) + "元";
        }
        catch (Exception e)
        {
          totalRevenue = investDetail.totalRevenue + "元";
        }
        revenueText.setText(totalRevenue);
        tipsText.setText(investDetail.tips);

        detailAdapter.notifyDataSetChanged();
      }

      // The transaction page is the default; the policy page is chosen only when at least one
      // policy loaded, and the policy empty layout is toggled to match.
      int index = 1;
      if (policies != null && policies.size() > 0)
      {
        policyAdapter.notifyDataSetChanged();
        policyListView.onRefreshComplete();
        index = 0;
        emptyTransactionLayout.setVisibility(View.GONE);
        policyListView.setVisibility(View.VISIBLE);
      }
      else
      {
        emptyTransactionLayout.setVisibility(View.VISIBLE);
        policyListView.setVisibility(View.GONE);
      }
      selectTab(index);
      viewPager.setCurrentItem(index);

      transactionAdapter.notifyDataSetChanged();
      transactionListView.onRefreshComplete();
      break;

    case 2004:
      transactionAdapter.notifyDataSetChanged();
      transactionListView.onRefreshComplete();
      break;

    case 2007:
      policyAdapter.notifyDataSetChanged();
      policyListView.onRefreshComplete();
      break;

    case 2002:
      // Each error code shows the server text from messageParts, when there is one, and stops the
      // spinner only on the lists that the request covered.
      if (!StringUtils.isEmpty(messageParts[1]))
        showShortToast(messageParts[1]);
      transactionListView.onRefreshComplete();
      policyListView.onRefreshComplete();
      break;

    case 2005:
      if (!StringUtils.isEmpty(messageParts[1]))
        showShortToast(messageParts[1]);
      transactionListView.onRefreshComplete();
      break;

    case 2008:
      if (!StringUtils.isEmpty(messageParts[1]))
        showShortToast(messageParts[1]);
      policyListView.onRefreshComplete();
      break;

    case 2009:
      handleRefundResponse((String) msg.obj);
      break;

    case 2010:
      try
      {
        JSONObject jsonObject = new JSONObject((String) msg.obj);
        // Reads the fee, the refundable amount and the available money from the fee-calculation
        // result; a missing key throws JSONException, which is logged, and the dialog is hidden.
        double fee = jsonObject.getDouble("fee");
        double amount = jsonObject.getDouble("amount");
        double availableMoney = jsonObject.getDouble("availableMoney");
        StringBuffer tips = new StringBuffer();
        // With fee 5 and availableMoney 995, the text reads "当前可退995.0元，已扣手续费5.0元" and then asks
        // for confirmation, because the doubles are appended as they are; with no fee, only the
        // question is shown.
        if (fee > 0)
        {
          tips.append("当前可退").append(availableMoney).append("元，已扣手续费").append(fee)
              .append("元\n\n请确认是否退保？");
        }
        else
        {
          tips.append("请确认是否退保？");
        }
        // The amount from this response goes with the confirm button and is later sent as the
        // refund amount.
        confirmDialog = new CommonConfirmDialog(this, "温馨提示", tips.toString(), "取消", "确认退保",
            new CancelClickListener(), new RefundConfirmListener(amount));
        loadingDialog.hide();
        confirmDialog.show();
      }
      catch (JSONException e)
      {
        LogUtil.logError(logTag, e.toString());
        loadingDialog.hide();
      }
      break;

    case 2011:
      Intent intent = new Intent(this, PolicyRefundResultActivity.class);
      // The result screen gets the selected policy's order id under the key "transactionId".
      intent.putExtra("transactionId", selectedPolicy.getOrderId());
      startActivity(intent);
      break;

    case 2012:
      loadingDialog.hide();
      break;

    default:
      break;
    }
    // After every message, each list allows pull-up for the next page only while fewer items are
    // loaded than the total; for example, 20 of 25 gives BOTH and 25 of 25 gives PULL_FROM_START.
    if (transactionPage.getCurrentCount() >= transactionPage.count)
      transactionListView.setMode(Mode.PULL_FROM_START);
    else
      transactionListView.setMode(Mode.BOTH);

    if (policyPage.getCurrentCount() >= policyPage.count)
      policyListView.setMode(Mode.PULL_FROM_START);
    else
      policyListView.setMode(Mode.BOTH);
  }

  /**
   * Branches on the refund view's type: "0" moves on to the fee calculation and keeps the progress
   * dialog up, "1" opens the refund form with the parsed model, and anything else just hides the
   * dialog. A parse failure or a null type is caught here and also hides it.
   */
  private void handleRefundResponse(String result)
  {
    try
    {
      PolicyRefundModel refundInfo = JsonUtils.fromJson(result, PolicyRefundModel.class);
      if (refundInfo.type.equals("0"))
      {
        requestRefundCalc();
      }
      else if (refundInfo.type.equals("1"))
      {
        loadingDialog.hide();
        Intent intent = new Intent(this, PolicyRefundActivity.class);
        intent.putExtra("refundModel", refundInfo);
        startActivity(intent);
      }
      else
      {
        loadingDialog.hide();
      }
    }
    catch (Exception e)
    {
      LogUtil.logError(logTag, e.toString());
      loadingDialog.hide();
    }
  }

  /**
   * Sends the confirmed refund, using the amount carried by RefundConfirmListener from the
   * fee-calculation response.
   */
  private void requestRefund(Object serviceFee)
  {
    showLoading();
    Map<String, Object> param = new HashMap<String, Object>(2);
    param.put("orderId", selectedPolicy.getOrderId());
    param.put("amount", serviceFee);
    String params = JsonRpc.buildRequestWithSession("1", "order.refund_policy", param);
    RefundRequest task = new RefundRequest(this, this, params, false);
    runInBackground(task);
  }

  /**
   * Asks the server to work out the refund for the policy's value; the dialog from loadRefundView
   * stays visible until code 2010 or 2012 hides it.
   */
  private void requestRefundCalc()
  {
    Map<String, Object> param = new HashMap<String, Object>(2);
    param.put("orderId", selectedPolicy.getOrderId());
    param.put("amount", selectedPolicy.getValue());
    String params = JsonRpc.buildRequestWithSession("1", "order.calc_refund_policy", param);
    CalcRefundRequest task = new CalcRefundRequest(this, this, params, false);
    runInBackground(task);
  }

  @Override
  protected boolean hasLocalData()
  {
    // Stops both refresh spinners and reports no local data.
    transactionListView.onRefreshComplete();
    policyListView.onRefreshComplete();
    return false;
  }

  /**
   * Holds the amount from the fee calculation until the user confirms, then closes the dialog and
   * sends the refund.
   */
  private class RefundConfirmListener implements View.OnClickListener
  {
    Object serviceFee;

    public RefundConfirmListener(Object fee)
    {
      serviceFee = fee;
    }

    @Override
    public void onClick(View view)
    {
      confirmDialog.dismiss();
      requestRefund(serviceFee);
    }
  }

  private class CancelClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View view)
    {
      confirmDialog.dismiss();
    }
  }

  @Override
  public void onClick(View view)
  {
    // A tab tap moves the pager and also sets the highlight directly, in step with the page-change
    // listener.
    switch (view.getId())
    {
    case R.id.tv_policy_tab:
      viewPager.setCurrentItem(0);
      selectTab(0);
      break;

    case R.id.tv_transaction_tab:
      viewPager.setCurrentItem(1);
      selectTab(1);
      break;
    }
  }

  @Override
  protected void onDownloadSuccess(File file)
  {
    // Hands a finished download to FileUtil to open.
    FileUtil.openFile(this, file);
  }

  @Override
  protected void onDestroy()
  {
    // The progress dialog is dismissed before the activity is torn down, so its window does not
    // outlive the activity.
    if (loadingDialog != null)
      loadingDialog.dismiss();
    super.onDestroy();
  }
}
