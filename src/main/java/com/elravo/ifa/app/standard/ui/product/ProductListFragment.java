/*
 * Shows one product category in a pull-to-refresh list, fetched in pages of ten. loadProducts
 * sends a product.product_list request with a start offset from pageIndex. The request reports
 * back through handler messages 3000 to 3002, which end the refresh and choose the pull mode.
 * Message 4000 adds one second to every product's now_time each second so the countdowns move.
 * getItemView renders each row from products, and for super-appointment items it first works out
 * the status from the start, end and now times. Messages 5000 to 5002 handle an unpaid order and
 * run only when logged in; 6000 shows the update dialog and 7000 the purchase-reminder alert.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.UserSession;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProductListModel;
import com.elravo.ifa.app.standard.model.TradeDetailModel;
import com.elravo.ifa.app.standard.model.UpdateModel;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.update.UpdateDialog;
import com.elravo.ifa.app.standard.ui.invest.TradeDetailActivity;
import com.elravo.ifa.app.standard.ui.view.CircleProgress;
import com.elravo.ifa.app.standard.ui.view.CircleProgressText;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.util.DateUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.CountdownFormatter;
import com.elravo.king.framework.util.CommonUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.widget.CommonConfirmDialog;
import com.elravo.king.framework.widget.CommonAlertDialog;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshListView;
import com.elravo.king.framework.widget.pulltorefresh.PullToRefreshBase.Mode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ObjectAnimator, used for the progress arc, needs API level 11.
 */
@TargetApi(11)
public class ProductListFragment extends BaseFragment {

    private LayoutInflater layoutInflater;
    private View rootView;              // 当前主视图
    private ProductListAdapter adapter;
    private PullToRefreshListView listView;
    private ObjectAnimator progressAnimator;

    CommonConfirmDialog dialog;
    /**
     * The rows read this list, and each 4000 tick writes to it by advancing now_time in place.
     */
    List<ProductListModel> products = new ArrayList<ProductListModel>(1);
    /**
     * Zero-based page number. The request offset is pageIndex * pageSize, so page 2 asks for start
     * 20 with limit 10.
     */
    int pageIndex = 0;
    int pageSize = 10;
    int lastLoadCount = 0;
    boolean loading = false;
    /**
     * True only while a 2002 load-more request is pending. The failure paths use it to step
     * pageIndex back by one.
     */
    boolean loadingMore = false;
    private String category = "1";

    public ProductListFragment() {
    }

    /**
     * The category is also saved in the argument bundle. If the system recreates the fragment
     * through the empty constructor, onCreate reads it back from there.
     */
    public ProductListFragment(String category) {
        this.category = category;
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle arg2) {
        // 获取当前主视图
        if (rootView == null) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.product_list_new,
                    container, false);

            adapter = new ProductListAdapter(this);
            listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
            listView.getRefreshableView().setAdapter(adapter);
            listView.getRefreshableView().setOnItemClickListener(new ProductItemClickListener(this));

            listView.setOnRefreshListener(new ListRefreshListener(this));


            // 获取列表数据
            loadProducts(2000);
        }

        // 从原父视图中移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = getArguments().getString("category");
        }
    }

    @Override
    protected boolean isNetworkConnected() {
        // Stops the pull-to-refresh spinner so a failed request does not leave the list stuck
        // refreshing, and steps back the page of a failed load-more.
        listView.onRefreshComplete();
        if (loadingMore) {
            // Undoes the increment made by loadProducts. For example, a failed load of page 3 sets
            // pageIndex back to 2, so the next pull-up asks for page 3 again.
            pageIndex--;
            loadingMore = false;
        }
        return false;
    }

    @Override
    protected void onMessage(Message msg) {

        // 3000 keeps both pull directions so more pages can be loaded. 3001 allows only pull-down,
        // which turns load-more off. 3002 also rolls back a pending load-more page.
        if (msg.what == 3000) {
            loadingMore = false;
            hideProgressDialog();
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            listView.setMode(Mode.BOTH);
        } else if (msg.what == 3001) {
            loadingMore = false;
            hideProgressDialog();
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            listView.setMode(Mode.PULL_FROM_START);
        } else if (msg.what == 3002) {
            if (loadingMore) {
                pageIndex--;
                loadingMore = false;
            }
            hideProgressDialog();
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            listView.setMode(Mode.BOTH);
        } else if (msg.what == 4000) {
            // now_time is a numeric string that gains one each tick. The rows treat it as seconds,
            // and a non-numeric value makes parseLong throw.
            for (int i = 0; i < products.size(); i++) {
                ProductListModel product = products.get(i);

                Long nowTime = Long.parseLong(product.now_time);
                nowTime = nowTime + 1;
                product.now_time = nowTime.toString();
            }
            // The clock keeps ticking while the page is hidden; only the redraw is skipped.
            if (visible) {
                adapter.notifyDataSetChanged();
            }
            // Re-posting itself makes a one-second loop. onDestroy removes pending 4000 messages,
            // which ends it.
            sendDelayedMessage(4000, 1000L);
        }

        // The order messages 5000 to 5002 are ignored while the user is logged out.
        if (UserSession.isLoggedIn) {
            if (msg.what == 5000) {

                TradeDetailModel trade = (TradeDetailModel) msg.obj;

                // Both buttons get the same trade: the first button cancels the order and the
                // second opens it.
                dialog = new CommonConfirmDialog(getActivity(),
                        "提示", "您有一笔该产品未支付订单，请先处理这个订单", "直接取消", "查看订单",
                        new CancelOrderListener(this, trade),
                        new ViewOrderListener(this, trade));

                dialog.show();

            } else if (msg.what == 5001) {

                TradeDetailModel trade = (TradeDetailModel) msg.obj;

                HashMap<String, Object> paramsMap = new HashMap<String, Object>(
                        1);

                paramsMap.put("invoiceId", trade.invoiceId);

                String token = "1";
                String service = "order.cancel_invoice";

                // Unlike the product list request, this one is built with the session variant, and
                // it carries the invoiceId of the unpaid trade.
                String url = JsonRpc.buildRequestWithSession(token, service, paramsMap);

                CancelInvoiceRequest myReq = new CancelInvoiceRequest(this, this,
                        url);
                execute(myReq);
            } else if (msg.what == 5002) {

                TradeDetailModel trade = (TradeDetailModel) msg.obj;

                Intent intent = new Intent(getActivity(),
                        TradeDetailActivity.class);
                // The detail screen is opened by transactionId, not by the invoiceId used for
                // cancelling.
                intent.putExtra("transactionId", trade.transactionId);

                startActivity(intent);
            }
        }

        if (6000 == msg.what) {// 更新

            UpdateModel model = (UpdateModel) msg.obj;

            boolean isForced = "1".equals(model.isForced);

            AppPrefs.setUpdateVersion(getActivity(),model.versionCode);

            UpdateDialog dialog = new UpdateDialog(getActivity(), "有版本更新"
                    + "(" + model.version + ")", model.message, model.url,
                    isForced);
            dialog.show();
        }

        if (7000 == msg.what) {// 购买提醒

            CommonAlertDialog dialog = new CommonAlertDialog(getActivity(), "提示",
                    "已添加购买提醒，产品开售前将提醒您哦！", "好的");

            dialog.show();
        }
    }

    View getItemView(int position, View convertView, ViewGroup parent) {

        // Returns null for a position past the end of products, which can happen if the list
        // shrinks before the adapter is told.
        if (position >= products.size()) {
            return null;
        }

        ProductItemHolder holder;

        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.product_list_item_new,
                    null, false);

            holder = new ProductItemHolder(this);

            holder.categoryTagButton = (Button) convertView.findViewById(R.id.product_category_tag);

            holder.endDateView = (TextView)convertView.findViewById(R.id.product_end_date);

            holder.nameView = (TextView) convertView.findViewById(R.id.product_name);

            holder.rateView = (TextView) convertView.findViewById(R.id.product_rate);
            holder.rateTailView = (TextView) convertView.findViewById(R.id.product_rate_tail);
            holder.lifeTimeView = (TextView) convertView.findViewById(R.id.product_life_time);
            holder.lifeTimeTailView = (TextView) convertView.findViewById(R.id.product_life_time_tail);
            holder.appointmentTimeView = (TextView) convertView.findViewById(R.id.product_appointment_time);
            holder.progressView = (CircleProgress) convertView.findViewById(R.id.product_circle);
            holder.minSingleView = (TextView) convertView.findViewById(R.id.product_min_investment);
            holder.minSingleTailView = (TextView) convertView.findViewById(R.id.product_min_investment_tail);

            holder.appointmentOnlyView = (TextView) convertView.findViewById(R.id.product_appointment_only);
            holder.activeIcon =  (ImageView) convertView.findViewById(R.id.product_active_icon);
            holder.progressTextView = (CircleProgressText) convertView.findViewById(R.id.product_circle_text);

            holder.rateHeadView = (TextView) convertView.findViewById(R.id.product_rate_head_tag);
            holder.lifeTimeHeadView = (TextView) convertView.findViewById(R.id.product_life_time_head_tag);
            holder.extraView = (TextView) convertView.findViewById(R.id.product_extra);
            convertView.setTag(holder);

        } else {

            holder = (ProductItemHolder) convertView.getTag();

            // A recycled row still shows the previous item's arc, so it is reset to zero before
            // this item's progress is drawn.
            holder.progressView.setProgress(0.0F);
        }

        ProductListModel product = products.get(position);

        //时间处理
        long nowTime = new Date().getTime();
        long startTime = nowTime;
        long endTime = nowTime;
        float percent = 1;
        try{
            startTime = Long.parseLong(product.start_time);
            endTime = Long.parseLong(product.end_time);
            nowTime = Long.parseLong(product.now_time);
            // has_percent is a percentage string, so "35" gives 0.35.
            percent = Float.parseFloat(product.has_percent) / 100;
        }
        catch(Exception e){
            // 解析失败时其余时间沿用本机时间，进度按满额处理
        }

        // For super-appointment items the server status is replaced by one derived from the times.
        // With start 1000, end 2000 and now 1500 it becomes "1"; now 900 gives "2" and now 2000
        // gives "3".
        if("1".equalsIgnoreCase(product.getIs_super_appointment())){
            if(nowTime < startTime){
                //开约前
                product.setProduct_status("2");
            }else if(startTime <= nowTime && nowTime < endTime){
                product.setProduct_status("1");
            }else{
                product.setProduct_status("3");
            }
        }


        // The status picks the row layout: "3" ended, "2" not yet open, "1" or "4" open. Any other
        // status leaves the time labels and icons as the recycled view had them.
        if(product.product_status.equalsIgnoreCase("3"))
        {//已结束
            if(product.getIs_super_appointment().equalsIgnoreCase("1"))
            {//超级预约
                holder.appointmentOnlyView.setVisibility(View.VISIBLE);
                holder.appointmentOnlyView.setText("仅限理财师预约");
                holder.appointmentTimeView.setVisibility(View.VISIBLE);
                holder.endDateView.setVisibility(View.GONE);
                holder.appointmentTimeView.setText(DateUtils.formatTimestamp(endTime, "M月d日H点结束"));
            }
            else
            {//普通
                holder.appointmentOnlyView.setVisibility(View.GONE);
                holder.appointmentTimeView.setVisibility(View.GONE);
                holder.endDateView.setVisibility(View.VISIBLE);
                holder.endDateView.setText(DateUtils.formatTimestamp(endTime, "M月d日H点结束"));
            }

            //活动表情处理
            if("1".equalsIgnoreCase(product.getActive_flag()))
            {
                holder.activeIcon.setVisibility(View.VISIBLE);
                holder.activeIcon.setBackgroundResource(R.drawable.product_list_icon_lock);
            }
            else
            {
                holder.activeIcon.setVisibility(View.GONE);
            }

            //进度显示
            {
                holder.progressTextView.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                // Ended rows always use the grey text badge instead of the arc, whatever
                // has_percent holds.
                holder.progressTextView.setCricleColor(Color.parseColor("#E8E8E8"));
                holder.progressTextView.setTextColor(Color.parseColor("#999999"));
                holder.progressTextView.setProgress("已结束");
            }
        }
        else if(product.product_status.equalsIgnoreCase("2"))
        {//未开约
            if(product.getIs_super_appointment().equalsIgnoreCase("1"))
            {//超级预约
                holder.appointmentOnlyView.setVisibility(View.VISIBLE);
                holder.endDateView.setVisibility(View.GONE);
                holder.appointmentTimeView.setVisibility(View.VISIBLE);
                holder.appointmentOnlyView.setText("仅限理财师预约");
                holder.appointmentTimeView.setText(DateUtils.formatTimestamp(startTime, "M月d日H点开约"));
            }
            else
            {
                holder.appointmentOnlyView.setVisibility(View.GONE);
                holder.endDateView.setVisibility(View.VISIBLE);
                holder.appointmentTimeView.setVisibility(View.GONE);
                holder.endDateView.setText(DateUtils.formatTimestamp(startTime, "M月d日H点开售"));
            }

            //活动表情处理
            if("1".equalsIgnoreCase(product.getActive_flag()))
            {
                holder.activeIcon.setVisibility(View.VISIBLE);
                holder.activeIcon.setBackgroundResource(R.drawable.product_list_icon_new);
            }
            else
            {
                holder.activeIcon.setVisibility(View.GONE);
            }

            //显示进度
            if ("999".equals(product.getHas_percent())) {
                holder.progressTextView.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.progressTextView.setCricleColor(Color.parseColor("#E8E8E8"));
                holder.progressTextView.setTextColor(Color.parseColor("#999999"));
                holder.progressTextView.setProgress("无限量");
            } else {
                holder.progressTextView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setCricleColor(Color.parseColor("#e8e8e8"));
                holder.progressView.setCricleProgressColor(Color.parseColor("#bbbbbb"));
                holder.progressView.setTextColor(Color.parseColor("#999999"));
            }
        }
        else if(product.product_status.equalsIgnoreCase("1") || product.product_status.equalsIgnoreCase("4"))//可预约 已预约
        {
            // Remaining seconds, split below into days, hours, minutes and seconds. For example,
            // 90061 gives 1 day, 1 hour, 1 minute and 1 second.
            long deltaSecond = endTime - nowTime;
            if(deltaSecond <= 0)
            {
                deltaSecond = 0;
                // Marking the product ended here only changes how the row is drawn next time; this
                // pass still shows a zero countdown.
                product.setProduct_status("3");//结束了
            }

            long second  = deltaSecond%60;
            long minute = deltaSecond/60;
            long hour = minute/60;
            minute = minute%60;
            long day = hour/24;
            hour = hour%24;
            String strSecond = CountdownFormatter.formatCountdown(day, hour, minute, second, "#ec2c2c");

            if(product.getIs_super_appointment().equalsIgnoreCase("1"))
            {//超级预约
                // 604800 seconds is seven days. The countdown is shown only inside that window.
                if(deltaSecond <= 604800) {//一周
                    holder.appointmentOnlyView.setVisibility(View.VISIBLE);
                    holder.appointmentOnlyView.setText("仅限理财师预约");
                    holder.endDateView.setVisibility(View.GONE);
                    holder.appointmentTimeView.setVisibility(View.VISIBLE);
                    holder.appointmentTimeView.setText(Html.fromHtml(strSecond));
                }
                else
                {
                    holder.appointmentOnlyView.setVisibility(View.GONE);
                    holder.endDateView.setVisibility(View.VISIBLE);
                    holder.appointmentTimeView.setVisibility(View.GONE);
                    holder.endDateView.setText("仅限理财师预约");
                }
            }
            else
            {
                holder.appointmentOnlyView.setVisibility(View.GONE);
                holder.endDateView.setVisibility(View.VISIBLE);
                holder.appointmentTimeView.setVisibility(View.GONE);
                if(deltaSecond <= 604800) {//一周
                    holder.endDateView.setText(Html.fromHtml(strSecond));
                }
                else{
                    // More than a week ahead, ordinary open products show an empty end label.
                    holder.endDateView.setText("");
                }
            }

            //活动表情显示
            if("1".equalsIgnoreCase(product.getActive_flag()))
            {
                holder.activeIcon.setVisibility(View.VISIBLE);
                holder.activeIcon.setBackgroundResource(R.drawable.product_list_icon_new);
            }
            else
            {
                holder.activeIcon.setVisibility(View.GONE);
            }

            //显示进度
            if ("999".equals(product.getHas_percent())) {
                holder.progressTextView.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.progressTextView.setCricleColor(Color.parseColor("#4791ff"));
                holder.progressTextView.setTextColor(Color.parseColor("#1972f6"));
                holder.progressTextView.setProgress("无限量");
            } else {
                holder.progressTextView.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.progressView.setCricleColor(Color.parseColor("#D5E6FF"));
                holder.progressView.setCricleProgressColor(Color.parseColor("#4791ff"));
                holder.progressView.setTextColor(Color.parseColor("#1972f6"));
            }
        }

        holder.categoryTagButton.setText(product.product_category_tag);

        holder.nameView.setText(product.product_list_name);

        {
            holder.rateHeadView.setText(product.getCustom_benefit_rate_head());
            holder.rateView.setText(product.custom_benefit_rate);
            // A tail that contains % alongside other text, such as "+1%", is turned into HTML by
            // formatRateTail. A bare "%" or a tail without % is shown as it is.
            if (product.custom_benefit_rate_tail.contains("%") && !product.custom_benefit_rate_tail.equals("%")) {
                String rateTail2 = CommonUtil.formatRateTail(product.custom_benefit_rate_tail, true);
                holder.rateTailView.setText(Html.fromHtml(rateTail2));
            }
            else {
                holder.rateTailView.setText(product.custom_benefit_rate_tail);
            }
            
            holder.lifeTimeHeadView.setText(product.getLife_time_head());
            // Text without a digit, such as a word for flexible terms, uses the smaller 13 size.
            // Numeric terms such as "12" use 20.
            if(!containsDigit(product.life_time)){
                holder.lifeTimeView.setText(product.life_time);
                holder.lifeTimeView.setTextSize(13);
                holder.lifeTimeTailView.setText(product.life_time_tail);
            }else{
                holder.lifeTimeView.setText(product.life_time);
                holder.lifeTimeView.setTextSize(20);
                holder.lifeTimeTailView.setText(product.life_time_tail);
            }

            // 进度动画
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }

            // is_show is stored on the model, so each product animates only the first time it is
            // drawn. Scrolling back to it later sets the arc without animation.
            if (!product.is_show) {
                animateProgress(holder.progressView, null, percent, 600);
                holder.progressView.setProgress((int) (percent * 100), true);
                product.is_show = true;
            } else {
                holder.progressView.setProgress((int) (percent * 100), false);
            }

            // An empty value leaves the text the recycled row already had.
            if(!product.getMin_single().equals("")){
                holder.minSingleView.setText(product.getMin_single());
            }

            if(!product.getMin_single_tail().equals("")){
                holder.minSingleTailView.setText(product.getMin_single_tail());
            }
        }

        return convertView;
    }

    private void animateProgress(CircleProgress progress, Animator.AnimatorListener listener, float percent,int duration) {
        // The "progress" property name makes ObjectAnimator call the view's progress setter on
        // each frame, ending at percent.
        progressAnimator = ObjectAnimator.ofFloat(progress, "progress", percent);
        progressAnimator.setDuration(duration);
        progressAnimator.addListener(new ProgressAnimatorListener(this));

        if(listener!=null){
        	progressAnimator.addListener(listener);
        }

        progressAnimator.reverse();
        progressAnimator.start();
    }

    void loadProducts(int type) {
        loading = false;
        // Only type 2002 counts as load-more, which makes the failure handlers roll back
        // pageIndex.
        loadingMore = type == 2002;

        // 2000 is the first load with a progress dialog, 2001 is a pull-down refresh from page 0,
        // and 2002 is the next page. Any other type keeps the current pageIndex.
        if (type == 2000) {

            pageIndex = 0;
            showProgressDialog();

        } else if (type == 2001) {

            pageIndex = 0;

        } else if (type == 2002) {

            pageIndex = pageIndex + 1;

        }

        HashMap<String, String> paramsMap = new HashMap<String, String>(3);

        paramsMap.put("start", pageIndex * pageSize + "");
        paramsMap.put("limit", pageSize + "");
        paramsMap.put("category", category);

        String token = "1";
        String service = "product.product_list";

        String url = JsonRpc.buildRequest(token, service, paramsMap);
        // The load type goes with the request, so the reply can be handled per kind.
        ProductListRequest myReq = new ProductListRequest(this,
                this, url, false, true, type);
        execute(myReq);
    }

    public boolean containsDigit(String lifeTime){
        // Matches when the string has a digit anywhere. Because "." does not cross line breaks, a
        // digit after a newline is not found, and a null argument throws.
        Pattern p = Pattern.compile(".*\\d+.*");
        Matcher m = p.matcher(lifeTime);
        return m.matches();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // 生命周期方法
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsFacade.onPageStart("产品列表");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsFacade.onPageEnd("产品列表");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the one-second countdown loop started by message 4000.
        mHandler.removeMessages(4000);
    }
}
