/*
 * Static helpers for picking and registering images, with no shared state between calls.
 * getImageUriFromIntent turns a picker result into a file Uri by looking up the MediaStore DATA
 * path and accepts only .png/.jpg suffixes. showPickerDialog offers a camera or gallery choice,
 * but only after isExternalStorageMounted confirms storage is mounted. insertImageToGallery and
 * addImageToGallery record an existing file path in the MediaStore image table.
 */
package com.elravo.ifa.app.standard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;

/**
 * 拍照、选择图片
 */
public class PhotoPicker {

	/**
	 * Returns null, after a toast, when the path is missing or has the wrong suffix. Returns null
	 * silently when data itself is null.
	 */
	public static Uri getImageUriFromIntent(Context context, Intent data) {
		Uri uriImg = null;

		if (data != null) {

			String[] proj = {MediaStore.Images.Media.DATA};

			ContentResolver resolver = context.getContentResolver();

			String path;
			Cursor cursor = resolver.query(data.getData(), proj, null, null, null);

			// Some providers return no cursor for the content Uri, so the raw Uri path is used as
			// the file path instead.
			if (cursor == null) { // 查询不到时，直接使用uri.getPath()获取路径
				path = data.getData().getPath();
			} else {
				try {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
				} finally {
					// The cursor is closed in finally so it is released even if the DATA column is
					// missing and getColumnIndexOrThrow throws.
					cursor.close();
				}
			}

			// The suffix check is case-sensitive and exact. "a.jpg" and "a.JPG" pass, while
			// "a.Jpg" and "a.jpeg" are rejected and only trigger the toast.
			if (null != path
					&& (path.endsWith(".png") || path
					.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG"))) {
				File f = new File(path);
				uriImg = Uri.fromFile(f);
			} else {
				Toast.makeText(context, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
			}
		}

		return uriImg;
	}
	
	/**
	 * Each listener is called with a null View, so neither may read its argument.
	 */
	public final static void showPickerDialog(final Activity activity,
			final View.OnClickListener openCamera, final View.OnClickListener selectImage) {
		// When storage is not mounted, the check has already shown its own toast and no dialog
		// appears.
		if (isExternalStorageMounted(activity)) {
			String[] items = new String[] { "相机", "图库" };

			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			// show() returns the AlertDialog, and setCancelable(false) is applied to it. Back and
			// outside taps then do nothing, so the user must choose an item.
			dialog.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 is the first label (camera) and index 1 the second (gallery),
					// matching the order of items.
					switch (which) {
					case 0:
						openCamera.onClick(null);
						break;
					case 1:
						selectImage.onClick(null);
						break;
					}
					dialog.dismiss();
				}
			}).show().setCancelable(false);
		}
	}
	
	/**
	 * 插入图片到相册
	 * 
	 * @param context
	 *            上下文
	 * @param file
	 *            图片文件
	 */
	public static void insertImageToGallery(Context context, File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		// The MIME type is always recorded as image/jpeg, whatever the file's real format.
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	/**
	 * 添加图片到系统相册
	 * 
	 * @param context
	 *            上下文
	 * @param imgPath
	 *            全路劲文件图片路径
	 * @param imageName
	 *            图片名称
	 */
	public static void addImageToGallery(Context context, String imgPath, String imageName) {
		// Only imgPath is used. The entry's path comes from the file's absolute path.
		File file = new File(imgPath);
		insertImageToGallery(context, file);
	}
	
	public final static boolean isExternalStorageMounted(Context context) {
		// A toast is shown as a side effect whenever the result is false.
		boolean isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!isMounted) {
			Toast.makeText(context, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
		}
		return isMounted;
	}
}
