/*
 * Lets an institutional investor attach photos as proof of financial assets and submit them. The
 * screen shows a hint built from the intent's investor model and a grid of sample asset templates.
 * It collects photos from the camera or a picker into the static PhotoSelectionState.selectedPaths
 * list, which every thumbnail rebuild, upload and submit reads. On commit, a background executor
 * uploads the photos one by one and posts each result to the handler. The handler counts successes
 * and, once the count matches the list size, may send the gathered attachment ids in one JSON-RPC
 * call.
 */
package com.elravo.ifa.app.standard.ui.professional.institution;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.AccreditedInvestorModel;
import com.elravo.ifa.app.standard.model.AssetsModel;
import com.elravo.ifa.app.standard.model.AttachmentUploadModel;
import com.elravo.ifa.app.standard.photo.image.AsyncImageLoader;
import com.elravo.ifa.app.standard.photo.image.ImageExecutor;
import com.elravo.ifa.app.standard.photo.image.ImageUploader;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.photo.image.PhotoUtils;
import com.elravo.ifa.app.standard.photo.ui.BigImageActivity;
import com.elravo.ifa.app.standard.ui.account.PrivatePhotoDialog;
import com.elravo.ifa.app.standard.ui.photopicker.PhotoPickerBuilder;
import com.elravo.ifa.app.standard.ui.view.FileUploadProgressBar;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.Permission.PermissionRequester;
import com.elravo.king.framework.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick handles the add and commit buttons as well as the
 * take, choose and cancel ids.
 */
public class InstitutionAssetsActivity extends BaseHeadActivity implements OnClickListener {


    /**
     * Screen height in pixels; the add-photo area and each thumbnail are sized to a third of it,
     * e.g. 1920 gives 640.
     */
    private int screenHeight;
    LinearLayout imgLayout;// 图片母布局
    TextView topText;//顶端提示文字
    RelativeLayout addImgLayout;// 添加图片布局
    private com.elravo.king.framework.util.Permission.PermissionRequester permissionRequester;
    LinearLayout addImgLayoutRoot;
    LinearLayout commitButton;// 提交
    LinearLayout modelLayout;// 资产模板展示布局
    private List<AssetsModel> assetsList;// 资产模板列表
    private AccreditedInvestorModel investorModel;// 专业投资者基本数据
    PrivatePhotoDialog pickerDialog;// 选择拍照的方式
    FileUploadProgressBar uploadProgressBar;// 文件上传进度条
    private AsyncImageLoader thumbnailLoader;
    /**
     * Gson JSON of PhotoSelectionState.attachments, sent as the fileList parameter; reset to empty
     * on each commit.
     */
    private String fileListJson = "";// 已上传图片id
    /**
     * Set by the upload worker once the server rejects an image, so later loop iterations skip
     * uploading; cleared on each commit.
     */
    private boolean uploadFailed = false;// 标识上传失败
    /**
     * Incremented only in the handler, once per successful upload, and compared with the selection
     * size to decide when to submit; reset on each commit.
     */
    int uploadedCount = 0;// 已上传数量
    /**
     * Comma-joined, comma-terminated list of every selected path, rebuilt by refreshSelectedImages
     * and handed to the image viewer.
     */
    String imageUrls = "";
    /**
     * Caps the selection: the add area hides at this count and the picker is limited to the
     * remaining slots.
     */
    private final int maxImageCount = 15;// 最多可选图片数

    private void initViews() {
        setTitleText("上传金融资产证明");
        setPageName("上传金融资产证明");
        permissionRequester = new com.elravo.king.framework.util.Permission.PermissionRequester(this);
        uploadProgressBar = new FileUploadProgressBar(this, R.style.CommonProgress);
        uploadProgressBar.setTitle("");
        uploadProgressBar.setContentView(R.layout.file_upload_progress_bar);
        // Centres the dialog with a light dim behind it and slight transparency; the attributes
        // are written back with setAttributes so the window applies them.
        uploadProgressBar.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams dialogLayoutParams = uploadProgressBar.getWindow().getAttributes();
        dialogLayoutParams.dimAmount = 0.2f;
        dialogLayoutParams.alpha = 0.8f;
        uploadProgressBar.getWindow().setAttributes(dialogLayoutParams);
        // Neither back nor an outside touch closes it, so it stays up until a handler message
        // dismisses it.
        uploadProgressBar.setCancelable(false);
        uploadProgressBar.setCanceledOnTouchOutside(false);

        // 获取屏幕的高
        WindowManager wm = this.getWindowManager();
        screenHeight = wm.getDefaultDisplay().getHeight();
        // Starts with an empty temp photo directory; onDestroy clears it again.
        PhotoUtils.clearTempDir();
        thumbnailLoader = new AsyncImageLoader();
        pickerDialog = new PrivatePhotoDialog(this, this);

        imgLayout = (LinearLayout) findViewById(R.id.img_layout);
        addImgLayout = (RelativeLayout) findViewById(R.id.addimg_layout);
        addImgLayoutRoot = (LinearLayout) findViewById(R.id.addimg_layout_root);
        addImgLayoutRoot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenHeight / 3));
        modelLayout = (LinearLayout) findViewById(R.id.model_layout);
        topText = (TextView) findViewById(R.id.txt_top);
        commitButton = (LinearLayout) findViewById(R.id.btn_commit);
        // Commit stays disabled until refreshSelectedImages finds at least one selected path.
        commitButton.setEnabled(false);
        commitButton.setOnClickListener(this);
        addImgLayout.setOnClickListener(this);
        // The investor model is optional; without it the hint text is not set here.
        investorModel = (AccreditedInvestorModel) getIntent().getSerializableExtra("result");
        if (investorModel != null) {
            int gapAssetValue = 0;//已有的存量资产
            try {
                // Existing assets are total institution assets minus the gap; e.g. asset "800" and
                // gap "300" give 500. A non-numeric value in either falls back to 0, which shows
                // the generic hint.
                gapAssetValue = Integer.parseInt(investorModel.getInstitutionAsset()) - Integer.parseInt(investorModel.getGapValue());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                gapAssetValue = 0;
            }
            // Zero or negative means no existing assets to report, so the fixed requirement text
            // is shown. Otherwise the amount held and the remaining gap are shown, with the gap
            // highlighted.
            if (gapAssetValue <= 0) {
                topText.setText(Html.fromHtml("您需要提供最近一年末持有的金融资产证明（实缴金额≥500万元）。"));
            } else {
                topText.setText(Html.fromHtml("目前示例财富的存量资产为" + gapAssetValue + "万元，<font color='#fe9901'>您还需提供" + investorModel.getGapValue() + "万元的金融资产证明。</font>"));
            }
        }
        // The "assets" extra is a JSON list of templates, which renderAssetModels lays out two per
        // row.
        assetsList = JsonUtils.fromJsonList(getIntent().getStringExtra("assets"), AssetsModel.class);
        renderAssetModels();
    }

    /**
     * Builds one row per pair of templates. A cell is filled only when its name is not empty and
     * shows a 1-based label. A cell whose img holds a JSON array opens the viewer with those URLs
     * on tap. Any parse or index error is logged and stops the build, leaving the rows already
     * added.
     */
    private void renderAssetModels() {

        try {
            modelLayout.removeAllViews();
            if (assetsList != null && assetsList.size() > 0) {

                int size = assetsList.size();
                // Rounds up: 5 templates give 2 + 1 = 3 rows, the last with only a left cell.
                int lineCount = (size / 2) + (size % 2);
                for (int i = 0; i < lineCount; i++) {
                    View modelItem = LayoutInflater.from(this).inflate(R.layout.assetsmodel_item, modelLayout, false);
                    TextView lable1 = (TextView) modelItem.findViewById(R.id.label1);
                    TextView name1 = (TextView) modelItem.findViewById(R.id.model_name1);
                    RelativeLayout layout1 = (RelativeLayout) modelItem.findViewById(R.id.left_layout);
                    TextView lable2 = (TextView) modelItem.findViewById(R.id.label2);
                    TextView name2 = (TextView) modelItem.findViewById(R.id.model_name2);
                    RelativeLayout layout2 = (RelativeLayout) modelItem.findViewById(R.id.right_layout);
                    if (assetsList.get(i * 2) != null) {
                        // These simplify to 2i and 2i+1; the third row of 5 templates uses 4 and
                        // 5, and 5 fails the size check below, so the right cell is left
                        // untouched.
                        int assetIndex1 = (i + 1) * 2 - 2;
                        int assetIndex2 = (i + 1) * 2 - 1;
                        if (!TextUtils.isEmpty(assetsList.get(assetIndex1).getName())) {
                            layout1.setVisibility(View.VISIBLE);
                            // The label is the index plus one, so the first row shows 1 and 2.
                            lable1.setText(((i + 1) * 2 - 1) + "");
                            name1.setText(assetsList.get(assetIndex1).getName());
                            // 解析img链接组
                            if (!TextUtils.isEmpty(assetsList.get(assetIndex1).getImg())) {
                                // img holds a JSON array of URLs, joined into one string with a
                                // trailing comma, e.g. ["a","b"] becomes "a,b,", and stored as the
                                // cell's tag for the click handler.
                                JSONArray imgUrls = new JSONArray(assetsList.get(assetIndex1).getImg());
                                StringBuffer sb = new StringBuffer("");
                                for (int j = 0; j < imgUrls.length(); j++) {
                                    sb.append(imgUrls.getString(j)).append(",");
                                }
                                layout1.setTag(sb.toString());
                                layout1.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // 显示其图片
                                        Intent intent = new Intent(InstitutionAssetsActivity.this,
                                                BigImageActivity.class);
                                        intent.putExtra("imageUrl", v.getTag().toString());
                                        // Template images pass flag "2", while the selected local
                                        // photos use "1".
                                        intent.putExtra("flag", "2");
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                        // Guards the odd last row, where no right template exists.
                        if (assetIndex2 < size) {
                            if (!TextUtils.isEmpty(assetsList.get(assetIndex2).getName())) {
                                layout2.setVisibility(View.VISIBLE);
                                lable2.setText(((i + 1) * 2) + "");
                                name2.setText(assetsList.get(assetIndex2).getName());
                                // 解析img链接组
                                if (!TextUtils.isEmpty(assetsList.get(assetIndex2).getImg())) {
                                    JSONArray imgUrls1 = new JSONArray(assetsList.get(assetIndex2).getImg());
                                    StringBuffer sb1 = new StringBuffer("");
                                    for (int j = 0; j < imgUrls1.length(); j++) {
                                        sb1.append(imgUrls1.getString(j)).append(",");
                                    }
                                    layout2.setTag(sb1.toString());
                                    layout2.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // 显示其图片
                                            Intent intent = new Intent(InstitutionAssetsActivity.this,
                                                    BigImageActivity.class);
                                            intent.putExtra("imageUrl", v.getTag().toString());
                                            intent.putExtra("flag", "2");
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        }

                    }
                    modelLayout.addView(modelItem);


                }

            }
        } catch (Exception e) {
            LogUtil.logInfo("出现异常", e.getMessage());
        }
    }

    /**
     * Runs on ImageExecutor so compression and network calls stay off the UI thread; results reach
     * the UI only through handler messages. One JSON-RPC payload with biz_type 12 is built once
     * and reused for every image.
     */
    private void uploadImages() {
        // 在线程池中逐个上传所选图片
        ImageExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("biz_type", "12");
                    String payLoad = JsonRpc.buildRequest("1", "unified_upload", params);
                    String requestUrl = AppConfig.apiBaseUrl + "/resource/unified_upload";
                    // 遍历数组，逐个上传图片
                    if (PhotoSelectionState.selectedPaths == null || PhotoSelectionState.selectedPaths.size() <= 0) {
                        return;
                    }
                    for (int i = 0; i < PhotoSelectionState.selectedPaths.size(); i++) {
                        // 上传失败后不再上传剩余图片
                        if (!uploadFailed) {
                            // Each image is compressed to a file named by its index, e.g. 0.png,
                            // and the same name is passed to the uploader.
                            PhotoUtils.compressImage(InstitutionAssetsActivity.this, i + ".png", PhotoSelectionState.selectedPaths.get(i));
                            String result = new ImageUploader().uploadImage("12", i + ".png", requestUrl, payLoad);
                            LogUtil.logInfo("上传返回结果:", result);
                            JSONObject resultJson = new JSONObject(result);
                            // A code of "1" counts as success. The returned attachment_id is
                            // wrapped with type "4" and added to the shared list before 1001 is
                            // posted, so the list is complete by the time the handler's count
                            // reaches the selection size.
                            if ("1".equals(resultJson.getString("code"))) {
                                // 上传成功
                                AttachmentUploadModel attachmentModel = new AttachmentUploadModel(
                                        resultJson.getString("attachment_id"), "4");
                                PhotoSelectionState.attachments.add(attachmentModel);
                                handler.sendEmptyMessage(1001);
                            } else {
                                handler.sendEmptyMessage(1004);
                                uploadFailed = true;
                            }
                        }

                        // One-second pause between images, including after the last one.
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    // Any exception, such as a non-JSON response or a missing field, ends the loop
                    // and posts 1004; earlier successes stay in attachments.
                    e.printStackTrace();
                    // 上传失败
                    handler.sendEmptyMessage(1004);
                }
            }
        });
    }

    /**
     * 提交
     */
    private void submitInstitutionAssets() {
        // Serialises every attachment gathered during upload into fileList and sends them in one
        // user.submit_professional_investor call through runInBackground.
        HashMap<String, String> params = new HashMap<String, String>();
        fileListJson = new Gson().toJson(PhotoSelectionState.attachments);
        LogUtil.logInfo("fileList", fileListJson);
        params.put("fileList", fileListJson);
        String payLoad = JsonRpc.buildRequest("1", "user.submit_professional_investor", params);

        MapRequestTask task = new MapRequestTask(payLoad, false, false) {

            @Override
            protected void onSuccess(Map<?, ?> data) {
                // A non-null result posts 1002, which clears the selection and closes the screen.
                if (data != null) {
                    LogUtil.logInfo("提交返回:", JsonRpc.getResultField(data, "result"));
                    handler.sendEmptyMessage(1002);
                }

            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                super.onFailure(data);
                // On failure, isCancelled is reset and 1003 only dismisses the dialog, so the
                // selection stays for another commit; that commit clears attachments before
                // uploading again.
                PhotoSelectionState.isCancelled = false;
                handler.sendEmptyMessage(1003);
            }

        };
        runInBackground(task);
    }

    /**
     * 展示已经选择的图片
     */
    private void refreshSelectedImages() {
        // Rebuilds every thumbnail from selectedPaths and syncs the commit button and add area
        // with the selection size. Each change to the selection made in this class calls it.
        try {

            imgLayout.removeAllViews();
            if (PhotoSelectionState.selectedPaths != null && PhotoSelectionState.selectedPaths.size() > 0) {

                commitButton.setEnabled(true);
                // Only hides the add area; the close handler shows it again.
                if (PhotoSelectionState.selectedPaths.size() >= maxImageCount) {
                    // 超过一定图片时隐藏图片按钮
                    addImgLayoutRoot.setVisibility(View.GONE);
                }
                // Reset before the loop so the joined path list matches the current selection.
                imageUrls = "";
                for (int i = 0; i < PhotoSelectionState.selectedPaths.size(); i++) {
                    // 插入一个缩略图展示
                    final View itemView = LayoutInflater.from(this).inflate(R.layout.selectedimge_item,
                            imgLayout, false);
                    final ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
                    final ImageView closeImage = (ImageView) itemView.findViewById(R.id.closeimg);
                    final RelativeLayout root_layout = (RelativeLayout) itemView.findViewById(R.id.root_img_layout);
                    root_layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            screenHeight / 3));
                    closeImage.setVisibility(View.VISIBLE);
                    // The close icon carries its path and the item its index, so the click
                    // handlers read them from the tags.
                    closeImage.setTag(PhotoSelectionState.selectedPaths.get(i));
                    imageUrls += PhotoSelectionState.selectedPaths.get(i) + ",";
                    itemView.setTag(i + "");
                    closeImage.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            itemView.setVisibility(View.GONE);
                            String path = v.getTag().toString();
                            // Removes by value, taking only the first equal path; the full rebuild
                            // below then renumbers the remaining items' index tags.
                            PhotoSelectionState.selectedPaths.remove(path);

                            // A removal always leaves room under the cap, so the add area is shown
                            // again.
                            addImgLayoutRoot.setVisibility(View.VISIBLE);
                            if (PhotoSelectionState.selectedPaths.size() < 1) {
                                commitButton.setEnabled(false);
                            }
                            refreshSelectedImages();
                        }
                    });
                    itemView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 显示其图片
                            Intent intent = new Intent(InstitutionAssetsActivity.this, BigImageActivity.class);
                            intent.putExtra("flag", "1");
                            // Passes the full path list, with photoNum set to this item's index.
                            intent.putExtra("imageUrl", imageUrls);
                            intent.putExtra("photoNum", Integer.parseInt(itemView.getTag().toString()));
                            startActivity(intent);
                        }
                    });

                    // loadImage returns a cached drawable at once or null; on null the default
                    // icon shows until the callback sets the loaded image.
                    Drawable cachedImage = thumbnailLoader.loadImage(PhotoSelectionState.selectedPaths.get(i),
                            imageView, 720, 1280, new AsyncImageLoader.ImageLoadCallback() {
                                @Override
                                public void onImageLoaded(Drawable imageDrawable, ImageView imageView,
                                                          String imageUrl) {
                                    imageView.setImageDrawable(imageDrawable);
                                }
                            });

                    if (cachedImage != null) {
                        imageView.setImageDrawable(cachedImage);
                    } else {
                        imageView.setImageResource(R.drawable.default_icon);
                    }
                    imgLayout.addView(itemView);
                }
            } else {
                commitButton.setEnabled(false);
            }
        } catch (Exception e) {
            // Thumbnails added before the failure stay on screen.
            LogUtil.logInfo("展示图片出错", e.getMessage());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the camera started in onClick and 1005 the permission request; results
        // carrying a SELECTED_PHOTOS list are read under 233.
        switch (requestCode) {

            case 1:
                if (resultCode == RESULT_OK) {
                    // The camera writes temp.png; compressImage writes it again under a name from
                    // the current millisecond time, so each shot gets its own path.
                    String timeStamp = System.currentTimeMillis() + "";
                    // The EXIF rotation is read from the uncompressed file. When it is non-zero,
                    // the compressed file is decoded and passed to saveRotatedBitmap with that
                    // rotation.
                    int orientation = PhotoUtils.readExifRotation(PhotoUtils.tempDir + "temp.png");
                    PhotoUtils.compressImage(this, timeStamp + ".png", PhotoUtils.tempDir + "temp.png");
                    if (orientation != 0) {
                        PhotoUtils.saveRotatedBitmap(orientation,
                                BitmapFactory.decodeFile(PhotoUtils.tempDir + timeStamp + ".png"));
                    }
                    PhotoSelectionState.selectedPaths.add(PhotoUtils.tempDir + timeStamp + ".png");
                    refreshSelectedImages();

                }
                break;
            case 233:
                if (data != null) {
                    ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    // Picked paths are appended to those already selected; the picker's max count
                    // was limited to the remaining slots.
                    PhotoSelectionState.selectedPaths.addAll(selectedPhotos);
                    refreshSelectedImages();
                }
                break;
            case 1003:
                // Any result code other than -2 rebuilds the thumbnails.
                if (resultCode != -2) {
                    // 刷新
                    refreshSelectedImages();
                }
                break;
            case 1005:
                // Forwards 1005, the code passed to requestPermissions in onClick.
                permissionRequester.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    // 设置消息监听器
    Handler handler = new Handler() {
        // The Handler was created as a field with no looper given, so it runs on the looper of the
        // thread that built the activity. Every message from the upload worker and the request
        // task is handled here.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // 上传成功
                    uploadedCount++;
                    // Submission starts only when every selected path has succeeded; e.g. with 3
                    // photos the third 1001 triggers it. A rejected upload posts 1004 instead, so
                    // the count stops short of the size.
                    if (uploadedCount == PhotoSelectionState.selectedPaths.size()) {
                        // 提交

                        PhotoSelectionState.isCancelled = true;
                        // isCancelled is set just before this check, so the branch depends on
                        // isUploading. When it is set, the attachments are submitted; otherwise
                        // the screen closes after a toast without submitting.
                        if (PhotoSelectionState.isUploading && PhotoSelectionState.isCancelled)
                            submitInstitutionAssets();
                        else {
                            if (uploadProgressBar != null) {
                                uploadProgressBar.dismiss();
                            }
                            ToastUtils.showToastText(InstitutionAssetsActivity.this, "金融资产部分已提交");
                            finish();
                        }

                    }
                    break;
                case 1004:
                    // 上传失败
                    if (uploadProgressBar != null) {
                        uploadProgressBar.dismiss();
                    }
                    DialogUtils.showMessageWithTitle(InstitutionAssetsActivity.this, "提示",
                            "上传失败，请重试", "我知道了");
                    break;
                case 1002:
                    // 提交成功
                    if (uploadProgressBar != null) {
                        uploadProgressBar.dismiss();
                    }
                    // Clears the shared attachments and selection so a later screen starts empty.
                    // It also sets selectedIndex and isEditMode and stores the
                    // need-user-info-and-status flag before closing.
                    PhotoSelectionState.attachments.clear();
                    ToastUtils.showToastText(InstitutionAssetsActivity.this, "已提交成功");
                    PhotoSelectionState.selectedPaths.clear();
                    PhotoSelectionState.selectedIndex = 1001;
                    PhotoSelectionState.isEditMode = true;
                    AppPrefs.setNeedUserInfoAndStatus(InstitutionAssetsActivity.this, true);
                    finish();
                    break;
                // A failed submit only dismisses the dialog; the selection stays on screen.
                case 1003:
                    // 提交失败
                    if (uploadProgressBar != null) {
                        uploadProgressBar.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addimg_layout:// 添加图片
                // Storage and camera permissions are requested together under code 1005. Only on
                // grant is the temp file created and the take/choose dialog shown; denial does
                // nothing.
                permissionRequester.requestPermissions(1005, new PermissionRequester.PermissionResultListener() {
                    @Override
                    public void onGranted() {
                        PhotoUtils.createTempFile();
                        pickerDialog.show();
                    }

                    @Override
                    public void onDenied() {
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                break;
            case R.id.btn_commit:// 提交
                // Resets per-attempt state before the worker starts, so a retry uploads every
                // photo again and attachments hold only this attempt's ids.
                uploadFailed = false;
                uploadProgressBar.show();
                uploadedCount = 0;
                fileListJson = "";
                PhotoSelectionState.attachments.clear();
                uploadImages();
                break;
            case R.id.btn_take:// 拍照
                if (pickerDialog != null && pickerDialog.isShowing()) {
                    pickerDialog.dismiss();
                }

                // The temp file is created again before the camera is launched with request code
                // 1, which onActivityResult matches.
                PhotoUtils.createTempFile();
                PhotoUtils.startCamera(this, 1);
                break;
            case R.id.btn_choose:// 从相册中选择图片
                if (pickerDialog != null && pickerDialog.isShowing()) {
                    pickerDialog.dismiss();
                }

                // Remaining slots, e.g. 12 selected gives 3; the clamp keeps a negative count from
                // reaching the picker.
                int maxPhotos = maxImageCount - PhotoSelectionState.selectedPaths.size();
                if (maxPhotos <= 0)
                    maxPhotos = 0;
                PhotoPickerBuilder.create().
                        setMaxCount(maxPhotos).
                        setShowCamera(false). // 不显示拍照按钮
                        setMultiSelect(false).start(InstitutionAssetsActivity.this);

                break;
            case R.id.btn_cancel:// 取消
                if (pickerDialog != null && pickerDialog.isShowing()) {
                    pickerDialog.dismiss();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup, including reading the result and assets intent extras, happens in initViews.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtil.logInfo("InstitutionAssetsActivity", "onDestroy");
        // selectedPaths is static, so it is cleared here to keep a later screen from starting with
        // this one's photos; temp files and both image memory caches are dropped as well.
        PhotoUtils.clearTempDir();
        PhotoSelectionState.selectedPaths.clear();
        ImageLoader.getInstance().clearMemoryCache();
        thumbnailLoader.clearCache();
        System.gc();

    }

}
