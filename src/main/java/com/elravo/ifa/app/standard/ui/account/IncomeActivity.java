/*
 * Lets the user attach up to two photos, taken with the camera or chosen from a picker, shows them
 * as thumbnails, then uploads them and submits the result. The static list
 * PhotoSelectionState.selectedPaths is the shared state: picker and camera results are appended to
 * it, showSelectedImages renders it, and the close buttons remove from it. Pressing commit uploads
 * each selected path on a background executor and reports every outcome to the main-thread handler
 * as a message code. Once the count of successful uploads reaches the list size, submitAttachments
 * sends the collected attachment ids in one JSON-RPC call. The activity finishes only after that
 * call succeeds.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.AttachmentUploadModel;
import com.elravo.ifa.app.standard.model.InComeModel;
import com.elravo.ifa.app.standard.photo.image.AsyncImageLoader;
import com.elravo.ifa.app.standard.photo.image.AsyncImageLoader.ImageLoadCallback;
import com.elravo.ifa.app.standard.photo.image.ImageExecutor;
import com.elravo.ifa.app.standard.photo.image.ImageUploader;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.photo.image.PhotoUtils;
import com.elravo.ifa.app.standard.photo.ui.BigImageActivity;
import com.elravo.ifa.app.standard.ui.photopicker.PhotoPickerBuilder;
import com.elravo.ifa.app.standard.ui.view.FileUploadProgressBar;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.Permission.PermissionRequester;
import com.elravo.king.framework.util.Permission.PermissionRequester.PermissionResultListener;
import com.elravo.king.framework.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收入证明
 */
public class IncomeActivity extends BaseHeadActivity implements OnClickListener {

	PrivatePhotoDialog actionSheet;
	LinearLayout imageContainer;
	RelativeLayout addImageLayout;
	LinearLayout addImageRootLayout;
	LinearLayout modelLayout;
	Button commitButton;
	TextView assetsTextView;

	FileUploadProgressBar uploadProgressBar;
	private PermissionRequester permissionHelper;
	/**
	 * Rebuilt from attachmentList in submitAttachments and cleared again on each commit.
	 */
	private String fileListJson = "";// 上传的文件列表JSON
	/**
	 * Set on the worker thread after a failed upload so the remaining photos are skipped; it is
	 * reset to false on every commit.
	 */
	private boolean uploadFailed = false;// 是否上传失败
	private AsyncImageLoader photoLoader;// 加载手机图库图片
	private int screenHeight;// 屏幕高度

	/**
	 * Counts the success messages the handler has processed in the current commit attempt.
	 */
	int uploadedCount = 0;
	/**
	 * Comma-joined selected paths with a trailing comma, for example "a.png,b.png,", rebuilt on
	 * every render and passed to the full-screen viewer.
	 */
	String imageUrls = "";
	/**
	 * First entry of the img array from the "income" extra, shown by the btn_assets viewer; it
	 * stays "" if parsing fails.
	 */
	String firstImageUrl = "";

	/**
	 * Filled on the worker thread with one model per successful upload, in upload order.
	 */
	List<AttachmentUploadModel> attachmentList = new ArrayList<AttachmentUploadModel>();
	private final int maxPhotoCount = 2;

	/**
	 * 初始化
	 */
	private void initViews() {
		this.setTitleText("\u4e0a\u4f20\u6536\u5165\u8bc1\u660e");// 标题
		setPageName("\u4e0a\u4f20\u6536\u5165\u8bc1\u660e");

		permissionHelper = new PermissionRequester(this);
		uploadProgressBar = new FileUploadProgressBar(this, R.style.CommonProgress);

		uploadProgressBar.setTitle("");
		uploadProgressBar.setContentView(R.layout.file_upload_progress_bar);
		// The dialog is centered, dims the screen to 0.2 and is 0.8 opaque. It cannot be
		// cancelled, so it stays up until the handler dismisses it on message 1002, 1003 or 1004.
		uploadProgressBar.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = uploadProgressBar.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		lp.alpha = 0.8f;
		uploadProgressBar.getWindow().setAttributes(lp);

		uploadProgressBar.setCancelable(false);
		uploadProgressBar.setCanceledOnTouchOutside(false);
		// The add area and every thumbnail are one third of this height, for example 640 px on a
		// 1920 px screen.
		screenHeight = getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕高度
		// Empties the temp folder so captures from an earlier session are not reused.
		PhotoUtils.clearTempDir();
		photoLoader = new AsyncImageLoader();
		actionSheet = new PrivatePhotoDialog(this, this);

		imageContainer = (LinearLayout) this.findViewById(R.id.img_layout);
		addImageLayout = (RelativeLayout) this.findViewById(R.id.addimg_layout);
		addImageRootLayout = (LinearLayout) this.findViewById(R.id.addimg_layout_root);
		addImageRootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				screenHeight / 3));
		modelLayout = (LinearLayout) this.findViewById(R.id.model_layout);
		commitButton = (Button) this.findViewById(R.id.btn_commit);
		assetsTextView = (TextView) this.findViewById(R.id.btn_assets);
		assetsTextView.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		addImageLayout.setOnClickListener(this);

		// 解析收入证明 数据
		try {
			// Only the first model is used: its name labels the button, and its img string is
			// parsed as a JSON array whose first element becomes firstImageUrl. A missing extra,
			// bad JSON or an empty array is swallowed and leaves the defaults.
			List<InComeModel> investmentList = JsonUtils.fromJsonList(getIntent().getStringExtra("income"),
					InComeModel.class);

			if (investmentList != null && investmentList.size() > 0) {
				assetsTextView.setText(investmentList.get(0).getName());
				JSONArray array = new JSONArray(investmentList.get(0).getImg());
				firstImageUrl = array.getString(0);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 上传图片
	 */
	private void uploadSelectedPhotos() {
		// Runs off the main thread because compression and upload block; results reach the UI only
		// through handler messages.
		ImageExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {

					Map<String, String> params = new HashMap<String, String>();
					params.put("biz_type", "12");
					String requestJson = JsonRpc.buildRequest("1", "unified_upload", params);

					String actionUrl = AppConfig.apiBaseUrl + "/resource/unified_upload";

					// Each photo is compressed under its index name and uploaded under that same
					// name, for example 0.png and then 1.png.
					if (PhotoSelectionState.selectedPaths != null && PhotoSelectionState.selectedPaths.size() > 0) {
						for (int i = 0; i < PhotoSelectionState.selectedPaths.size(); i++) {

							if (!uploadFailed) {

								PhotoUtils.compressImage(IncomeActivity.this, i + ".png",
										PhotoSelectionState.selectedPaths.get(i));
								ImageUploader uploader = new ImageUploader();

								String responseStr = uploader.uploadImage("12", i + ".png", actionUrl, requestJson);
								LogUtil.logInfo("\u4e0a\u4f20\u8fd4\u56de\u7ed3\u679c:", responseStr);
								JSONObject object = new JSONObject(responseStr);
								// A code of "1" stores the returned attachment_id and posts 1001.
								// Any other code posts 1004 and sets uploadFailed, so the later
								// iterations skip their upload.
								if ("1".equals(object.getString("code"))) {// 上传成功
									AttachmentUploadModel uploadModel = new AttachmentUploadModel(object
											.getString("attachment_id"), "1");
									attachmentList.add(uploadModel);
									handler.sendEmptyMessage(1001);

								} else { // 上传失败
									handler.sendEmptyMessage(1004);
									uploadFailed = true;
								}
							}
							// Pauses one second after every photo, including skipped ones.
							Thread.sleep(1000L);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, such as a response that is not JSON, ends the loop and is
					// reported the same way as a failed upload.
					handler.sendEmptyMessage(1004);
				}

			}
		});
	}

	/**
	 * Created during construction on the main thread, so every case below runs on the UI thread.
	 * The codes mean: 1001 one upload succeeded, 1002 submit succeeded, 1003 submit failed, 1004
	 * upload failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				uploadedCount++;
				// With two photos, the second 1001 message makes the count 2 and triggers the
				// submit. A failed upload never posts 1001, so the count does not reach the list
				// size.
				if (uploadedCount == PhotoSelectionState.selectedPaths.size()) {
					submitAttachments();
				}
				break;

			case 1002:
				if (uploadProgressBar != null) {
					uploadProgressBar.dismiss();
				}

				ToastUtils.showToastText(IncomeActivity.this, "\u5df2\u63d0\u4ea4\u6210\u529f");
				// Clears the shared selection on success so the next screen starts with an empty
				// list.
				PhotoSelectionState.selectedPaths.clear();
				PhotoSelectionState.selectedIndex = 1001;
				AppPrefs.setNeedUserInfoAndStatus(IncomeActivity.this, true);
				IncomeActivity.this.finish();
				break;

			case 1003:
				if (uploadProgressBar != null) {
					uploadProgressBar.dismiss();
				}
				break;

			case 1004:
				if (uploadProgressBar != null) {
					uploadProgressBar.dismiss();
				}

				DialogUtils.showMessageWithTitle(IncomeActivity.this, "\u63d0\u793a",
						"\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", "\u6211\u77e5\u9053\u4e86");
				break;
			}
		}
	};

	/**
	 * 提交已上传的附件列表
	 */
	private void submitAttachments() {
		Map<String, String> params = new HashMap<String, String>();
		Gson gson = new Gson();
		// Gson serializes every AttachmentUploadModel collected during this attempt into the
		// single fileList parameter.
		fileListJson = gson.toJson(attachmentList);
		LogUtil.logInfo("fileList", fileListJson);
		params.put("fileList", fileListJson);
		String requestJson = JsonRpc.buildRequest("1", "user.submit_professional_investor", params);
		runInBackground(new MapRequestTask(requestJson, false, false) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				if (map != null) {
					// A non-null success map posts 1002, which closes the screen; a failure posts
					// 1003, which only dismisses the progress dialog.
					String posResult = JsonRpc.getResultField(map, "result");
					LogUtil.logInfo("\u63d0\u4ea4\u8fd4\u56de:", posResult);
					handler.sendEmptyMessage(1002);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
				handler.sendEmptyMessage(1003);
			}
		});
	}

	/**
	 * Rebuilds all thumbnails from the shared list on every call, so indices and the imageUrls
	 * string always match the current order.
	 */
	private void showSelectedImages() {

		try {

			imageContainer.removeAllViews();
			if (PhotoSelectionState.selectedPaths != null && PhotoSelectionState.selectedPaths.size() > 0) {
				commitButton.setEnabled(true);
				// Hides the add tile once maxPhotoCount paths are selected; the close handler
				// shows it again.
				if (PhotoSelectionState.selectedPaths.size() >= maxPhotoCount) {
					addImageRootLayout.setVisibility(View.GONE);
				}
				imageUrls = "";
				for (int i = 0; i < PhotoSelectionState.selectedPaths.size(); i++) {
					final View itemView = LayoutInflater.from(this).inflate(R.layout.selectedimge_item, imageContainer,
							false);
					ImageView imageview = (ImageView) itemView.findViewById(R.id.img);
					ImageView closeImageView = (ImageView) itemView.findViewById(R.id.closeimg);
					RelativeLayout rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_img_layout);
					rootLayout
							.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenHeight / 3));
					closeImageView.setVisibility(View.VISIBLE);
					closeImageView.setTag(PhotoSelectionState.selectedPaths.get(i));
					imageUrls = imageUrls + PhotoSelectionState.selectedPaths.get(i) + ",";
					// The index stored as the tag becomes photoNum in the viewer intent, so the
					// viewer opens at the tapped image.
					itemView.setTag("" + i);
					closeImageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							itemView.setVisibility(View.GONE);
							String imageFile = v.getTag().toString();
							// Removes by value, meaning the first equal path; the full re-render
							// that follows reassigns the index tags.
							PhotoSelectionState.selectedPaths.remove(imageFile);
							addImageRootLayout.setVisibility(View.VISIBLE);
							if (PhotoSelectionState.selectedPaths.size() < 1) {
								commitButton.setEnabled(false);
							}
							showSelectedImages();
						}
					});

					itemView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(IncomeActivity.this, BigImageActivity.class);
							intent.putExtra("flag", "1");
							intent.putExtra("imageUrl", imageUrls);
							intent.putExtra("photoNum", Integer.parseInt(itemView.getTag().toString()));
							startActivity(intent);
						}
					});

					// A non-null return is shown at once. Otherwise the default icon is shown
					// until the callback sets the decoded image, sized for at most 720x1280.
					Drawable drawable = photoLoader.loadImage(PhotoSelectionState.selectedPaths.get(i), imageview, 720,
							1280, new ImageLoadCallback() {

								@Override
								public void onImageLoaded(Drawable drawable, ImageView view,
										String image) {
									view.setImageDrawable(drawable);
								}
							});

					if (drawable != null) {
						imageview.setImageDrawable(drawable);
					} else {
						imageview.setImageResource(R.drawable.default_icon);
					}

					imageContainer.addView(itemView);

				}

			} else {
				commitButton.setEnabled(false);
			}
		} catch (Exception e) {
			LogUtil.logInfo("\u5c55\u793a\u56fe\u7247\u51fa\u9519", e.getMessage());
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Picker results are appended to the existing selection rather than replacing it.
		case 233:
			if (data != null) {
				ArrayList<String> selectedPhotos = data
						.getStringArrayListExtra("SELECTED_PHOTOS");
				PhotoSelectionState.selectedPaths.addAll(selectedPhotos);
				showSelectedImages();
			}
			break;

		case 1:
			if (resultCode == BaseActivity.RESULT_OK) {
				// The camera writes to a fixed temp.png. Its EXIF rotation is read first, then it
				// is compressed into a file named after the current milliseconds, so repeated
				// captures do not overwrite each other.
				String mFileName = System.currentTimeMillis() + "";
				String fpath = PhotoUtils.tempDir + "temp" + ".png";
				int rotation = PhotoUtils.readExifRotation(fpath);
				PhotoUtils.compressImage(this, mFileName + ".png", fpath);
				// Only a non-zero rotation makes the compressed file get decoded and passed with
				// that angle to saveRotatedBitmap.
				if (rotation != 0) {
					Bitmap bitmap = BitmapFactory.decodeFile(PhotoUtils.tempDir + mFileName + ".png");
					PhotoUtils.saveRotatedBitmap(rotation, bitmap);
				}
				PhotoSelectionState.selectedPaths.add(PhotoUtils.tempDir + mFileName + ".png");
				showSelectedImages();
			}
			break;

		case 1003:
			// Any result code other than -2 refreshes the thumbnails.
			if (resultCode != -2) {
				showSelectedImages();
			}
			break;
		case 1005:// permission result
			// Forwards results for the 1005 request code used in onClick to the permission helper.
			permissionHelper.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.addimg_layout:
			// Needs storage and camera access before the action sheet opens; a denial does
			// nothing, so the sheet never appears.
			permissionHelper.requestPermissions(1005, new PermissionResultListener() {
				@Override
				public void onGranted() {
					PhotoUtils.createTempFile();
					actionSheet.show();
				}

				@Override
				public void onDenied() {
				}
			}, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA);
			break;

		case R.id.btn_assets:// 查看资产证明
			Intent intent = new Intent(IncomeActivity.this, BigImageActivity.class);
			intent.putExtra("flag", "2");
			intent.putExtra("imageUrl", firstImageUrl);
			startActivity(intent);
			break;

		case R.id.btn_commit:
			// Resets all per-attempt state before uploading, so a retry after a failure does not
			// count or submit attachments from the earlier attempt.
			uploadFailed = false;
			uploadProgressBar.show();
			uploadedCount = 0;
			fileListJson = "";
			attachmentList.clear();
			uploadSelectedPhotos();
			break;

		/*************************** 弹出框回调 ***********************************/
		case R.id.btn_take:// 拍照
			if (actionSheet != null && actionSheet.isShowing()) {
				actionSheet.dismiss();
			}

			PhotoUtils.createTempFile();
			// Request code 1 is handled in onActivityResult, which reads the capture back from the
			// temp folder.
			PhotoUtils.startCamera(this, 1);
			break;

		case R.id.btn_choose:// 图片
			if (actionSheet != null && actionSheet.isShowing()) {
				actionSheet.dismiss();
			}
			// Limits the picker to the remaining slots, for example one when one photo is already
			// chosen. The value is clamped so it never goes below zero.
			int maxNum = maxPhotoCount - PhotoSelectionState.selectedPaths.size();
			if (maxNum <= 0) {
				maxNum = 0;
			}
			PhotoPickerBuilder.create().setMaxCount(maxNum) // 最多选择数量
					.setShowCamera(false) // 是否显示拍照
					.setPreviewEnabled(false) // 是否开启预览
					.start(this);
			break;

		case R.id.btn_cancel:
			if (actionSheet != null && actionSheet.isShowing()) {
				actionSheet.dismiss();
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.logInfo("IncomeActivity", "onDestroy");
		// Deletes temp images and clears the static selection and image caches, so no paths or
		// bitmaps outlive this screen.
		PhotoUtils.clearTempDir();
		PhotoSelectionState.selectedPaths.clear();
		ImageLoader.getInstance().clearMemoryCache();
		photoLoader.clearCache();
		System.gc();
	}
}
