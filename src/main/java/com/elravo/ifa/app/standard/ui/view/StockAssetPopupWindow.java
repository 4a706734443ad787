/*
 * Creates a full-width popup list from a given layout. The layout must contain an AbsListView with
 * id popup_list, which receives the adapter. The window is focusable and dismisses on outside
 * touches, reporting dismissal to the given listener.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.elravo.ifa.app.standard.R;

/**
 * 存量资产分类下拉框：layoutId布局中的列表(popup_list)显示adapter
 */
public class StockAssetPopupWindow extends PopupWindow {

    public StockAssetPopupWindow(Context context, ListAdapter adapter, int animationStyle, int layoutId,
                                 OnDismissListener dismissListener) {
        super(context);
        // Inflating with no parent means the root's layout params are not applied; the popup's own
        // width and height are used instead.
        View contentView = LayoutInflater.from(context).inflate(layoutId, null);
        AbsListView listView = (AbsListView) contentView.findViewById(R.id.popup_list);
        listView.setAdapter(adapter);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background is set so the window still handles outside touches and back
        // presses while staying see-through.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setFocusable(true);
        // 0 keeps the default animation.
        if (animationStyle != 0) {
            setAnimationStyle(animationStyle);
        }
        setOnDismissListener(dismissListener);
    }
}
