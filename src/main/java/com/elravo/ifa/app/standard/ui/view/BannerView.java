package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.image.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BannerView extends LinearLayout implements ViewPager.OnPageChangeListener {

	public interface BannerClickListener {
		public void onBannerClick(int position);
	}

	/**
	 * One inflated RelativeLayout per slot; setBannerImage expects child 0 to be the ImageView and
	 * hides child 1 once a bitmap is set.
	 */
	private List<View> pagerLayout;
	/**
	 * Holds only bitmaps passed to setBannerImage(int, Bitmap), so recycledBannerBitmap can free
	 * them; URL-loaded images are never stored here.
	 */
	private Bitmap[] bannerBits;
	private int currentPosition;
	private int oldPosition;

	private Timer mTimer;
	private Context mContext;
	private BannerClickListener bClickListener;

	private ViewPager pager;
	private LinearLayout ll_dot;
	private LinearLayout ll_dot_run;
	private View run_dot;
	/**
	 * Last scroll state seen, so a settle that follows a user drag can be told apart from one
	 * caused by auto-scroll.
	 */
	private int saveStatus = -1;

	/**
	 * Page count from setPagerLayout; below 2 the auto-scroll task and handler do nothing.
	 */
	private int theSize = 0;

	private final int DOT_WIDTH = 6; // dp
	private final int DOT_MARGIN = 4; // dp
	private final int DOT_PARENT_PADDING = 10; // dp
	/**
	 * Spacing between neighbouring dot centres, 6 + 2 * 4 = 14dp, and the distance the moving dot
	 * travels per page.
	 */
	private final int DOT_RUN_WIDTH_AVD = DOT_WIDTH + 2 * DOT_MARGIN; // dp

	private final int AUTO_TIME = 3; // second

	public BannerView(Context context) {
		this(context, null);
		currentPosition = 0;
		oldPosition = 0;
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentPosition = 0;
		oldPosition = 0;
		mContext = context;
		View rootView = LayoutInflater.from(mContext).inflate (
				R.layout.layout_banner_view, this, true);
		pager = (ViewPager) rootView.findViewById(R.id.bv_vp_pager);
		pager.setOffscreenPageLimit(0);
		ll_dot = (LinearLayout) rootView.findViewById(R.id.bv_ll_dots);
		ll_dot_run = (LinearLayout) rootView.findViewById(R.id.bv_ll_dots_run);
		// The same padding on both rows keeps the moving dot lined up over the static dots.
		ll_dot.setPadding(dip2px(mContext, DOT_PARENT_PADDING), dip2px(mContext, DOT_PARENT_PADDING), dip2px(mContext, DOT_PARENT_PADDING), dip2px(mContext, DOT_PARENT_PADDING));
		ll_dot_run.setPadding(dip2px(mContext, DOT_PARENT_PADDING), dip2px(mContext, DOT_PARENT_PADDING), dip2px(mContext, DOT_PARENT_PADDING), dip2px(mContext, DOT_PARENT_PADDING));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);		
	}

	/**
	 * Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 6dp at density
	 * 1.75 gives 10.5 + 0.5 = 11px.
	 */
	public static int dip2px(Context context, float dpValue) {  
        float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  

	@Override
	public void onPageScrollStateChanged(int arg0) {
		switch(arg0) {
			case ViewPager.SCROLL_STATE_IDLE:
				saveStatus = ViewPager.SCROLL_STATE_IDLE;
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				// Cancels the timer as soon as the user starts dragging, so an auto-advance cannot
				// fight the finger.
				stopBannerAutoRun();
				saveStatus = ViewPager.SCROLL_STATE_DRAGGING;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				// Only a settle that comes right after a drag restarts auto-run; a settle started
				// by setCurrentItem follows idle and does not add another timer.
				if (saveStatus == ViewPager.SCROLL_STATE_DRAGGING)
					startBannerAutoRun();
				saveStatus = ViewPager.SCROLL_STATE_SETTLING;
				break;
			default:
				break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int arg0) {
		// Slides the focused dot from oldPosition * 14dp to currentPosition * 14dp over 200ms,
		// e.g. page 0 to 2 at density 2 moves it from 0 to 56px. Needs run_dot from
		// setPagerLayout.
		currentPosition = arg0;
		// Clears any unfinished slide so a quick second selection starts from a clean state.
		run_dot.clearAnimation();
		TranslateAnimation tra = null;
		if (currentPosition > oldPosition) {
			tra = new TranslateAnimation(
					dip2px(mContext, DOT_RUN_WIDTH_AVD) * oldPosition, dip2px(
							mContext, DOT_RUN_WIDTH_AVD) * currentPosition, 0,
					0);

		} else {
			tra = new TranslateAnimation(
					dip2px(mContext, DOT_RUN_WIDTH_AVD) * oldPosition, dip2px(
							mContext, DOT_RUN_WIDTH_AVD) * currentPosition, 0,
					0);
		}
		// Keeps the dot at the end position after the animation, since the view itself never
		// moves.
		tra.setFillAfter(true);
		tra.setDuration(200);
		run_dot.setAnimation(tra);
		tra.startNow();
		// The end point of this slide becomes the start point of the next one.
		oldPosition = currentPosition;
	}

	/**
	 * Recycles each stored bitmap that is not already recycled, then drops the array, so
	 * setBannerImage(int, Bitmap) only stores again after setPagerLayout rebuilds it.
	 */
	public void recycledBannerBitmap() {
		if (bannerBits != null) {
			for (int i = 0; i < bannerBits.length; i++) {
				if (bannerBits[i] != null && !bannerBits[i].isRecycled())
					bannerBits[i].recycle();
				bannerBits[i] = null;
			}
			bannerBits = null;
		}
	}

	public void setBannerClickListener(BannerClickListener listener) {
		this.bClickListener = listener;
	}

	public void setBannerImage(int which, Bitmap bitmap) {
		try {
			// An index outside 0..size-1, or a missing array, throws here and the catch below
			// leaves the page unchanged.
			bannerBits[which] = bitmap;
			((ImageView)((RelativeLayout)pagerLayout.get(which)).getChildAt(0)).setImageBitmap(bannerBits[which]);
			((RelativeLayout)pagerLayout.get(which)).getChildAt(1).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBannerImage(int which, String url) {
		try {
			// Hands loading to ImageUtils and stretches the result with FIT_XY; child 1 is left
			// visible and nothing is kept for recycling.
			ImageUtils.loadImage((ImageView) ((RelativeLayout) pagerLayout.get(which))
					.getChildAt(0), url);
			((ImageView) ((RelativeLayout) pagerLayout.get(which)).getChildAt(0))
					.setScaleType(ImageView.ScaleType.FIT_XY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPagerLayout(int size) {
		currentPosition = 0;
		oldPosition = 0;
		// Resets positions and removes old dots first, so calling this again rebuilds the dots
		// from scratch.
		if (ll_dot_run != null && ll_dot_run.getChildCount() > 0)
			ll_dot_run.removeAllViews();
		if (ll_dot != null && ll_dot.getChildCount() > 0)
			ll_dot.removeAllViews();
		theSize = size;
		// With size 0, the method returns once the dots are cleared, leaving the previous pages
		// and adapter in place.
		if (theSize == 0)
			return;
		// A single page needs no indicator, so both dot rows are hidden but keep their space.
		if (theSize == 1) {
			ll_dot.setVisibility(View.INVISIBLE);
			ll_dot_run.setVisibility(View.INVISIBLE);
		} else {
			ll_dot.setVisibility(View.VISIBLE);
			ll_dot_run.setVisibility(View.VISIBLE);
		}
		pagerLayout = new ArrayList<View>();
		bannerBits = new Bitmap[theSize];
		for (int i = 0; i < theSize; i++) {
			pagerLayout.add(LayoutInflater.from(mContext).inflate(
					R.layout.layout_banner_pager, null));
			// Each page gets a listener carrying its own index, which is later passed to
			// onBannerClick.
			pagerLayout.get(i).setOnClickListener(new PageClickListener(i));
			View dotView = new View(mContext);
			ll_dot.addView(dotView);
			LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(
					dip2px(mContext, DOT_WIDTH), dip2px(mContext, DOT_WIDTH));
			lyParams.setMargins(dip2px(mContext, DOT_MARGIN), 0,
					dip2px(mContext, DOT_MARGIN), 0);
			dotView.setLayoutParams(lyParams);
			dotView.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.dot_normal));
		}

		RelativeLayout.LayoutParams ly_dot_run = (RelativeLayout.LayoutParams) ll_dot_run
				.getLayoutParams();
		// 20dp covers the two 10dp paddings and 14dp is added per dot, e.g. 4 pages give 20 + 56 =
		// 76dp.
		ly_dot_run.width = dip2px(mContext, 20 + theSize * 14);
		ly_dot_run.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		ll_dot_run.setLayoutParams(ly_dot_run);
		run_dot = new View(mContext);
		LinearLayout.LayoutParams lp_dot_run = new LinearLayout.LayoutParams(
				dip2px(mContext, DOT_WIDTH), dip2px(mContext, DOT_WIDTH));
		lp_dot_run.setMargins(dip2px(mContext, DOT_MARGIN), 0,
				dip2px(mContext, DOT_MARGIN), 0);
		run_dot.setLayoutParams(lp_dot_run);
		run_dot.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.dot_focused));
		ll_dot_run.addView(run_dot);
		BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(pagerLayout);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
	}

	public void startBannerAutoRun() {
		try {
			mTimer = new Timer();
			// First advance comes after 3 seconds, then every 3 seconds on the Timer's own thread.
			mTimer.schedule(new AutoScrollTask(), AUTO_TIME * 1000, AUTO_TIME * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopBannerAutoRun() {
		if (mTimer != null) {
			try {
				// A cancelled Timer cannot be scheduled again, which is why startBannerAutoRun
				// always makes a new one.
				mTimer.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built on the thread that creates the view, so setCurrentItem runs there; it reads the
	 * position already advanced by AutoScrollTask and in turn fires onPageSelected.
	 */
	private Handler bannerRunHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (theSize >= 2) {
				pager.setCurrentItem(currentPosition);
			}
		}

	};

	private class AutoScrollTask extends TimerTask {

		@Override
		public void run() {
			if (theSize >= 2) {
				synchronized (pager) {
					// Wraps back to the first page, e.g. with 3 pages position 2 becomes 0.
					currentPosition = (currentPosition + 1) % theSize;
					bannerRunHandler.obtainMessage().sendToTarget();
				}
			}
		}

	}

	/**
	 * Serves the fixed page list; each page view is its own key, so isViewFromObject compares by
	 * identity.
	 */
	public class BannerPagerAdapter extends PagerAdapter {
		private List<View> viewList;

		public BannerPagerAdapter(List<View> viewList) {
			this.viewList = viewList;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added, so it can be added again when the
			// page comes back.
			container.removeView(viewList.get(position));
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position), 0);
			return viewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private class PageClickListener implements OnClickListener {
		int position;
		private PageClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The listener is read at click time, so setBannerClickListener may be called before
			// or after setPagerLayout.
			if (bClickListener != null)
				bClickListener.onBannerClick(position);
		}

	}

}
