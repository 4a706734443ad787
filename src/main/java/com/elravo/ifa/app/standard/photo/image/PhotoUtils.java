/*
 * Handles camera capture, EXIF rotation, JPEG re-encoding and the temp folder at tempDir on
 * external storage. createTempFile must run before startCamera or saveRotatedBitmap, because both
 * use the static tempFile it sets. compressImage writes into tempDir, which is also where
 * ImageUploader looks for files. On success, the bitmap methods recycle the bitmaps passed to
 * them, so callers must not reuse a bitmap after handing it over.
 */
package com.elravo.ifa.app.standard.photo.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.elravo.king.framework.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class PhotoUtils

{

    /**
     * Set only by createTempFile, and stays null if external storage was not mounted when it ran.
     */
    public static File tempFile = null;
    /**
     * The trailing slash lets callers append a bare file name, so tempDir + "a.jpg" is a file
     * inside the folder.
     */
    public static final String tempDir = Environment.getExternalStorageDirectory().getPath() + "/IFA/temp/";

    /**
     * 从指定路径读取图片的旋转属性
     */
    public static int readExifRotation(String imagePath)

    {

        try {
            int orientation = 0;
            ExifInterface exifInterface = new ExifInterface(imagePath);
            // Maps the EXIF orientation codes for 180, 90 and 270 degree rotation to degrees.
            // Mirrored codes and the default value 1 give 0.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                case 3:
                    orientation = 180;
                    break;
                case 6:
                    orientation = 90;
                    break;
                case 8:
                    orientation = 270;
                    break;
                default:
                    orientation = 0;
                    break;
            }
            return orientation;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // A file that cannot be read reports 0, the same as an upright image.
            return 0;
        }
    }

    /**
     * 创建供保存选择图片的文件路径用
     */
    public static void createTempFile() {
        String state = Environment.getExternalStorageState();
        // Without mounted storage, the method returns without touching tempFile and leaves any
        // earlier value in place.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        Log.e(">>>>>>", tempDir);
        File dir = ensureDirectory(tempDir);
        // The name is fixed, so each capture or rotated save overwrites the previous image.
        tempFile = new File(dir, "temp.png");
        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存旋转图片到指定文件路径
     */
    public static void saveRotatedBitmap(int degree, Bitmap bmp) {
        try {
            Matrix matrix = new Matrix();
            // Overwrites tempFile with the rotated image as JPEG at quality 80, then frees the
            // source bitmap.
            matrix.postRotate(degree);
            Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            PhotoUtils.saveBitmapToFile(rotatedBmp, tempFile, null);
            bmp.recycle();
            rotatedBmp.recycle();
        }

        catch (Exception e) {
            Log.e("CameraPhoto", e.toString());
        } catch (OutOfMemoryError e) {
            Log.e("CameraPhoto", e.toString());
        }
    }

    /**
     * 调用系统摄影机
     */
    public static void startCamera(Activity activity, int responseId)

    {
        // The aspect, output and scale extras are hints that the camera app may ignore.
        // EXTRA_OUTPUT makes it write the full-size photo to tempFile, and the result reaches the
        // activity's onActivityResult with responseId.
        Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        in.putExtra("aspectX", 1);
        in.putExtra("aspectY", 1);
        in.putExtra("outputX", 960);
        in.putExtra("outputY", 960);
        in.putExtra("scale", true);
        in.putExtra("noFaceDetection", true);
        in.putExtra("scaleUpIfNeeded", true);
        in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile)); // 设置所拍摄的图片要保存的本地路径
        in.putExtra("return-data", false);
        activity.startActivityForResult(in, responseId);
    }

    /**
     * 压缩图片,并以jpg格式保存到指定文件路径下
     */
    public static void compressImage(Activity activity, String savePath, String imagePath) {
        LogUtil.logInfo("compress>>>>","路径："+savePath+"+"+imagePath);
        Bitmap bit = null;
        Bitmap tmpBit = null;
        // savePath is a file name under tempDir, while imagePath is a full source path.
        File savefile = new File(tempDir + savePath);
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inSampleSize = 1;
            option.inJustDecodeBounds = true;
            // A decode with inJustDecodeBounds returns null and only fills the sizes, so tmpBit is
            // normally null. With inSampleSize left at 1, the image is re-encoded at full
            // resolution rather than scaled down.
            tmpBit = BitmapFactory.decodeFile(imagePath, option);
            option.inJustDecodeBounds = false;
            option.inInputShareable = true;
            option.inPurgeable = true;
            bit = BitmapFactory.decodeFile(imagePath, option);
            PhotoUtils.saveBitmapToFile(bit, savefile, tmpBit);
            // saveBitmapToFile already recycles bit, so this check is what stops a second recycle.
            if (!bit.isRecycled()) {
                bit.recycle();
            }
            System.gc();
        }

        catch (Exception e) {
            Log.e("CameraPhoto", e.toString());
        } catch (OutOfMemoryError e) {
            if (bit != null && !bit.isRecycled()) {
                bit.recycle();
            }
            if (tmpBit != null && !tmpBit.isRecycled()) {
                tmpBit.recycle();
            }
            System.gc();
            Log.e("CameraPhoto", e.toString());
        }
    }

    /**
     * 保存图片到指定文件路径下
     */
    public static void saveBitmapToFile(Bitmap bmp, File savefile, Bitmap bmp2)

    {

        try {

            // bmp2 is freed before the copy is allocated, which lowers peak memory.
            if (bmp2 != null && !bmp2.isRecycled()) {
                bmp2.recycle();
            }
            // Compresses a copy, then recycles both the copy and bmp, so bmp is unusable after a
            // successful call.
            Bitmap tmp = Bitmap.createBitmap(bmp);

            FileOutputStream fos = new FileOutputStream(savefile);

            try {
                // Always JPEG at quality 80, whatever extension savefile has.
                tmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);

                fos.flush();
            } finally {
                // The stream is closed even if compress throws. In that case the recycle calls
                // below are skipped.
                fos.close();
            }
            bmp.recycle();
            tmp.recycle();
        }

        catch (Exception e) {
            Log.e("CameraPhoto", e.toString());
        } catch (OutOfMemoryError e) {
            Log.e("CameraPhoto", e.toString());
        }
    }

    /**
     * Returns a new rotated bitmap and recycles the input. On an exception or OutOfMemoryError, it
     * returns null and leaves the input as it was.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bmp) {
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            bmp.recycle();
            return rotatedBmp;
        } catch (Exception e) {
            Log.e("CameraPhoto", e.toString());
        } catch (OutOfMemoryError e) {
            Log.e("CameraPhoto", e.toString());
        }

        return null;
    }

    /**
     * 确保文件夹存在
     */
    private static File ensureDirectory(String path) {
        File dirfile = null;

        String paths = path;

        // The leading "/" gives an empty first element, and the trailing slash adds no element. So
        // "/sdcard/IFA/temp/" is rebuilt as "", "/sdcard", "/sdcard/IFA" and "/sdcard/IFA/temp",
        // with mkdir called for each level that is missing.
        String[] dirs = paths.split("/");

        String currentpath = null;

        for (int i = 0; i < dirs.length; i++) {
            if (currentpath == null) {
                currentpath = dirs[i];
            } else {
                currentpath += "/" + dirs[i];
            }

            dirfile = new File(currentpath);
            if (!dirfile.exists()) {
                dirfile.mkdir();
            }
        }
        // Returns the deepest directory, whether or not its mkdir succeeded.
        return dirfile;
    }

    /**
     * 清空临时文件夹
     */
    public static void clearTempDir() {
        File[] fs = new File(tempDir).listFiles();
        // listFiles returns null when the folder is missing or unreadable, so that case does
        // nothing.
        if (fs == null) {
            return;
        }
        // Only direct children are deleted. A subfolder that still holds files stays, because
        // File.delete fails on a non-empty directory.
        for (File f : fs) {
            if (f != null) {
                f.delete();
            }
        }
    }
}
