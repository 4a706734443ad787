/*
 * Lets the user collect up to 15 photos as proof of assets, shows them as thumbnails, uploads them
 * one by one off the main thread, then submits every returned attachment id in one RPC call.
 * Camera and picker results are appended to the static list PhotoSelectionState.selectedPaths,
 * which other screens can also see. refreshSelectedImages rebuilds the thumbnail strip from that
 * list. A commit tap resets the upload state and starts uploadSelectedPhotos, whose results come
 * back to the main-thread handler as message codes. The handler calls submitInvestor once the
 * success count equals the list size, and the shared list is cleared on a successful submit and in
 * onDestroy.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import com.elravo.ifa.app.standard.ui.photopicker.PhotoPickerBuilder;
import com.elravo.ifa.app.standard.ui.view.FileUploadProgressBar;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.AppPrefs;
import com.elravo.king.framework.util.DialogUtils;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.Permission;
import com.elravo.king.framework.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsActivity extends BaseHeadActivity implements OnClickListener {

    /**
     * Holds one inflated item per selected path; refreshSelectedImages clears it and rebuilds it
     * in full.
     */
    LinearLayout imageContainer;
    PrivatePhotoDialog photoDialog;
    RelativeLayout addImgLayout;
    LinearLayout addImgLayoutRoot;
    /**
     * Decodes thumbnails for local paths; its cache is cleared in onDestroy.
     */
    private AsyncImageLoader thumbnailLoader;
    TextView topText;
    private Permission.PermissionRequester permissionHelper;
    /**
     * Read once in initViews; the add tile and each thumbnail item get a third of it as height.
     */
    private int screenHeight;
    private AccreditedInvestorModel investorModel;
    FileUploadProgressBar uploadProgressDialog;
    /**
     * Reset on every commit tap and overwritten in submitInvestor with the attachments as JSON.
     */
    private String fileListJson = "";
    /**
     * Set by the background upload loop and cleared on the main thread at each commit tap; once it
     * is true, the loop skips the remaining paths.
     */
    private boolean uploadFailed = false;
    /**
     * Changed only on the main thread by message 1001, so it needs no locking; reaching the size
     * of the shared list starts the submission.
     */
    int uploadedCount = 0;
    Button commitButton;
    /**
     * Every selected path, each followed by a comma, rebuilt on each refresh; the preview screen
     * gets the whole string so it can page through all photos.
     */
    String selectedPathsText = "";

    /**
     * 最多能选择的图片数量
     */
    private final int maxPhotos = 15;

    /**
     * Must run after setContentView has been done by the base class, because it looks up views and
     * then fills topText from the intent extras.
     */
    private void initViews() {
        setTitleText("上传资产证明");
        setPageName("上传资产证明");

        permissionHelper = new Permission.PermissionRequester(this);
        uploadProgressDialog = new FileUploadProgressBar(this, R.style.CommonProgress);
        uploadProgressDialog.setTitle("");
        uploadProgressDialog.setContentView(R.layout.file_upload_progress_bar);
        uploadProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // getAttributes returns the params object that the gravity was set on, so setAttributes
        // below applies gravity, dim and alpha together.
        WindowManager.LayoutParams lp = uploadProgressDialog.getWindow().getAttributes();
        lp.dimAmount = (float) 0.2;
        lp.alpha = (float) 0.8;
        uploadProgressDialog.getWindow().setAttributes(lp);
        // The user cannot dismiss the dialog while uploads run; only handler messages 1002, 1003
        // and 1004 close it.
        uploadProgressDialog.setCancelable(false);
        uploadProgressDialog.setCanceledOnTouchOutside(false);

        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Emptying the temp dir at start keeps files compressed in an earlier session from mixing
        // with this one's names.
        PhotoUtils.clearTempDir();
        thumbnailLoader = new AsyncImageLoader();
        photoDialog = new PrivatePhotoDialog(this, this);

        imageContainer = (LinearLayout) findViewById(R.id.img_layout);

        addImgLayout = (RelativeLayout) findViewById(R.id.addimg_layout);
        addImgLayoutRoot = (LinearLayout) findViewById(R.id.addimg_layout_root);
        // The add tile takes a third of the screen height, for example 640 px on a 1920 px tall
        // display.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 3);
        addImgLayoutRoot.setLayoutParams(params);

        modelLayout = (LinearLayout) findViewById(R.id.model_layout);
        topText = (TextView) findViewById(R.id.txt_top);
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        addImgLayout.setOnClickListener(this);

        // Without the "result" extra the top text keeps its layout default.
        investorModel = (AccreditedInvestorModel) getIntent().getSerializableExtra("result");
        if (investorModel != null) {
            // gap = personAsset − gapValue; for 300 and 100 it is 200, so the second message
            // reports 200 held and asks for 100 more. An empty gapValue or a non-integer in either
            // field leaves gap at 0.
            int gap = 0;
            try {
                if (TextUtils.isEmpty(investorModel.getGapValue())) {
                    gap = 0;
                } else {
                    gap = Integer.parseInt(investorModel.getPersonAsset()) - Integer.parseInt(investorModel.getGapValue());
                }
            } catch (Exception e) {
                gap = 0;
                e.printStackTrace();
            }

            // A gap of zero or less asks for proof of the full personAsset amount; a positive gap
            // shows both the amount held and the amount still missing.
            if (gap <= 0) {
                topText.setText(Html.fromHtml("<font color='#fe9901'>您需要提供金融资产证明>=" + investorModel.getPersonAsset() + "万元</font>开具时间在12个月内，且持有的产品截止提交证明日未到期。证明须为本人或夫妻联名账户。联名账户中显示双方名字，同时提交结婚证，其中50%的资产计入个人资产。"));
            } else {
                topText.setText(Html.fromHtml("目前正行的资产为" + gap + "万元，<font color='#fe9901'>您还需提供" + investorModel.getGapValue() + "万元的资产证明</font>，开具时间在12个月内，且持有的产品截止提交证明日未到期。证明须为本人或夫妻联名账户。联名账户中显示双方名字，同时提交结婚证，其中50%的资产计入个人资产。"));
            }
        }

        // May yield null when the "assets" extra is absent; showAssetModels then shows nothing.
        assetsList = JsonUtils.fromJsonList(getIntent().getStringExtra("assets"), AssetsModel.class);

        showAssetModels();
    }

    private List<AssetsModel> assetsList;
    LinearLayout modelLayout;

    /**
     * Lays the sample asset entries out two per row: rows = size/2 + size%2. For example, 5
     * entries give 2 + 1 = 3 rows, and the last row has only a left half. Any exception, such as
     * an img field that is not a JSON array, stops the loop and is logged; rows added before it
     * stay on screen.
     */
    private void showAssetModels() {
        try {
            modelLayout.removeAllViews();
            if (assetsList != null && assetsList.size() > 0) {
                int size = assetsList.size();
                int count = size / 2 + size % 2;
                for (int i = 0; i < count; i++) {
                    View item = LayoutInflater.from(this).inflate(R.layout.assetsmodel_item, modelLayout, false);
                    TextView tv1 = (TextView) item.findViewById(R.id.label1);
                    TextView tv2 = (TextView) item.findViewById(R.id.model_name1);
                    final RelativeLayout leftLayout = (RelativeLayout) item.findViewById(R.id.left_layout);
                    TextView tv3 = (TextView) item.findViewById(R.id.label2);
                    TextView tv4 = (TextView) item.findViewById(R.id.model_name2);
                    final RelativeLayout rightLayout = (RelativeLayout) item.findViewById(R.id.right_layout);

                    // num1 = 2i and num2 = 2i+1 index the list; the labels shown are 1-based, so
                    // row i = 1 shows 3 and 4.
                    if (assetsList.get(i * 2) != null) {
                        int num1 = (i + 1) * 2 - 2;
                        int num2 = (i + 1) * 2 - 1;

                        if (!TextUtils.isEmpty(assetsList.get(num1).getName())) {
                            leftLayout.setVisibility(View.VISIBLE);
                            tv1.setText("" + ((i + 1) * 2 - 1));
                            tv2.setText(assetsList.get(num1).getName());
                            if (!TextUtils.isEmpty(assetsList.get(num1).getImg())) {
                                // The img field is parsed as a JSON array of strings and joined
                                // with a trailing comma after each, so ["a","b"] becomes "a,b,".
                                // The result is stored in the view's tag, and the click listener
                                // reads it back from there.
                                JSONArray arr = new JSONArray(assetsList.get(num1).getImg());
                                final StringBuffer buffer = new StringBuffer("");
                                for (int k = 0; k < arr.length(); k++) {
                                    buffer.append(arr.getString(k)).append(",");
                                }

                                leftLayout.setTag(buffer.toString());
                                leftLayout.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                        Intent intent = new Intent(AssetsActivity.this, BigImageActivity.class);
                                        intent.putExtra("imageUrl", arg0.getTag().toString());
                                        // Flag "2" is sent for these sample images, while the
                                        // selected-photo preview in refreshSelectedImages sends
                                        // flag "1".
                                        intent.putExtra("flag", "2");
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                        // A right half exists only when a second entry does; for an odd size the
                        // last row's right layout keeps its inflated visibility.
                        if (num2 < size && assetsList.get(num2) != null) {
                            if (!TextUtils.isEmpty(assetsList.get(num2).getName())) {
                                rightLayout.setVisibility(View.VISIBLE);
                                tv3.setText("" + (i + 1) * 2);
                                tv4.setText(assetsList.get(num2).getName());
                                if (!TextUtils.isEmpty(assetsList.get(num2).getImg())) {
                                    JSONArray arr = new JSONArray(assetsList.get(num2).getImg());
                                    final StringBuffer buffer = new StringBuffer("");
                                    for (int k = 0; k < arr.length(); k++) {
                                        buffer.append(arr.getString(k)).append(",");
                                    }

                                    rightLayout.setTag(buffer.toString());
                                    rightLayout.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            Intent intent = new Intent(AssetsActivity.this, BigImageActivity.class);
                                            intent.putExtra("imageUrl", arg0.getTag().toString());
                                            intent.putExtra("flag", "2");
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    modelLayout.addView(item);
                }
            }
        } catch (Exception e) {
            LogUtil.logInfo("出现异常", e.getMessage());
        }
    }

    /**
     * Handles the page's add tile and commit button as well as the take, choose and cancel buttons
     * of the photo dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addimg_layout:
                String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
                // Storage and camera permissions must be granted before the dialog opens; on grant
                // a temp file is prepared first, and denial does nothing.
                permissionHelper.requestPermissions(1005, new Permission.PermissionRequester.PermissionResultListener() {
                    @Override
                    public void onGranted() {
                        PhotoUtils.createTempFile();
                        photoDialog.show();
                    }

                    @Override
                    public void onDenied() {
                    }
                }, permissions);
                break;
            case R.id.btn_commit:
                // Resets the failure flag, counter, JSON and attachment list before starting, so a
                // retry after a failure re-uploads every selected path from the first.
                uploadFailed = false;
                uploadProgressDialog.show();
                uploadedCount = 0;
                fileListJson = "";
                attachments.clear();
                uploadSelectedPhotos();
                break;
            case R.id.btn_take:
                if (photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
                // The temp file is created before the camera starts so the capture has a target;
                // the result returns with request code 1.
                PhotoUtils.createTempFile();
                PhotoUtils.startCamera(this, 1);
                break;
            // 从图库选择
            case R.id.btn_choose:
                if (photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }

                // Remaining slots = 15 − already selected, clamped at 0; with 12 selected, the
                // picker allows 3.
                int maxSize = maxPhotos - PhotoSelectionState.selectedPaths.size();
                if (maxSize <= 0) {
                    maxSize = 0;
                }
                PhotoPickerBuilder.create()
                        .setMaxCount(maxSize)
                        .setShowCamera(false)
                        .setShowGif(false).start(AssetsActivity.this);

                break;

            case R.id.btn_cancel:
                if (photoDialog != null && photoDialog.isShowing()) {
                    photoDialog.dismiss();
                }
                break;
        }

    }

    List<AttachmentUploadModel> attachments = new ArrayList<>();

    /**
     * Runs on the ImageExecutor thread. Each path is compressed to "<index>.png" and uploaded.
     * Response code "1" adds the attachment id and posts 1001. Any other code posts 1004 and sets
     * uploadFailed, so later paths are skipped while the loop still runs. An exception, such as a
     * non-JSON response, posts 1004 and ends the loop. Each iteration sleeps one second, including
     * skipped ones.
     */
    private void uploadSelectedPhotos() {
        ImageExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("biz_type", "12");
                    // One request body is built once and reused for every file in the loop.
                    String request = JsonRpc.buildRequest("1", "unified_upload", map);
                    String url = AppConfig.apiBaseUrl + "/resource/unified_upload";
                    if (PhotoSelectionState.selectedPaths != null && PhotoSelectionState.selectedPaths.size() > 0) {
                        for (int i = 0; i < PhotoSelectionState.selectedPaths.size(); i++) {
                            if (!uploadFailed) {
                                // The index-based name is reused on each commit, so each
                                // compressed file is rewritten before it is uploaded.
                                PhotoUtils.compressImage(AssetsActivity.this, i + ".png", PhotoSelectionState.selectedPaths.get(i));
                                String result = new ImageUploader().uploadImage("12", i + ".png", url, request);
                                LogUtil.logInfo("上传返回结果:", result);
                                JSONObject object = new JSONObject(result);
                                if ("1".equals(object.getString("code"))) {
                                    AttachmentUploadModel attach = new AttachmentUploadModel(object.getString("attachment_id"), "2");
                                    attachments.add(attach);
                                    // 上传成功
                                    handler.sendEmptyMessage(1001);
                                } else {
                                    // 上传失败
                                    handler.sendEmptyMessage(1004);
                                    uploadFailed = true;

                                }
                            }
                            Thread.sleep(1000);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // 上传失败
                    handler.sendEmptyMessage(1004);
                }
            }
        });

    }

    /**
     * Created as a field while the activity is constructed on the main thread, so all messages run
     * on the UI thread. 1001 marks one upload done, 1002 a successful submit, 1003 a failed
     * submit, and 1004 a failed upload.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1001:
                    // The submit fires when the count equals the current list size; with 3 photos,
                    // the third 1001 calls submitInvestor.
                    uploadedCount++;
                    if (uploadedCount == PhotoSelectionState.selectedPaths.size()) {
                        // 提交证明
                        submitInvestor();
                    }
                    break;
                case 1002:
                    if (uploadProgressDialog != null) {
                        uploadProgressDialog.dismiss();
                    }
                    ToastUtils.showToastText(AssetsActivity.this, "已提交成功");
                    // Clearing the shared list after success means the next visit starts with no
                    // photos selected.
                    PhotoSelectionState.selectedPaths.clear();
                    PhotoSelectionState.selectedIndex = 1001;
                    AppPrefs.setNeedUserInfoAndStatus(AssetsActivity.this, true);
                    finish();
                    break;
                // 提交失败
                case 1003:
                    if (uploadProgressDialog != null) {
                        uploadProgressDialog.dismiss();
                    }
                    break;
                case 1004:
                    if (uploadProgressDialog != null) {
                        uploadProgressDialog.dismiss();
                    }
                    // The selection is kept, so the user can tap commit again and retry with the
                    // same photos.
                    DialogUtils.showMessageWithTitle(AssetsActivity.this, "提示", "上传失败，请重试", "我知道了");
                    break;
            }

        };
    };

    /**
     * 上传文件提交
     */
    private void submitInvestor() {
        // Called on the main thread from message 1001 and sends the request through
        // runInBackground. A non-null success result posts 1002; a null one posts nothing. A
        // failure posts 1003, which only closes the progress dialog.
        Map<String, String> map = new HashMap<>();

        Gson gson = new Gson();
        // The file list is the JSON of every attachment uploaded since the last commit tap.
        fileListJson = gson.toJson(attachments);

        LogUtil.logInfo("fileList", fileListJson);

        map.put("fileList", fileListJson);
        String json = JsonRpc.buildRequest("1", "user.submit_professional_investor", map);

        runInBackground(new MapRequestTask(json, false, false) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                if (result != null) {
                    // The result field is only logged; any non-null response counts as success.
                    String r = JsonRpc.getResultField(result, "result");
                    LogUtil.logInfo("提交返回:", r);

                    handler.sendEmptyMessage(1002);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                super.onFailure(result);
                handler.sendEmptyMessage(1003);
            }
        });
    }

    /**
     * Rebuilds every thumbnail from the shared list and enables commit only when the list is
     * non-empty. Each item is tagged with its index for the preview, and its delete icon is tagged
     * with its path. Deleting removes that path and calls this method again, so indexes and
     * selectedPathsText stay in step with the list. Exceptions are logged and leave a partial
     * strip.
     */
    private void refreshSelectedImages() {
        try {
            imageContainer.removeAllViews();
            if (PhotoSelectionState.selectedPaths != null && PhotoSelectionState.selectedPaths.size() > 0) {
                commitButton.setEnabled(true);
                // 15 matches maxPhotos; only the delete handler shows the add tile again.
                if (PhotoSelectionState.selectedPaths.size() >= 15) {
                    addImgLayoutRoot.setVisibility(View.GONE);
                }
                selectedPathsText = "";
                for (int i = 0; i < PhotoSelectionState.selectedPaths.size(); i++) {
                    final View itemView = LayoutInflater.from(this).inflate(R.layout.selectedimge_item, imageContainer, false);
                    final ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
                    final ImageView deleteImg = (ImageView) itemView.findViewById(R.id.closeimg);

                    RelativeLayout rr = (RelativeLayout) itemView.findViewById(R.id.root_img_layout);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight / 3);
                    rr.setLayoutParams(params);

                    deleteImg.setVisibility(View.VISIBLE);
                    // Removal goes by value through List.remove(Object), so if one path was added
                    // twice, one delete drops only its first occurrence.
                    deleteImg.setTag(PhotoSelectionState.selectedPaths.get(i));
                    selectedPathsText += PhotoSelectionState.selectedPaths.get(i) + ",";
                    itemView.setTag(i + "");
                    deleteImg.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            itemView.setVisibility(View.GONE);
                            String path = arg0.getTag().toString();
                            PhotoSelectionState.selectedPaths.remove(path);
                            addImgLayoutRoot.setVisibility(View.VISIBLE);
                            if (PhotoSelectionState.selectedPaths.size() < 1) {
                                commitButton.setEnabled(false);
                            }

                            refreshSelectedImages();
                        }
                    });
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(AssetsActivity.this, BigImageActivity.class);
                            intent.putExtra("flag", "1");
                            intent.putExtra("imageUrl", selectedPathsText);
                            // The index tag tells the preview which photo in selectedPathsText to
                            // open first.
                            intent.putExtra("photoNum", Integer.parseInt(itemView.getTag().toString()));
                            startActivity(intent);
                        }
                    });

                    // A drawable returned at once is shown directly; otherwise the placeholder
                    // stays until the callback sets the loaded image on the view it was given.
                    Drawable drawable = thumbnailLoader.loadImage(PhotoSelectionState.selectedPaths.get(i), imageView, 720, 1280, new AsyncImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Drawable imageDrawable, ImageView routImageView, String realImageUrl) {
                            routImageView.setImageDrawable(imageDrawable);
                        };
                    });
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    } else {
                        imageView.setImageResource(R.drawable.default_icon);
                    }
                    imageContainer.addView(itemView);
                }
            } else {
                commitButton.setEnabled(false);
            }
        } catch (Exception e) {
            LogUtil.logInfo("展示图片出错", e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles camera captures (1), picker results (233), permission results (1005) and a
        // refresh request (1003).
        switch (requestCode) {
            // 拍照
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // A millisecond timestamp gives each capture its own file name in the temp
                    // dir, so earlier captures are not overwritten.
                    String fileName = System.currentTimeMillis() + "";
                    // Rotation is read from the raw capture, and the compressed copy is re-saved
                    // only when the rotation is non-zero.
                    int rotate = PhotoUtils.readExifRotation(PhotoUtils.tempDir + "temp.png");
                    PhotoUtils.compressImage(this, fileName + ".png", PhotoUtils.tempDir + "temp.png");
                    if (rotate != 0)
                        PhotoUtils.saveRotatedBitmap(rotate, (BitmapFactory.decodeFile(PhotoUtils.tempDir + fileName + ".png")));
                    PhotoSelectionState.selectedPaths.add(PhotoUtils.tempDir + fileName + ".png");
                    refreshSelectedImages();
                }
                break;

            // 获取从图库中选择的图片
            case 233:
                if (data != null) {
                    ArrayList<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    // Picked paths are appended to those already selected; the picker was capped
                    // at the remaining slots.
                    PhotoSelectionState.selectedPaths.addAll(paths);
                    refreshSelectedImages();
                }
                break;

            case 1005:
                permissionHelper.onActivityResult(requestCode, resultCode, data);
                break;

            case 1003:
                // Any result code except −2, including cancel, rebuilds the thumbnails.
                if (resultCode != -2) {
                    refreshSelectedImages();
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
        LogUtil.logInfo("AssetsActivity", "onDestroy");
        PhotoUtils.clearTempDir();
        PhotoSelectionState.selectedPaths.clear();
        ImageLoader.getInstance().clearMemoryCache();
        thumbnailLoader.clearCache();
        System.gc();
    }

}
