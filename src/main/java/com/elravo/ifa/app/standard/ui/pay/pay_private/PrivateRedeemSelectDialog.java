/*
 * Bottom-sheet dialog that lists redemption options of type PrivateRedeemModel.MinTreDeemBean,
 * marks the current choice and reports a tap to a listener. The constructor stores the title, the
 * list, the preselected item and the listener. onCreate inflates the layout and calls initViews to
 * wire the list, and show() then stretches the window across the bottom of the screen.
 */
package com.elravo.ifa.app.standard.ui.pay.pay_private;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.PrivateRedeemModel;
import com.elravo.ifa.app.standard.ui.view.RecyclerViewDivider;
import com.elravo.king.framework.util.StringUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PrivateRedeemSelectDialog extends Dialog {

    private RecyclerView recyclerView;

    private ImageView closeButton;

    /**
     * Built in initViews over the same list reference that the constructor received.
     */
    CommonAdapter<PrivateRedeemModel.MinTreDeemBean> adapter;

    List<PrivateRedeemModel.MinTreDeemBean> items = new ArrayList<>();

    private PayTypeSelectListener listener;

    /**
     * 支付类型选择listener
     *
     */
    public interface PayTypeSelectListener {
        /***
         *
         * @param item 选择的item
         */
        void onItemSelected(PrivateRedeemModel.MinTreDeemBean item);

    }

    private String title;

    /**
     * Compared by getValue to decide which row shows the check icon, and replaced when a row is
     * tapped.
     */
    private PrivateRedeemModel.MinTreDeemBean  selectedItem;

    private TextView titleView;


    public PrivateRedeemSelectDialog(Context context,String  title, List<PrivateRedeemModel.MinTreDeemBean> items, PrivateRedeemModel.MinTreDeemBean selectedItem, PayTypeSelectListener listener) {
        super(context, R.style.SuperDialog);
        this.title = title;
        this.items = items;
        this.selectedItem = selectedItem;
        this.listener = listener;
    }

    private void initViews() {
        titleView = (TextView)findViewById(R.id.title) ;
        // An empty or null title leaves the layout's own text in place.
        if (StringUtils.isNotEmpty(title)){
            titleView.setText(title);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        closeButton = (ImageView) findViewById(R.id.iv_delete);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        adapter = new CommonAdapter<PrivateRedeemModel.MinTreDeemBean>(getContext(), R.layout.private_redeem_select_type_item,
                items) {
            @Override
            protected void convert(ViewHolder holder, PrivateRedeemModel.MinTreDeemBean item, int position) {

                holder.setText(R.id.pay_type_name, item.getName());
                holder.setText(R.id.pay_type_tips, item.getDesc());
                // Rows are matched by value rather than by identity, so a selected item from
                // another list instance still gets the icon. With no selection, every icon stays
                // invisible.
                if (selectedItem != null) {
                    if (item.getValue().equals(selectedItem .getValue() )) {
                        holder.setVisible(R.id.seclect_icon, true);

                    } else {
                        holder.getView(R.id.seclect_icon).setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.getView(R.id.seclect_icon).setVisibility(View.INVISIBLE);
                }

                holder.setOnClickListener(R.id.ll_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener a tap does nothing, and the selection is not updated
                        // either.
                        if (listener != null) {

                            // The selection is stored before the listener is notified. The dialog
                            // is then dismissed and the list refreshed, so the icon has moved if
                            // the dialog is shown again.
                            selectedItem = item;
                            listener.onItemSelected(selectedItem);
                            PrivateRedeemSelectDialog.this.dismiss();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new RecyclerViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, 1, getContext().getResources().getColor(R.color.com_space_line)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.private_redeem_select_dialog);

        getWindow().setWindowAnimations(R.style.dialogWindowAnim);//设置窗口弹出动画
        initViews();
    }

    @Override
    public void show() {
        super.show();
        // Layout params are changed after super.show(), once the window is in place. Removing the
        // decor padding lets the sheet reach both screen edges.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        //设置显示位置
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //去除默认边距
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(wl);
    }
}
