/*
 * Menu cell for a list or grid. The constructor inflates index_menu_item into this frame with
 * wrap-content list params. setData loads the icon from a URL through ImageUtils and sets the
 * label text.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.image.ImageUtils;

public class IndexMenuItemView extends FrameLayout {
	private ImageView mIcon;
	private TextView mTextView;
	
	private String iconStr;
	private String iconUrl;
	
	public IndexMenuItemView(Context context) {
		super(context);
		// AbsListView.LayoutParams lets an adapter return this view directly as an item of a
		// ListView or GridView.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		View view = LayoutInflater.from(context).inflate(R.layout.index_menu_item, null);
		addView(view);
		mIcon = (ImageView) findViewById(R.id.index_icon);
		mTextView = (TextView) findViewById(R.id.text_menu);
	}
	
	public void setData(String iconStr,String iconUrl) {
		this.iconStr = iconStr;
		this.iconUrl = iconUrl;
		ImageUtils.loadImage(mIcon, this.iconUrl);
		mTextView.setText(this.iconStr);
		
	}
}
