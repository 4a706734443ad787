/*
 * Drives photo submission for an order on behalf of a BaseActivity, which must forward its
 * activity results to handleActivityResult. openPhotoChooser asks for storage and camera
 * permissions, clears PhotoSelectionState.selectedPaths and shows a dialog whose buttons come back
 * to onClick to start the camera or the picker. Each selected image is compressed to an
 * index-named PNG and uploaded on ImageExecutor to the unified_upload endpoint. The returned
 * attachment ids accumulate in attachmentIds, and each successful upload leads to a submit of
 * orderId and those ids to serviceName. Background work reports through uploadHandler codes
 * 1001–1004, which dismiss the progress bar, show errors, or clear the temp files and call
 * SubmitCallback.
 */
package com.elravo.ifa.app.standard.ui.invest.upload;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.photo.image.ImageExecutor;
import com.elravo.ifa.app.standard.photo.image.ImageUploader;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.photo.image.PhotoUtils;
import com.elravo.ifa.app.standard.ui.account.PrivatePhotoDialog;
import com.elravo.ifa.app.standard.ui.photopicker.PhotoPickerBuilder;
import com.elravo.ifa.app.standard.ui.view.FileUploadProgressBar;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.network.ResponseCallback;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.Permission.PermissionRequester;
import com.elravo.king.framework.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhotoUploadHandler implements View.OnClickListener {

    private BaseActivity activity;
    private String orderId; // 订单ID
    private String serviceName; // 提交服务名
    private PermissionRequester permissionHelper;
    private SubmitCallback callback;

    FileUploadProgressBar progressBar;
    PrivatePhotoDialog dialog;

    /**
     * These are shared by the loop in saveAndUploadPhotos and the background runnables in
     * uploadPhoto. attachmentIds is reset at the start of each batch and appended to by every
     * successful upload.
     */
    private String currentFileName = "";
    private String attachmentIds = "";

    /** 图片上传 */
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:// 提交添加到附件之后的影像资料
                    submitWithAttachments();
                    break;
                case 1002:
                    if (progressBar != null) {
                        progressBar.dismiss();
                    }
                    // After a successful submit, the temp images and the shared selection list are
                    // cleared so the next batch starts empty, and only then is the caller
                    // notified.
                    PhotoUtils.clearTempDir(); // 清除所有的图片
                    PhotoSelectionState.selectedPaths.clear();
                    callback.onSubmitted();
                    break;
                case 1003:
                    if (progressBar != null) {
                        progressBar.dismiss();
                    }
                    ToastUtils.showToastText(activity, "提交失败");
                    break;
                case 1004:
                    if (progressBar != null) {
                        progressBar.dismiss();
                    }
                    DialogUtils.showMessageWithTitle(activity, "提示", "上传失败，请重试", "我知道了");
                    break;
                default:
                    break;
            }
        }
    };

    public PhotoUploadHandler(BaseActivity activity, String orderId, String serviceName, SubmitCallback callback) {
        this.activity = activity;
        this.orderId = orderId;
        this.serviceName = serviceName;
        this.callback = callback;
        permissionHelper = new PermissionRequester(activity);
        setupDialogs();
    }

    private void setupDialogs() {
        progressBar = new FileUploadProgressBar(activity, R.style.CommonProgress);
        progressBar.setTitle("");
        progressBar.setContentView(R.layout.file_upload_progress_bar);
        progressBar.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = progressBar.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        lp.alpha = 0.8f;
        progressBar.getWindow().setAttributes(lp);
        // The progress bar cannot be dismissed by back or by an outside tap, so only the 1002–1004
        // handler cases close it.
        progressBar.setCancelable(false);
        progressBar.setCanceledOnTouchOutside(false);

        // This object is passed as the dialog's click listener, so its take, choose and cancel
        // buttons arrive in onClick.
        dialog = new PrivatePhotoDialog(activity, this);
    }

    private void saveAndUploadPhotos() {
        progressBar.show();
        attachmentIds = "";
        if (PhotoSelectionState.selectedPaths != null && PhotoSelectionState.selectedPaths.size() > 0) {
            for (int i = 0; i < PhotoSelectionState.selectedPaths.size(); i++) {
                // Each selection i is compressed to the file "i.png", so the first is "0.png" and
                // the second "1.png". currentFileName is then set to that name for the upload that
                // follows.
                PhotoUtils.compressImage(activity, i + ".png", PhotoSelectionState.selectedPaths.get(i));
                currentFileName = i + ".png";
                LogUtil.logInfo("获取到的图片", PhotoSelectionState.selectedPaths.get(i));
                uploadPhoto();
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadPhoto() {
        // 发送图片
        ImageExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The request is built with JsonRpc.buildRequest rather than the session
                    // variant, and is sent with biz_type "2" to apiBaseUrl +
                    // "/resource/unified_upload".
                    params.put("biz_type", "2");
                    // 调用接口
                    String data = JsonRpc.buildRequest("1", "unified_upload", params);
                    String url = AppConfig.apiBaseUrl + "/resource/unified_upload";

                    String result = new ImageUploader().uploadImage("2", currentFileName, url, data);
                    LogUtil.logInfo("上传返回结果:", result);

                    JSONObject json = new JSONObject(result);
                    // A response code of "1" means success. Any other code, an unparsable response
                    // or any thrown exception ends in 1004 and the retry dialog.
                    if ("1".equals(json.getString("code"))) {
                        // 上传成功，返回att_id
                        attachmentIds += json.getString("attachment_id");
                        uploadHandler.sendEmptyMessage(1001);
                    } else {
                        uploadHandler.sendEmptyMessage(1004);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uploadHandler.sendEmptyMessage(1004);
                }
            }
        });
    }

    /**
     * Sends orderId and the accumulated attachmentIds to the serviceName given at construction.
     * The result is reported as 1002 on success or 1003 on failure.
     */
    private void submitWithAttachments() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("attachmentId", attachmentIds);

        String data = JsonRpc.buildRequest("1", serviceName, params);
        activity.runInBackground(activity.createRequestWithFlags(data, false, true, new ResponseCallback() {
            @Override
            public void onSuccess(Map<?, ?> data) {

                // The loading indicator is hidden only on success. The failure path relies on the
                // 1003 case to dismiss the progress bar.
                activity.hideLoading();

                LogUtil.logInfo("提交返回:", JsonRpc.getResultField(data, "result"));
                uploadHandler.sendEmptyMessage(1002);
            }

            @Override
            public boolean onFailure(Map<?, ?> data) {
                uploadHandler.sendEmptyMessage(1003);
                return true;
            }
        }));
    }

    public void openPhotoChooser() {
        // Request code 9000 links this permission request to the 9000 case in
        // handleActivityResult. If the permissions are denied, nothing happens and the dialog is
        // not shown.
        permissionHelper.requestPermissions(9000, new PermissionRequester.PermissionResultListener() {
            @Override
            public void onGranted() {
                // The shared selection is cleared and a temp file is prepared before the dialog
                // opens, so choices from an earlier run are dropped.
                PhotoSelectionState.selectedPaths.clear();
                PhotoUtils.createTempFile();
                dialog.show();
            }

            @Override
            public void onDenied() {
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 matches the startCamera call in onClick. The photo is read from
            // tempDir + "temp.png" and compressed under a name from the current time. If its EXIF
            // rotation is non-zero, the compressed file is decoded and handed to
            // saveRotatedBitmap. Its path is then added to the selection and the whole selection
            // is uploaded.
            case 1:// 拍照回调
                if (Activity.RESULT_OK == resultCode) {
                    // 缩放照片原文件
                    String newPathName = System.currentTimeMillis() + "";
                    // 读取照片exif信息
                    int rotate = PhotoUtils.readExifRotation(PhotoUtils.tempDir + "temp.png");
                    PhotoUtils.compressImage(activity, newPathName + ".png", PhotoUtils.tempDir + "temp.png");
                    // 判断是否需要翻转，假如存在exif信息，并且不为0，那么就将压缩好的照片文件进行翻转，保证最终结果的角度与用户所拍一致
                    if (rotate != 0) {
                        Bitmap bitmap = BitmapFactory.decodeFile(PhotoUtils.tempDir + newPathName + ".png");
                        PhotoUtils.saveRotatedBitmap(rotate, bitmap);
                    }
                    // 加入已选图片列表
                    PhotoSelectionState.selectedPaths.add(PhotoUtils.tempDir + newPathName + ".png");
                    saveAndUploadPhotos();
                }
                break;
            case 1003:
                // A result code of -2 ends here without uploading. Any other result uploads
                // whatever selectedPaths currently holds.
                if (resultCode == -2) {
                    return;
                }
                saveAndUploadPhotos();
                break;
            case 9000:
                // Permission results are passed back so the requester can complete the request
                // started in openPhotoChooser.
                permissionHelper.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // 清除所有的临时目录图片
                PhotoUtils.clearTempDir();
                PhotoUtils.createTempFile();
                PhotoUtils.startCamera(activity, 1);
                break;
            case R.id.btn_choose:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The picker allows at most one image and shows no camera entry.
                PhotoPickerBuilder.create()
                        .setMaxCount(1)
                        .setShowCamera(false)
                        .setOption(false)
                        .start(activity);
                break;
            case R.id.btn_cancel:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * Implemented by the host. It is called only from the 1002 case, after a successful submit and
     * after the temp files and selection are cleared.
     */
    public interface SubmitCallback {
        void onSubmitted();
    }
}
