/*
 * A header whose visible height the caller sets. setVisiableHeight resizes the inflated container
 * and, once the height passes the padding, steps the arrow image through the 26 frames in ids.
 * setState switches to the refreshing look, which shows the last frame and a spinning progress
 * image, or back to hidden progress for any other state. The container starts at height 0 and is
 * anchored to the bottom.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;

public class XListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private ImageView mArrowImageView;
	private ImageView mProgressBar;
	private int mState = STATE_NORMAL;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	private final int ROTATE_ANIM_DURATION = 180;

	private int mHeight = 0;
	private int img_height = 0;
	private int padding = 0;
	private float unit = 0;
	private static final int HEIGHT = 60;
	private static final int PADDING = 30;
	private static final int IMAGE_HEIGHT = 40;
	private Animation operatingAnim;
	private int saveResult = 0;
	private final int[] ids = new int[]{R.drawable.anim_0,
			R.drawable.anim_1,R.drawable.anim_2,
			R.drawable.anim_3,R.drawable.anim_4,
			R.drawable.anim_5,R.drawable.anim_6,
			R.drawable.anim_7,R.drawable.anim_8,
			R.drawable.anim_9,R.drawable.anim_10,
			R.drawable.anim_11,R.drawable.anim_12,
			R.drawable.anim_13,R.drawable.anim_14,
			R.drawable.anim_15,R.drawable.anim_16,
			R.drawable.anim_17,R.drawable.anim_18,
			R.drawable.anim_19,R.drawable.anim_20,
			R.drawable.anim_21,R.drawable.anim_22,
			R.drawable.anim_23,R.drawable.anim_24,
			R.drawable.anim_25};


	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel; for example, 60 dp at density
		// 2 gives 120.
		return (int) (dpValue * scale + 0.5f);
	}

	private void initView(Context context) {
		mHeight = dip2px(context,HEIGHT);
		padding = dip2px(context,PADDING);
		img_height = dip2px(context,IMAGE_HEIGHT);
		// Splits the height above the padding into 26 steps, one per animation frame. At density 2
		// this is (120 - 60) / 26 ≈ 2.31 px.
		unit = (mHeight - padding)/26f;
		// 初始情况，设置下拉刷新view高度为0
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		addView(mContainer, lp);
		// Bottom gravity keeps the container at the bottom edge as its height grows from 0.
		setGravity(Gravity.BOTTOM);

		mArrowImageView = (ImageView)findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ImageView)findViewById(R.id.xlistview_header_progressbar);



		operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	public int getVisiableHeight() {
		return mContainer.getLayoutParams().height;
	}

	public void setState(int state) {
		// Ignores a repeat of the current state, so the progress animation is not restarted.
		if (state == mState) return ;
		if (state == STATE_REFRESHING) {	// 显示进度
			mArrowImageView.setImageResource(ids[25]);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.startAnimation(operatingAnim);
		} else {	// 隐藏进度
			mProgressBar.clearAnimation();
			mProgressBar.setVisibility(View.INVISIBLE);
		}

		switch(state){
		case STATE_READY:
			if (mState != STATE_READY) {
			}
			break;
		default:
		}
		mState = state;
	}

	public void setVisiableHeight(int height) {
		if (height < 0)
		{
			height = 0;
		}
		// Maps height to a frame index; for example, at density 2 a height of 100 gives (100 - 60)
		// / 2.31 ≈ 17. Heights at or below the padding give 0, and large heights clamp to 25, the
		// last index of ids.
		int result = (int) ((height - padding)/unit);
		if (result < 0) result = 0;
		if (result > 25) result = 25;
		// Changes the image only when the frame differs from the last one set. saveResult starts
		// at 0, so frame 0 is not set on the first call.
		if (result != saveResult)
		{
			mArrowImageView.setImageResource(ids[result]);
			saveResult = result;
		}

		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);

	}

}
