/*
 * Decodes local image files into downscaled, EXIF-rotated Drawables and keeps them in an in-memory
 * LRU cache keyed by path. loadImage returns a cached Drawable at once. Otherwise it returns null,
 * decodes on the shared ImageExecutor pool and posts the result through a Handler to the
 * ImageLoadCallback. decodeSampledBitmap first reads only the bounds, picks a sample size with
 * calculateInSampleSize, then decodes and rotates through PhotoUtils. loadImage stores the
 * requested size in instance fields, and loadDrawable reuses whatever size the last loadImage call
 * left there.
 */
package com.elravo.ifa.app.standard.photo.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.elravo.king.framework.log.LogUtil;

/**
 * 异步加载工具
 */
public class AsyncImageLoader {

    private int reqWidth;
    private int reqHeight;

    /**
     * Heap ceiling in KB, of which the cache gets one eighth. For example, a 256 MB heap gives
     * 262144 KB and a cache budget of 32768 KB.
     */
    int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * 图片缓存 -- 缓存到内存
     */
    private LruCache<String, Drawable> memoryCache;

    public AsyncImageLoader() {
        if (null == memoryCache) {
            memoryCache = new LruCache<String, Drawable>(maxMemoryKb / 8) {
                @Override
                protected int sizeOf(String key, Drawable value) {
                    if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
                        return ((BitmapDrawable) value).getBitmap().getByteCount() / 1024 + 1;
                    }
                    return 1;
                }
            };
        }
    }

    /**
     * 加载内容的回调接口
     */
    public interface ImageLoadCallback {
        /**
         * 加载内容回调
         *
         * @param drawable
         *            图片
         * @param imageView
         *            图片将要显示的位置
         * @param imageUrl
         *            图片的路径
         */
        public void onImageLoaded(Drawable drawable, ImageView imageView, String imageUrl);
    }

    /**
     * 计算需要的压缩比例
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Divides the shorter image side by the matching requested side and rounds the result.
        // When neither side exceeds its request, it keeps 1, which means no downscaling.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * 用指定路径压缩图片
     */
    public static Bitmap decodeSampledBitmap(String imgPath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight without allocating pixels. It must be
        // switched off before the real decode below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        // Swapping the requested sizes for landscape images means the shorter image side is always
        // compared with the caller's reqWidth. For example, 4000x3000 with reqWidth 600 and
        // reqHeight 800 becomes calculateInSampleSize(options, 800, 600) and gives round(3000/600)
        // = 5, the same as a 3000x4000 portrait image.
        if (options.outWidth > options.outHeight) {
            options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth);
        } else {
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            // A non-zero EXIF rotation makes the decoded bitmap get turned upright. rotateBitmap
            // frees the unrotated copy.
            int rotate = PhotoUtils.readExifRotation(imgPath);
            if (rotate != 0) {
                bitmap = PhotoUtils.rotateBitmap(rotate, BitmapFactory.decodeFile(imgPath, options));
            }
            else {
                bitmap = BitmapFactory.decodeFile(imgPath, options);
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError is only logged, so the method returns null instead of throwing.
            LogUtil.logInfo("OOM", e.getMessage());
        }
        return bitmap;
    }

    /**
     * 加载图片Drawable
     * 
     * @param imageUrl
     *            图片路径
     */
    public Drawable loadDrawable(String imageUrl) {
        // Decodes synchronously on the calling thread using the size fields set by the last
        // loadImage call. It neither reads nor fills the cache.
        Bitmap bitmap = decodeSampledBitmap(imageUrl, reqWidth, reqHeight);
        return new BitmapDrawable(bitmap);
    }

    /**
     * 异步加载图片Drawable
     * 
     * @param imageUrl
     *            图片路径
     * @param callback
     *            回调接口
     * @param imageView
     *            需要加载图片的imageView
     * @param reqWidth
     *            需要缩略的宽度
     * @param reqHeigh
     *            需要缩略的高度
     * @return 已缓存的图片，未缓存时返回null
     */
    public Drawable loadImage(final String imageUrl, final ImageView imageView,
                              final int reqWidth, final int reqHeigh, final ImageLoadCallback callback) {
        // These bounds are instance-wide and are read later by loadDrawable.
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeigh;

        String tempUrl;

        // Null and empty URLs share one cache key.
        if (imageUrl == null || imageUrl.length() == 0) {
            tempUrl = "";
        } else {
            tempUrl = imageUrl;
        }

        // 如果缓存过就会从缓存中取出图像，ImageLoadCallback接口中方法也不会被执行
        if (memoryCache.get(tempUrl) != null) {
            Drawable drawable = memoryCache.get(tempUrl);
            if (null != drawable) {
                return drawable;
            }
        }

        final String cacheKey = tempUrl;
        // The no-argument Handler binds to the calling thread's Looper, so onImageLoaded runs on
        // that thread. loadImage must therefore be called from a thread that has a Looper,
        // normally the UI thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                try {
                    callback.onImageLoaded((Drawable) message.obj, imageView, imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ImageExecutor.execute(new Runnable(){
            public void run() {
                try {
                    // A null URL skips all work, so the callback is never invoked for it.
                    if (imageUrl != null) {
                        Bitmap bitmap = decodeSampledBitmap(imageUrl, reqWidth, reqHeigh);
                        Drawable drawable = new BitmapDrawable(bitmap);
                        // Only successful decodes are cached. When decoding fails, the callback
                        // still receives a drawable that wraps a null bitmap.
                        if (bitmap != null) {
                            memoryCache.put(cacheKey, drawable);
                        }

                        Message message = handler.obtainMessage(0, drawable);
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("AsyncImageLoader", e.getMessage(), e);
                }

            }
        });
        return null;

    }

    /**
     * 清理缓存
     */
    public void clearCache() {
        // Empties the memory cache. Decodes already running on the pool can still put entries back
        // afterwards.
        memoryCache.evictAll();
    }
}
