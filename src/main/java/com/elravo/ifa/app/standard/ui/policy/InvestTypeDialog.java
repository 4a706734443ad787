/*
 * Bottom-anchored dialog listing InvestType options in a RecyclerView. Tapping a row stores it as
 * selectedItem, calls the listener and dismisses the dialog. Views are built in onCreate, and
 * show() then pins the window to the bottom at full width. selectedItem lives on the dialog
 * instance, so reopening the same instance marks the last choice.
 */
package com.elravo.ifa.app.standard.ui.policy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.InvestType;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 投资方式选择（底部弹出），选中一项后回调并关闭
 */
public class InvestTypeDialog extends Dialog {

    /**
     * 投资方式选择listener
     */
    public interface InvestTypeSelectListener {
        void onTypeSelected(InvestType type);
    }

    private List<InvestType> items;

    /**
     * Matched by reference (==), so only the same object from items is marked; an equal but
     * distinct instance shows no check.
     */
    private InvestType selectedItem;

    /**
     * Must be non-null: it is called directly on every row tap.
     */
    private InvestTypeSelectListener listener;

    private CommonAdapter<InvestType> adapter;

    public InvestTypeDialog(Context context, List<InvestType> items, InvestTypeSelectListener listener) {
        super(context, R.style.SuperDialog);
        this.items = items;
        this.listener = listener;
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText("投资方式");
        findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon cancels without calling the listener, and the previous selection
                // stays as it was.
                cancel();
            }
        });
        adapter = new CommonAdapter<InvestType>(getContext(), R.layout.private_redeem_select_type_item, items) {
            @Override
            protected void convert(ViewHolder holder, final InvestType item, int position) {
                holder.setText(R.id.pay_type_name, item.getName());
                holder.setVisible(R.id.pay_type_tips, false);
                // INVISIBLE rather than GONE keeps the icon's space, so row text lines up whether
                // or not the row is selected.
                holder.getView(R.id.seclect_icon).setVisibility(item == selectedItem ? View.VISIBLE : View.INVISIBLE);
                holder.setOnClickListener(R.id.ll_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is stored and the listener notified before dismissing; the
                        // refresh after dismiss updates the check icons for the next show.
                        selectedItem = item;
                        listener.onTypeSelected(item);
                        dismiss();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_redeem_select_dialog);
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        initViews();
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show(). Zeroing the decor view's padding
        // lets the MATCH_PARENT width reach both screen edges.
        super.show();
        // 底部全宽显示
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(wl);
    }
}
