/*
 * Builds a card view from an inflated layout: the layout's root container gets the requested pixel
 * width, an image inside it is sized to the requested width and height and shows the bitmap, and a
 * caption starts empty until setText replaces it.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;

public class BigBankCardView extends LinearLayout {

	private Context context;
	private int width;
	private int height;
	private Bitmap image;
	private TextView tv;

	/**
	 * Fields are assigned before initView runs because it reads width, height and image to size
	 * the children; the context must be an Activity, since initView casts it to one.
	 */
	public BigBankCardView(Context context, int widthPx, int heightPx,
			Bitmap bitmap) {
		super(context);
		this.context = context;
		this.width = widthPx;
		this.height = heightPx;
		this.image = bitmap;
		initView();
	}

	private void initView() {
		
		LayoutInflater.from(context).inflate(R.layout.bigbankcardtextview, this,
				true);
		Activity act = (Activity) context;
		
		setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		RelativeLayout reLayout = (RelativeLayout) findViewById(R.id.main);

		// LayoutParams here resolves to LinearLayout.LayoutParams, which matches because the
		// inflated main container is attached directly under this LinearLayout; only its width is
		// fixed and its height follows the content.
		LayoutParams layParams = (LayoutParams) reLayout.getLayoutParams();
		layParams.width = this.width;
		layParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		reLayout.setLayoutParams(layParams);


		tv = (TextView) (findViewById(R.id.big_bank_card_txt));
		tv.setText("");

		ImageView img = (ImageView) findViewById(R.id.img);
		RelativeLayout.LayoutParams imglp = (RelativeLayout.LayoutParams) img
				.getLayoutParams();
		imglp.width = this.width;
		imglp.height = this.height;
		img.setImageBitmap(this.image);

	}

	public void setText(String newText) {
		tv.setText(newText);
	}

}
