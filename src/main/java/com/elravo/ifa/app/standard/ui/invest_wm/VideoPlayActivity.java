/*
 * A video screen that reads the stream URL, cover image URL, title and auto-play flag from its
 * launching intent. It shows the cover through Universal Image Loader, with a default preview
 * image while loading, on failure, or when the URL is empty. Playback starts on its own only when
 * auto-play is requested and a URL is present.
 */
package com.elravo.ifa.app.standard.ui.invest_wm;

import android.os.Bundle;
import android.widget.ImageView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseVideoPlayActivity;
import com.elravo.king.framework.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoPlayActivity extends BaseVideoPlayActivity {
    private String imageUrl;
    private String videoTitle;
    private boolean autoPlay;

    /**
     * onCreate calls this after imageUrl has been read, so the cover reflects the intent. A null
     * or empty imageUrl shows the default preview instead.
     */
    @Override
    protected void onInitVideo() {
        coverImage = (ImageView) findViewById(R.id.video_init_preview_img);

        // 设置初始封面图片
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_video_preview)
                .showImageOnFail(R.drawable.default_video_preview)
                .showImageOnLoading(R.drawable.default_video_preview)
                .build();
        ImageLoader.getInstance().displayImage(imageUrl, coverImage, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // defaultUrl belongs to the base class; it is set here before onInitVideo and the optional
        // playVideo call use it.
        defaultUrl = getIntent().getStringExtra("url");
        imageUrl = getIntent().getStringExtra("imageUrl");
        videoTitle = getIntent().getStringExtra("title");
        autoPlay = getIntent().getBooleanExtra("flag_auto_play", false);
        // The title is replaced only when the intent carries a non-empty one.
        if (StringUtils.isNotEmpty(videoTitle)) {
            setTitleText(videoTitle);
        }
        setPageName("播放视频");
        onInitVideo();
        // Auto-play also needs a non-empty URL; otherwise the screen stays on the cover image.
        if (autoPlay && StringUtils.isNotEmpty(defaultUrl))
            playVideo(defaultUrl);
    }
}
