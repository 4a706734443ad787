/*
 * A popup that shows a fixed set of product categories in a two-column grid. Picking one notifies
 * the listener, refreshes the adapter and closes the popup. It is sized to the screen width and to
 * match the parent's height; on API 24 and above, showAsDropDown limits the height to the space
 * below the anchor. toggle opens it under an anchor or closes it if open, and the back key also
 * closes it.
 */
package com.elravo.ifa.app.standard.ui.invest_wm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ProClassListModel;
import com.elravo.ifa.app.standard.ui.invest_wm.investdetail.ProClassAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品分类选择菜单
 */
public class ProClassPopupWindow extends PopupWindow {
    private Context context;
    private View contentView;
    private OnProClassSelectedListener listener;
    private RecyclerView recyclerView;
    ProClassAdapter adapter;
    List<ProClassListModel> proClasses = new ArrayList<ProClassListModel>();

    /**
     * An Activity is required because its window manager supplies the display width used for the
     * popup.
     */
    public ProClassPopupWindow(Activity context, OnProClassSelectedListener listener) {
        this.context = context;

        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.privateclassselectionpopupwindow, null);

        // 设置弹出窗口的宽度和高度
        context.getWindowManager().getDefaultDisplay().getHeight();
        int width = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(contentView);
        this.setWidth(width);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // A background drawable is set so that the outside-touch dismissal enabled above works on
        // platform versions that need a background for it.
        BitmapDrawable dw = new BitmapDrawable();
        this.setBackgroundDrawable(dw);
        this.update();
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        // 初始化数据
        proClasses.add(new ProClassListModel("0", "全部"));
        // Each entry pairs the category code handed to the listener with its label, and the order
        // here is the grid order. The first entry uses code "0".
        proClasses.add(new ProClassListModel("3", "二级市场"));
        proClasses.add(new ProClassListModel("1", "类固收"));
        proClasses.add(new ProClassListModel("2", "私募股权"));
        proClasses.add(new ProClassListModel("6", "房地产基金"));
        proClasses.add(new ProClassListModel("19", "其他另类"));
        proClasses.add(new ProClassListModel("17", "主题基金"));
        proClasses.add(new ProClassListModel("16", "组合投资"));
        proClasses.add(new ProClassListModel("18", "现金"));
        // 初始化 RecyclerView
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        adapter = new ProClassAdapter(context, proClasses);

        // When no listener was given, a tap still closes the popup but nobody is notified and the
        // adapter is not refreshed.
        adapter.setOnItemCheckedListener(new ProClassAdapter.ProClassCheckedListener() {
            @Override
            public void onItemChecked(View view, int position, ProClassListModel item) {
                // 回调，通知外面监听到选中了项目
                if (listener != null) {
                    listener.onSelected(item);
                    adapter.notifyDataSetChanged();
                }
                ProClassPopupWindow.this.dismiss();
            }
        });

        // The categories are laid out two per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);    // 设置布局管理器
        recyclerView.setAdapter(adapter);                 // 设置 Adapter
        //使popupwindow布局可以获得键盘消息
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        //返回键关闭弹窗
        contentView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // The back key closes the popup but returns false, so the event is not consumed
                // and other handlers still receive it.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    ProClassPopupWindow.this.dismiss();
                    return false;
                }
                return false;
            }
        });
    }

    public void toggle(View anchor) {
        if (!isShowing()) {
            // The x offset is half the anchor's declared layout width. For MATCH_PARENT (-1) this
            // integer division gives 0, and for WRAP_CONTENT (-2) it gives -1.
            this.showAsDropDown(anchor, anchor.getLayoutParams().width / 2, 0);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // On API 24 and later, the height is limited to the space below the anchor. For example, a
        // 1920 px screen with the anchor's bottom at 300 gives 1620. The one-argument overload
        // and toggle both come through here.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }


    /**
     * Receives the chosen category before the popup closes.
     */
    public interface OnProClassSelectedListener {
        void onSelected(ProClassListModel item);
    }
}
