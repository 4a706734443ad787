/*
 * Wraps one inflated row view together with a cache of its child views, so an adapter looks up
 * each child id at most once per row. get either builds a holder, which inflates the layout and
 * stores itself as the row's tag, or recovers the holder from a recycled row. Each setter finds
 * its view through findViewCached, applies one change and returns the holder, so calls can be
 * chained.
 */
package com.elravo.king.framework.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.image.ImageUtils;

public class ViewHolder {
    /**
     * Child views keyed by view id; filled lazily by findViewCached and valid only for this
     * holder's convertView.
     */
    private final SparseArray<View> views;
    private final Context context;
    private View convertView;
    private int position;
    /**
     * Item bound to this row, set by the adapter's getView just before convert runs.
     */
    Object tag;
    /**
     * Layout resource inflated into convertView; get compares it to decide whether a recycled row
     * can be reused.
     */
    public int layoutId;


    protected ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.layoutId = layoutId;
        this.views = new SparseArray<View>();
        // attachToRoot is false, so the list attaches the row itself; the parent is still used to
        // build layout params.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder as the view's tag is what lets get recover it when the list hands
        // this view back as convertView.
        convertView.setTag(this);
    }

    /**
     * 复用convertView中的ViewHolder，布局不同时重新创建
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId, position);
        } else {
            // A recycled row must carry a ViewHolder as its tag, which holds for every row
            // inflated by this class.
            holder = (ViewHolder) convertView.getTag();
            if (holder.layoutId != layoutId) {
                // With several layouts, a recycled row may use another layout, for example a
                // projectdetaillist2 row offered for an expanded item, so a fresh row is inflated.
                holder = new ViewHolder(context, parent, layoutId, position);
            } else {
                // Same layout: only the position changes, and the cached child views stay valid.
                holder.position = position;
            }
        }
        return holder;
    }


    public View getConvertView() {
        return convertView;
    }

    /**
     * findView
     *
     * @param viewId
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        return (T) findViewCached(viewId);
    }

    /**
     * 设置图片
     *
     * @param viewId
     * @param imgId
     * @return
     */
    public ViewHolder setImageResource2(int viewId, int imgId) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(imgId);
        return this;
    }

    /**
     * @param viewId
     * @param drawable
     * @return
     */
    public ViewHolder setImageDrawable2(int viewId, Drawable drawable) {
        ImageView imageView = findView(viewId);
        imageView.setImageDrawable(drawable);
        return this;
    }

    /**
     * @param viewId
     * @param text
     * @return
     */
    public ViewHolder setText3(int viewId, SpannableString text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    /**
     * 点击事件
     *
     * @param viewId
     * @param l
     * @return
     */
    public ViewHolder setOnClickListener2(int viewId, android.view.View.OnClickListener l) {
        findView(viewId).setOnClickListener(l);
        return this;
    }

    /**
     * 添加View
     *
     * @param viewId
     * @param view
     * @return
     */
    public ViewHolder addView2(int viewId, View view) {
        // The id must name a LinearLayout, and so must the ids passed to clearChildViewsIf and
        // removeAllViews2.
        LinearLayout parentLayout = findView(viewId);
        parentLayout.addView(view);
        return this;
    }
    /**
     * 设置可视文字
     *
     * @param viewId
     * @param text
     * @return
     */
    public ViewHolder setText2(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }
    /**
     * 清除所有动态view
     *
     * @param viewId
     * @param empty
     * @return
     */
    public ViewHolder clearChildViewsIf(int viewId, boolean empty) {
        LinearLayout parentLayout = findView(viewId);
        if (empty) {
            parentLayout.removeAllViews();
        }
        return this;
    }

    /**
     * 保存当前条目的数据
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Will return the position of the view in the adapter
     *
     * @return The position of the view in the adapter
     * @throws java.lang.IllegalStateException If the position is -1
     */
    public int getPosition() {
        if (position == -1) {
            throw new IllegalStateException("Use BaseAdapterHelper constructor " +
                    "with position if you need to retrieve the position.");
        }
        return position;
    }

    /**
     * Allows to retrieve the view and add it to the views array to preserve it and retrieve them fast later
     *
     * @param viewId The view id
     * @return The view
     */
    protected <T extends View> T findViewCached(int viewId) {
        View view = views.get(viewId);
        // On a miss the id is looked up under convertView and the result is cached. A null result
        // is cached too, so an absent id is looked up again on every call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's target type must match the real view class, or the
        // assignment throws ClassCastException.
        return (T) view;
    }



    public ViewHolder setBackgroundColor2(int viewId, int color) {
        View view = findView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public ViewHolder setImageUrl(int viewId, String url) {
        ImageView iv = findView(viewId);
        // ImageUtils loads the url into the view, with default_icon passed as its default
        // drawable.
        ImageUtils.loadImage(iv, url, R.drawable.default_icon);
        return this;
    }


    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // Hidden views use GONE rather than INVISIBLE, so they take no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder removeAllViews2(int viewId) {
        LinearLayout parentLayout = findView(viewId);
        parentLayout.removeAllViews();
        return this;
    }


    public ViewHolder setBackgroundResource2(int viewId, int colorId) {
        View view = findView(viewId);
        view.setBackgroundResource(colorId);
        return this;
    }

    public ViewHolder setTextColor2(int viewId, int color) {
        TextView view = findView(viewId);
        view.setTextColor(color);
        return this;
    }
    public ViewHolder setTextColorRes(int viewId, int textColorRes) {
        TextView view = findView(viewId);
        // The resource id is resolved to a color value here, unlike setTextColor2, which expects
        // the value itself.
        view.setTextColor(context.getResources().getColor(textColorRes));
        return this;
    }
    public ViewHolder setTextSize2(int viewId, int size) {
        TextView view = findView(viewId);
        // size is in scale-independent pixels, so it follows the user's font-size setting.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

   }
