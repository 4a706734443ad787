/*
 * Base for screens that play a single video with selectable quality and a portrait/fullscreen
 * switch. onCreate registers a screen-state receiver, creates the VideoPlayView with pause and
 * completion listeners, then binds the layout. playVideo stops and releases the player, moves it
 * into the container matching the current orientation, starts the URL, starts a once-a-second
 * position save, hides the cover, holds a wake lock and starts a tracking service. onPause stops
 * playback and remembers whether the screen was off, so the receiver can replay and seek once the
 * user unlocks; onDestroy tears all of this down.
 */
package com.elravo.king.framework.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.piwik.TrackVideoDurationService;
import com.elravo.ifa.app.standard.videouse.VideoPlayView;
import com.elravo.king.framework.util.StatusBarUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放和切换画质的基类
 */
public abstract class BaseVideoPlayActivity extends BaseHeadActivity implements View.OnClickListener{
	protected RelativeLayout coverLayout;							//视频播放前的约束界面cover
	protected ImageView coverImage;
	protected TextView failText;									//数据加载失败提示
	protected FrameLayout videoParent;									//被竖屏状态下包围控件的父布局
	protected FrameLayout fullScreenParent;								//被全屏状态下包围控件的父布局
	protected VideoPlayView videoPlayView;

	protected PowerManager.WakeLock wakeLock;											//屏幕常亮类

	protected ScreenBroadcastReceiver screenReceiver;				//锁屏广播
	protected String videoUrl;
	//提供的视频url
	protected String defaultUrl = "";
	protected String lowUrl = "";
	protected String mediumUrl = "";
	protected String highUrl = "";

	/**
	 * Holds 180, 360 or 720. Each switch method replays only when its target differs from this
	 * value.
	 */
	protected int currentQuality = 180;		//默认为低画质
	/**
	 * Updated by savePlayPosition and seeked to when playback resumes after unlock.
	 */
	protected int playPosition = 0;
	protected boolean playing = false;
	/**
	 * Set in onPause only when video was playing while the screen was off, and cleared once the
	 * unlock replay runs.
	 */
	private boolean resumeOnUnlock = false;
	/**
	 * Polls the player with message 0. Each message saves the position and, while playing is true,
	 * queues the next one 1000 ms later, so the chain ends on its own once playback stops.
	 */
	protected Handler progressHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			savePlayPosition();
			if (playing)
				sendEmptyMessageDelayed(0,1000);
		}
	};

	protected abstract void onInitVideo();

	protected void savePlayPosition()
	{
		if (videoPlayView != null)
		{
			int position = videoPlayView.getPalyPostion();
			// Non-positive readings are ignored, so playPosition keeps the last positive value for
			// the unlock replay to seek to.
			if (position > 0)
				playPosition = position;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.video_init_start:
				// The start button always plays defaultUrl, whatever currentQuality holds.
				playVideo(defaultUrl);
				break;
			case R.id.video_init_back:
				exitActivity();
				break;
		}
	}

	protected void playVideo(String url)
	{
		// 通知暂停音频播放
		Intent pauseIntent = new Intent();
		pauseIntent.setAction("PauseAudio");
		sendBroadcast(pauseIntent);
		videoUrl = url;
		// The same view instance is reused: it is stopped and released before being moved and
		// restarted with the new URL.
		videoPlayView.stop();
		videoPlayView.release();
		if(computeOrientation(this)== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			// A view that still has a parent cannot be added to another, so both containers are
			// emptied before addView.
			videoParent.removeAllViews();
			fullScreenParent.removeAllViews();

			// 切换到横屏
			fullScreenParent.addView(videoPlayView);
			fullScreenParent.setVisibility(View.VISIBLE);
			videoParent.removeAllViews();
		}else{

			fullScreenParent.setVisibility(View.GONE);
			fullScreenParent.removeAllViews();
			videoParent.removeAllViews();
			videoParent.addView(videoPlayView);

		}

		videoPlayView.start(videoUrl);
		// When called on the main thread, this message is handled after playVideo returns, by
		// which time playing is true and the polling chain continues.
		progressHandler.sendEmptyMessage(0);
		playing= true;
		coverLayout.setVisibility(View.GONE);
		//禁止休眠
		acquireWakeLock();
		// Publishes the underlying video view and this URL in PhotoSelectionState's static fields
		// before TrackVideoDurationService is started.
		PhotoSelectionState.videoView=videoPlayView.mVideoView;
		PhotoSelectionState.selectedPath=url;	// 观看时长按视频地址记录
		startService(new Intent(this, TrackVideoDurationService.class));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (videoPlayView != null)
		{
			videoPlayView.onChanged(newConfig);
			// Any other orientation value takes the fullscreen branch, which detaches the player
			// from whichever parent holds it.
			if (newConfig.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				// 切换为竖屏
				fullScreenParent.setVisibility(View.GONE);
				fullScreenParent.removeAllViews();
				videoParent.removeAllViews();
				videoParent.addView(videoPlayView);
				videoPlayView.setShowContoller(true);
				videoPlayView.setContorllerVisiable();
				StatusBarUtil.exitFullScreen(this);
			}
			else
			{
				ViewGroup parent = (ViewGroup) videoPlayView.getParent();
				// With no parent, the view stays detached and the fullscreen container is left
				// unchanged.
				if (parent != null)
				{
					// 切换到横屏
					parent.removeAllViews();
					fullScreenParent.addView(videoPlayView);
					fullScreenParent.setVisibility(View.VISIBLE);
					StatusBarUtil.enterFullScreen(this);
				}
			}
		}
	}

	/**
	 * Must run before playVideo or the quality switches, which dereference videoPlayView. The
	 * pause listener keeps playing, the wake lock and the polling chain in step with the player.
	 */
	protected void createVideoPlayView()
	{
		videoPlayView = new VideoPlayView(this);
		videoPlayView.setOnPauseListener(new OnPauseListener()
		{
			@Override
			public void onPauseChanged(boolean isPlaying)
			{
				if (isPlaying)
				{
					acquireWakeLock();
					playing = true;
					// Removing pending messages first keeps a single polling chain; without it,
					// each resume would start another one-second loop.
					progressHandler.removeMessages(0);
					progressHandler.sendEmptyMessage(0);
				}
				else
				{
					releaseWakeLock();
					playing = false;
				}
			}
		});

		videoPlayView.setCompletionListener(new VideoPlayView.CompletionListener() {
			@Override
			public void completion(IMediaPlayer iMediaPlayer) {
				// On completion, the cover with its start button is shown again over the player.
				coverLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenReceiver = new ScreenBroadcastReceiver();
		registerScreenReceiver();
		createVideoPlayView();
		// Runs after the player exists; it also sets the container and cover heights from the
		// screen width.
		bindViews();
	}

	/**
	 * Registered in onCreate for screen on, screen off and user present, and unregistered in
	 * onDestroy.
	 */
	protected class ScreenBroadcastReceiver extends BroadcastReceiver {
		protected String lastAction = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_USER_PRESENT acts. If playback was stopped by the screen turning off, it
			// replays videoUrl and seeks to the last recorded playPosition; screen on and off are
			// only stored in lastAction.
			lastAction = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {// 屏幕亮起来了
			} else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
			} else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {// 锁屏结束,回到解锁界面
				if (resumeOnUnlock && videoUrl != null && videoPlayView != null) {
					resumeOnUnlock = false;
					playVideo(videoUrl);
					videoPlayView.seekTo(playPosition);
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(screenReceiver!=null){
			unregisterReceiver(screenReceiver);
		}
		releaseWakeLock();

		// Detaches, stops and releases the player, then clears the field and removes pending poll
		// messages so the one-second chain stops.
		if (videoParent != null && videoPlayView!=null) {
			ViewGroup parent = (ViewGroup) videoPlayView.getParent();
			if (parent != null)
				parent.removeAllViews();
			videoPlayView.stop();
			playing = false;
			videoPlayView.release();
			videoPlayView.onDestroy();
			videoPlayView = null;
			progressHandler.removeMessages(0);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down and goes to handleBackKey; super never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			// In landscape, key up forces portrait, restores the fullscreen background and
			// consumes the event.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (videoPlayView != null)
			{
				videoPlayView.setFullScreenBg();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(videoPlayView!=null){
			// Example: if video is playing when the screen turns off, this gives true, so
			// unlocking replays videoUrl at playPosition. Leaving the app with the screen on gives
			// false, and nothing resumes.
			resumeOnUnlock = playing && !((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();
			videoPlayView.stop();
			playing=false;
			releaseWakeLock();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(videoPlayView==null){
			// A view created here has none of the listeners set in createVideoPlayView.
			videoPlayView = new VideoPlayView(this);
		}
	}

	/**
	 * 手机返回键处理逻辑
	 */
	public void handleBackKey() {
		// Dereferences videoPlayView and its controller without a null check, so it relies on the
		// player still existing.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			videoPlayView.mediaController.back.setVisibility(View.GONE);
			videoPlayView.mediaController.backProgress.setVisibility(View.GONE);
		}else{
			this.finish();
		}



	}

	protected void exitActivity() {
		this.finish();
	}

	protected void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver, filter);
	}

	/**
	 * 切换质量到低质量
	 */
	public void switchToLowQuality() {
		if (currentQuality != 180) {
			currentQuality = 180;
			// The position is read before playVideo stops and releases the player, then seeked to
			// in the lowUrl stream.
			int position = videoPlayView.getPalyPostion();
			playVideo(lowUrl);
			videoPlayView.seekTo(position);
		}
	}

	/**
	 * 切换质量到高质量
	 */
	public void switchToHighQuality() {
		if (currentQuality != 720) {
			currentQuality = 720;
			// Example: going from 180 to 720 at position 42000 plays highUrl and seeks to 42000;
			// calling again at 720 does nothing.
			int position = videoPlayView.getPalyPostion();
			playVideo(highUrl);
			videoPlayView.seekTo(position);
		}
	}

	/**
	 * 切换质量到中等质量
	 */
	public void switchToMediumQuality() {
		if (currentQuality != 360) {
			currentQuality = 360;
			int position = videoPlayView.getPalyPostion();
			playVideo(mediumUrl);
			videoPlayView.seekTo(position);
		}
	}

	/** 
     * 拿到设备方向<br> 
     * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE=0;<br> 
     * ActivityInfo.SCREEN_ORIENTATION_PORTRAIT =1;<br> 
     * ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE=8; <br> 
     * ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT =9; 
     *  
     * @param activity 
     * @return 
     */  
    public int computeOrientation(Activity activity) {  
  
        // Natural orientation is inferred by comparing the rotation with the pixel sizes. Example:
        // rotation 90 with 1920x1080 passes the portrait-natural test and yields
        // SCREEN_ORIENTATION_LANDSCAPE; rotation 0 with 1080x1920 yields
        // SCREEN_ORIENTATION_PORTRAIT.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();  
        // 拿到分辨率长宽信息,通过对比长宽获取手机的朝向  
        DisplayMetrics dm = new DisplayMetrics();  
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
  
        int width = dm.widthPixels;  
        int height = dm.heightPixels;  
        int orientation;  
        // if the device's natural orientation is portrait:  
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)  
                 && height > width ||  
               (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)  
                 && width > height) {  
             switch(rotation) {  
               case Surface.ROTATION_0:  
                 orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;  
                 break;  
               case Surface.ROTATION_90:  
                 orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;  
                 break;  
               case Surface.ROTATION_180:  
                 orientation =  ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;  
                 break;  
               case Surface.ROTATION_270:  
                 orientation =  ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;  
                 break;  
               default:  
                 orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;                  
             }  
         }  
         // if the device's natural orientation is landscape or if the device  
         // is square:  
         else {  
             // Reached for landscape-natural or square screens, where rotation 0 means landscape
             // and rotation 90 means portrait.
             switch(rotation) {  
               case Surface.ROTATION_0:  
                 orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;  
                 break;  
               case Surface.ROTATION_90:  
                 orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;  
                 break;  
               case Surface.ROTATION_180:  
                 orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;  
                 break;  
               case Surface.ROTATION_270:  
                 orientation =  ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;  
                 break;  
               default:  
                 orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;                  
             }  
         }  
             
         return orientation;  
  
    }  

	protected void bindViews(){
		failText = (TextView) findViewById(R.id.tv_web_request_fail);
		videoParent = (FrameLayout) findViewById(R.id.layout_video_parent);
		videoParent.setBackgroundColor(getResources().getColor(R.color.white));
		fullScreenParent = (FrameLayout) findViewById(R.id.full_screen);
		fullScreenParent.setBackgroundColor(getResources().getColor(R.color.white));
		coverLayout = (RelativeLayout) findViewById(R.id.video_init_cover_all);

		ViewGroup.LayoutParams videoParams = videoParent.getLayoutParams();
		// The container and the cover both get height width*9/16. For example, width 1080 gives
		// 9720/16, truncated to 607.
		videoParams.height = getVideoHeight();
		videoParent.setLayoutParams(videoParams);
		ViewGroup.LayoutParams coverParams = coverLayout.getLayoutParams();
		coverParams.height = getVideoHeight();
		coverLayout.setLayoutParams(coverParams);

		ImageView start = (ImageView) findViewById(R.id.video_init_start);
		start.setOnClickListener(this);
		ImageView back = (ImageView) findViewById(R.id.video_init_back);
		back.setOnClickListener(this);
	}


	/**
	 * 根据不同设备和屏幕大小返回视频合适的播放高度
	 * @return
	 */
	public int getVideoHeight(){
		return getScreenWidth()*9/16;
	}

	/**
	 * 屏幕宽度
	 * @return
	 */
	public int getScreenWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 禁止屏幕休眠
	 */
	public void acquireWakeLock() {
		// Only one lock is created and held at a time; later calls do nothing until
		// releaseWakeLock clears the field.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, while playback runs.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
            wakeLock.acquire();
		}

	}
	
	/**
	 * 释放锁屏
	 */
	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	/**
	 * Callback from VideoPlayView reporting whether playback is now running; it is set in
	 * createVideoPlayView.
	 */
	public interface OnPauseListener
	{
		void onPauseChanged(boolean isPlaying);
	}
}
