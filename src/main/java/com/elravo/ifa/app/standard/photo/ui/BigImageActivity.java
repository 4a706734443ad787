/*
 * Shows one or more images full screen in a swipeable pager, taking the images as a
 * comma-separated string in the "imageUrl" extra and starting at the "photoNum" index. The adapter
 * creates a PhotoView for each page. The "flag" extra picks how a page is filled: mode 1 uses
 * AsyncImageLoader with an immediate result or a later callback, and mode 2 hands the view to
 * ImageUtils. A counter text follows the selected page as "n/total". The image caches are cleared
 * when the screen is destroyed.
 */
package com.elravo.ifa.app.standard.photo.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.photo.image.AsyncImageLoader;
import com.elravo.ifa.app.standard.photo.image.AsyncImageLoader.ImageLoadCallback;
import com.elravo.ifa.app.standard.photo.widgets.HackyViewPager;
import com.elravo.ifa.app.standard.photo.widgets.PhotoView;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.log.LogUtil;

public class BigImageActivity extends BaseHeadActivity implements OnClickListener{

	private RelativeLayout headBackPanel;
	private TextView headTitle;
	private ViewPager viewPager;
	
	private AsyncImageLoader imageHelper;
	/**
	 * Zero-based index of the page shown first; it only takes effect through setCurrentItem after
	 * the adapter is set.
	 */
	private int initialPosition = 0;//图片的编号
	/**
	 *图片路径1,2,3,4,7,8,9
	 * */
	private String[] imageUrls;//图片路径
	private TextView pageNumText;
	private LinearLayout pageContainer;// 盛放图片的容器
	/**
	 * Stays 0 when "flag" is null or empty; 0 matches neither case in createPage, so pages get a
	 * PhotoView with no image.
	 */
	private int displayMode = 0;//显示模式，1：异步加载   2：通过ImageUtils加载
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.common_head_back_panel://failure back
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigimageactivity);
		imageHelper = new AsyncImageLoader();
		
		headBackPanel = (RelativeLayout) findViewById(R.id.common_head_back_panel);
		headBackPanel.setOnClickListener(this);
		headTitle = (TextView) findViewById(R.id.common_head_title);
		headTitle.setText("查看图片");
		
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// For example, "a.jpg,b.jpg" gives two pages, and a single path with no comma gives one
		// page.
		imageUrls = getIntent().getStringExtra("imageUrl").toString().split(",");
		initialPosition = getIntent().getIntExtra("photoNum", 0);
		String flag = getIntent().getStringExtra("flag");
		// Concatenating with "" yields the string "null" for a null flag, but the null check
		// before it already rules that out; "flag" must be a decimal integer string.
		if (flag != null && !(""+flag).equals("")) {
			displayMode = Integer.parseInt(flag);
		}
		viewPager = new HackyViewPager(this);	
		//设置滑动监听器
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageSelected(int position) {
				// The addition runs before the string concatenation, so the zero-based position 2
				// of 5 pages shows "3/5".
				pageNumText.setText(position + 1 + "/" + imageUrls.length);
			}
			public void onPageScrollStateChanged(int arg0) {
				
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
		});
		/***********盛放viewpager的容器******************/
		pageNumText = (TextView) findViewById(R.id.pageNum);
		// The label starts at "1/total" before the pager moves to initialPosition.
		pageNumText.setText("1/" + imageUrls.length);

		pageContainer = (LinearLayout) findViewById(R.id.mylayout);
		// The pager is built in code and placed in the layout's container rather than inflated
		// from XML.
		pageContainer.addView(viewPager);


		// The adapter must be set first: ViewPager ignores setCurrentItem while it has no adapter
		// or zero pages.
		viewPager.setAdapter(new BigImagePagerAdapter());
		viewPager.setCurrentItem(initialPosition);	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears both the shared Universal Image Loader memory cache and this screen's own
		// AsyncImageLoader cache.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
		imageHelper.clearCache();
		System.gc();
	}
	
	//返回键响应事件
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();                  	
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * viewpager数据适配器类
	 * */
	class BigImagePagerAdapter extends PagerAdapter {
		/**
		 * Overwritten on every createPage call; the pager also creates neighbouring pages, so this
		 * is the last page built, not necessarily the visible one.
		 */
		PhotoView currentView = null;
		/**
         * 创建包容对象的视图
         */
		public View createPage(ViewGroup container, int position) {
			currentView = new PhotoView(container.getContext());
			try {
				LogUtil.logInfo(">>>>>>>>>>>>>>>>", imageUrls[position]);
				switch(displayMode){
				case 1:
					// 720x1280 is passed as the target size. A non-null return is shown at once;
					// on null the page shows default_icon until the callback, if it runs, sets the
					// loaded drawable on the same view.
					Drawable result = imageHelper.loadImage(imageUrls[position], currentView, 720, 1280, new ImageLoadCallback() {
						@Override
						public void onImageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					});

					if(result != null){
					   currentView.setImageDrawable(result);
					}
					else{
						currentView.setImageResource(R.drawable.default_icon);
					}
					break;
				case 2:
					ImageUtils.loadImage(currentView, imageUrls[position], R.drawable.default_icon);
					break;
				}

			} catch (Exception e) {
		         // Any failure while loading only logs and shows a "failed to load image" toast;
		         // the page is still added below, so the page count stays in step with imageUrls.
		         e.printStackTrace();
				Toast.makeText(BigImageActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
			}
			((ViewGroup) container).addView(currentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return currentView;
		}
		
		
		/**
         * 删除视图
         */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewGroup) container).removeView((android.view.View) object);
		}
		
		
		@Override
		public int getCount() {
			return imageUrls.length;
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);

		}
		//判断 instantiateItem() 函数所返回来的 Key 与一个页面视图是否是 相同的(是否为原来数据，防止页面变乱)
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches a page view to its key by reference, because instantiateItem returns the
			// view as the key.
			return view == object;
		}
	}

	
}
