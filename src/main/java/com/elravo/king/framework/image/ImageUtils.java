/*
 * Shows and caches network images through the shared universal-image-loader singleton. Each entry
 * point skips empty URLs, initializes the loader on first use with the default configuration, and
 * builds display options that cache in memory and on disk. The options also set a placeholder
 * image when a resource is given.
 */
package com.elravo.king.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.elravo.king.framework.util.AppContextHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 网络图片加载（universal-image-loader）
 */
public class ImageUtils {

	/**
	 * A defaultRes of 0 means no placeholder, so while loading or after a failure the view keeps
	 * whatever it was showing.
	 */
	private static DisplayImageOptions options(int defaultRes) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true);
		if (defaultRes != 0) {
			builder.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
		}
		return builder.build();
	}

	/**
	 * Initializes the singleton lazily, using the application context so that no activity is kept
	 * alive by the loader.
	 */
	private static ImageLoader loader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}

	/**
	 * 显示网络图片
	 */
	public static void loadImage(ImageView imageView, String url) {
		loadImage(imageView, url, 0);
	}

	/**
	 * 显示网络图片，加载中或失败时显示默认图
	 */
	public static void loadImage(ImageView imageView, String url, int defaultRes) {
		// A null view is ignored rather than causing a failure.
		if (imageView == null) {
			return;
		}
		// Empty URLs never reach the loader; the placeholder, if one is given, is set directly.
		if (TextUtils.isEmpty(url)) {
			if (defaultRes != 0) {
				imageView.setImageResource(defaultRes);
			}
			return;
		}
		// The load is asynchronous: the loader fetches the image or reads it from cache and then
		// sets it on the view.
		loader(imageView.getContext()).displayImage(url, imageView, options(defaultRes));
	}

	/**
	 * 预先下载图片到缓存（如分享图标）
	 */
	public static void preload(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// No listener is passed; the only effect is filling the memory and disk caches.
		loader(context).loadImage(url, options(0), null);
	}

	/**
	 * 同步获取图片（在后台线程调用）
	 */
	public static Bitmap loadBitmap(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// Blocks until the image is loaded, so it must not be called on the UI thread; the result
		// can be null if loading fails.
		return loader(AppContextHolder.getAppContext()).loadImageSync(url, options(0));
	}
}
