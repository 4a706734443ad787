/*
 * Backs a RecyclerView list of payment methods, one row per PayValidPaymentModel. Each row shows
 * the method name, optional comment and tips lines, a check icon reflecting selection, and an icon
 * chosen by type code. Rows that are not available are drawn with disabled colors and icons. The
 * RecyclerView entry points delegate to typed create and bind methods that work with
 * PaymentViewHolder.
 */
package com.elravo.ifa.app.standard.ui.pay;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PayValidPaymentModel;
import com.elravo.king.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Replaced by the constructor argument, which may be null; getItemCount then reports 0.
     */
    private List<PayValidPaymentModel> items = new ArrayList<>();

    /**
     * Keeps the caller's list itself rather than a copy, so changes to that list appear once the
     * adapter is notified.
     */
    public PaymentMethodAdapter(Activity activity, List<PayValidPaymentModel> models) {
        this.activity = activity;
        this.items = models;
    }

    public PaymentViewHolder onCreatePaymentViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View layoutView = LayoutInflater.from(activity).inflate(R.layout.item_valid_payment, parent, false);

        PaymentViewHolder viewHolder = new PaymentViewHolder(layoutView);
        return viewHolder;
    }

    public void onBindPaymentViewHolder(PaymentViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getName());

        // An empty comment or tip hides that line, so a recycled row never keeps the previous
        // item's text visible.
        if (!StringUtils.isEmpty(items.get(position).getComment())) {
            holder.commentView.setText(items.get(position).getComment());
            holder.commentView.setVisibility(View.VISIBLE);
        } else {
            holder.commentView.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(items.get(position).getTips())) {
            holder.limitView.setText(items.get(position).getTips());
            holder.limitView.setVisibility(View.VISIBLE);
        } else {
            holder.limitView.setVisibility(View.GONE);
        }

        //改变文本属性等
        if (items.get(position).getStatus().equals("1") && items.get(position).isFlag_enable()) {
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.common_black));
            holder.commentView.setTextColor(activity.getResources().getColor(R.color.color_2f6ff1));
            holder.limitView.setTextColor(activity.getResources().getColor(R.color.common_gray_999));
            if (items.get(position).isFlag_select()) {
                holder.checkIcon.setImageResource(R.drawable.choose_green_select);
            } else {
                holder.checkIcon.setImageResource(R.drawable.choose_green_unselect);
            }
        } else {
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.text_disable_color));
            holder.commentView.setTextColor(activity.getResources().getColor(R.color.note_disable_color));
            holder.limitView.setTextColor(activity.getResources().getColor(R.color.note_disable_color));
            holder.checkIcon.setImageResource(R.drawable.choose_green_unselect_disable);
        }

        //根据支付类型显示图标
        switch (items.get(position).getType()) {
            // Types "1" and "4" share one icon pair, as do "2", "5" and "7".
            case "1":
            case "4":
                if (items.get(position).isFlag_enable()) {
                    holder.paymentIcon.setImageResource(R.drawable.pay_online);
                } else {
                    holder.paymentIcon.setImageResource(R.drawable.pay_online_disable);
                }
                break;

            case "2":
            case "5":
            case "7":
                if (items.get(position).isFlag_enable()) {
                    holder.paymentIcon.setImageResource(R.drawable.pay_transfer);
                } else {
                    holder.paymentIcon.setImageResource(R.drawable.pay_transfer_disable);
                }
                break;

            case "3":
                if (items.get(position).isFlag_enable()) {
                    holder.paymentIcon.setImageResource(R.drawable.pay_mpos);
                } else {
                    holder.paymentIcon.setImageResource(R.drawable.pay_mpos_disable);
                }
                break;

            case "8":  //支付宝
                if (items.get(position).isFlag_enable()) {
                    holder.paymentIcon.setImageResource(R.drawable.icon_pay_alipay);
                } else {
                    holder.paymentIcon.setImageResource(R.drawable.pay_alipay_disable);
                }
                break;

            case "9":
                if (items.get(position).isFlag_enable()) { //微信支付
                    holder.paymentIcon.setImageResource(R.drawable.icon_pay_wechat);
                } else {
                    holder.paymentIcon.setImageResource(R.drawable.pay_wechat_disable);
                }
                break;
        }

    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    /**
     * Holds the row views looked up once per inflated layout, so binding does no lookups.
     */
    class PaymentViewHolder extends RecyclerView.ViewHolder {
        //付款方式
        ImageView paymentIcon;
        //付款标题
        TextView titleView;
        //银行卡限制说明
        TextView commentView;
        //银行卡限制
        TextView limitView;
        //勾选图标
        ImageView checkIcon;

        public PaymentViewHolder(View itemView) {
            super(itemView);

            paymentIcon = (ImageView) itemView.findViewById(R.id.icon_pay_way);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            commentView = (TextView) itemView.findViewById(R.id.txt_bank_comment);
            limitView = (TextView) itemView.findViewById(R.id.txt_bank_limit);
            checkIcon = (ImageView) itemView.findViewById(R.id.icon_check);
        }
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates PaymentViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        onBindPaymentViewHolder((PaymentViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreatePaymentViewHolder(parent, viewType);
    }
}
