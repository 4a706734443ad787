/*
 * Full-screen notice dialog whose content scrolls inside MyScrollView, with an arrow that jumps to
 * the bottom or the top. The arrow also flips between pull-up and pull-down icons. The expanded
 * flag records which end the content is at, and both arrow taps and scroll callbacks update it so
 * the icon stays consistent. A confirm button dismisses the dialog, and an optional width and
 * height resize the main container.
 */
package com.elravo.ifa.app.standard.ui.invest;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.ui.view.MyScrollView;

/**
 * app专用提示dialog
 *
 */
public class InvestAlertDialog extends AlertDialog{

	private LinearLayout mainLayout;
	private Button confirmButton;
	private ImageView arrowImage;
	private MyScrollView scrollView;
	private Animation animation;
	
	/**
	 * True means the content is at the top and the arrow shows pull-down, so the next tap scrolls
	 * to the bottom.
	 */
	private boolean expanded = true;//默认是展开
	private Activity activity;
	private int width;
	private int height;
	
	public InvestAlertDialog(Activity activity,int width,int height) {
		super(activity, R.style.Dialog_Fullscreen);
		this.activity = activity;
		setOwnerActivity(activity);
		this.width = width;
		this.height = height;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invest_alert_dialog);
		
		confirmButton = (Button) findViewById(R.id.confirm);
		arrowImage = (ImageView) findViewById(R.id.img);
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		animation = AnimationUtils.loadAnimation(activity, R.anim.invest_alert_alpha);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		arrowImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (expanded) {
					scrollView.fullScroll(View.FOCUS_DOWN);
					arrowImage.setImageResource(R.drawable.pullup);
				} else {
					arrowImage.setImageResource(R.drawable.pulldown);
					scrollView.fullScroll(View.FOCUS_UP);
				}
				expanded = !expanded;
			}
		});
		
		//重点监听ScrollView的滑动
		scrollView.setScrollListener(new MyScrollView.ScrollListener() {
			@Override
			public void scrollIng(int t, boolean isStart) {
				// Only callbacks flagged isStart change state: an offset of 0 counts as the top
				// (expanded, pull-down icon), and any other offset counts as scrolled away
				// (pull-up icon).
				if (isStart) {
					if (t == 0){
						expanded = true;
						arrowImage.setImageResource(R.drawable.pulldown);
					}
					else {
						expanded = false;
						arrowImage.setImageResource(R.drawable.pullup);
					}
				}
			}
		});
		
		mainLayout = (LinearLayout) findViewById(R.id.main);
		// If either dimension is zero, the layout's own size is kept. The cast assumes the main
		// container sits inside a LinearLayout.
		if(width!=0&&height!=0){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
			params.height =height;
			params.width = width;
			mainLayout.setLayoutParams(params);
		}
		// start animation after dialogShow
		arrowImage.startAnimation(animation);
		// Before each draw, the arrow is shown when content extends below the visible area. For
		// example, scrollY 0 plus height 400 is less than a range of 900, so the arrow appears.
		// This listener never hides it again.
		scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				//当需要滑动的时候才把箭头显示出
				if ((scrollView.getScrollY() + scrollView.getHeight()) < scrollView.computeVerticalScrollRange()) 
					arrowImage.setVisibility(View.VISIBLE);
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});
		
	}
}
