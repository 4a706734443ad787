/*
 * Lets the user take or pick up to two images as proof of an institution's net assets, upload them
 * one at a time, and then either submit them or close the screen. The selected file paths and
 * uploaded attachments live in the static PhotoSelectionState, so the camera result, the picker
 * result, the thumbnail row and the upload loop all read and change the same lists. Commit resets
 * the per-attempt state and starts uploadImages on a background executor. Each upload result is
 * posted to the handler, which counts successes and, once the count equals the number of selected
 * paths, either calls submitProof or finishes. onDestroy deletes the temp files and empties the
 * shared path list.
 */
package com.elravo.ifa.app.standard.ui.professional.institution;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.AccreditedInvestorModel;
import com.elravo.ifa.app.standard.model.AttachmentUploadModel;
import com.elravo.ifa.app.standard.model.InComeModel;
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
import com.elravo.king.framework.util.Permission.PermissionRequester.PermissionResultListener;
import com.elravo.king.framework.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstitutionIncomeActivity extends BaseHeadActivity implements OnClickListener{
    
    /**
     * Read from the "result" extra and used only for the top text; it can be null, and that case
     * is checked before use.
     */
    private AccreditedInvestorModel investorModel;
    
    LinearLayout imgLayout;
    RelativeLayout addImgLayout;
    LinearLayout addImgLayoutRoot;
    LinearLayout modelLayout;
    LinearLayout commitButton;
    TextView assetsButton;
    
    /**
     * Modal dialog shown from commit until a handler message dismisses it; it cannot be cancelled
     * by the user.
     */
    FileUploadProgressBar uploadProgressBar;
    
    /**
     * One third of this height sizes both the add-image area and each thumbnail, e.g. 1920 gives
     * 640 pixels.
     */
    private int screenHeight;
    
    private PermissionRequester permissionHelper;
    
    PrivatePhotoDialog photoSourceDialog;
    
    private TextView topTextView;
    
    private AsyncImageLoader thumbnailLoader;
    
    private String fileListJson="";
    
    /**
     * Set by the upload thread when the server returns a code other than "1", and cleared on each
     * commit; while it is true, the remaining paths are skipped.
     */
    private boolean uploadAborted=false;
    
    /**
     * Attachments added by this screen's current attempt. Commit removes exactly these from the
     * shared list before retrying, so entries added elsewhere stay in place.
     */
    private final List<AttachmentUploadModel> uploadedAttachments=new ArrayList<>();
    
    /**
     * Incremented only on the main thread by message 1001 and compared with the number of selected
     * paths.
     */
    int uploadedCount=0;
    
    /**
     * Comma-joined paths with a trailing comma, e.g. "a.png,b.png,". It is rebuilt on every
     * refresh and passed to BigImageActivity along with the tapped index.
     */
    String imageUrls="";
    
    /**
     * First entry of the first income item's img JSON array; it stays empty if the income extra is
     * missing or fails to parse.
     */
    String firstImageUrl="";
    
    /**
     * Upper limit on selected images; it hides the add area and caps the picker's count.
     */
    private final int maxPhotos=2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException only if the extra holds another type; a missing extra gives
        // null.
        investorModel=(AccreditedInvestorModel)getIntent().getSerializableExtra("result");
        initViews();
    }
    
    private void initViews() {
        // 头部
        setTitleText("上传净资产证明");
        setPageName("上传净资产证明");
        permissionHelper = new PermissionRequester(this);
        uploadProgressBar = new FileUploadProgressBar(this,
                R.style.CommonProgress);
        uploadProgressBar.setTitle("");
        uploadProgressBar.setContentView(R.layout.file_upload_progress_bar);
        uploadProgressBar.getWindow().getAttributes().gravity = Gravity.CENTER;
        // 遮罩层透明度
        WindowManager.LayoutParams lp = uploadProgressBar.getWindow()
                .getAttributes();
        // Light dim behind the dialog and a partly transparent dialog window.
        lp.dimAmount = 0.2f;
        lp.alpha = 0.8f;
        uploadProgressBar.getWindow().setAttributes(lp);
        uploadProgressBar.setCancelable(false);
        uploadProgressBar.setCanceledOnTouchOutside(false);
        screenHeight=this.getWindowManager().getDefaultDisplay().getHeight();
        // The temp directory is cleared here and again in onDestroy, so compressed files from an
        // earlier visit are removed.
        PhotoUtils.clearTempDir();
        thumbnailLoader = new AsyncImageLoader();
        photoSourceDialog=new PrivatePhotoDialog(this, this);
        imgLayout=(LinearLayout) findViewById(R.id.img_layout);
        addImgLayout=(RelativeLayout) findViewById(R.id.addimg_layout);
        addImgLayoutRoot=(LinearLayout) findViewById(R.id.addimg_layout_root);
        addImgLayoutRoot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenHeight/3));
        topTextView=(TextView) findViewById(R.id.txt_top);
        if(investorModel!=null){
            topTextView.setText("最近一年末净资产>="+investorModel.getInstitutionNetAsset()+"万。");
        }
        modelLayout=(LinearLayout) findViewById(R.id.model_layout);
        commitButton=(LinearLayout) findViewById(R.id.btn_commit);
        // Stays disabled until refreshImageList finds at least one selected path.
        commitButton.setEnabled(false);
        assetsButton=(TextView) findViewById(R.id.btn_assets);
        assetsButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        addImgLayout.setOnClickListener(this);
        try {
            // The income extra is a JSON list. Only its first item is used: its name labels the
            // assets button, and its img field is itself a JSON array string. Any parse error is
            // swallowed, which leaves the default label and an empty URL.
            List<InComeModel> incomeList=JsonUtils.fromJsonList(getIntent().getStringExtra("income"), InComeModel.class);
            if(incomeList!=null && incomeList.size()>0){
                assetsButton.setText(incomeList.get(0).getName());
                JSONArray arry=new JSONArray(incomeList.get(0).getImg());
                firstImageUrl=arry.getString(0);
            }
        } catch (Exception e) {
        }
        
    }
    
    private void uploadImages(){
        // Compression and network calls run off the main thread; every result goes back through
        // handler messages because views may only be touched on the main thread.
        ImageExecutor.execute(new Runnable() {
            
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("biz_type","12");
                    // The same request body is reused for every image; only the file name changes
                    // between uploads.
                    String postData = JsonRpc.buildRequest("1", "unified_upload", params);
                    String url = AppConfig.apiBaseUrl + "/resource/unified_upload";
                    if(PhotoSelectionState.selectedPaths != null && PhotoSelectionState.selectedPaths.size()>0){
                        for (int i = 0; i < PhotoSelectionState.selectedPaths.size(); i++) {
                            if(!uploadAborted){
                                // Each path is compressed to a file named by its index, e.g.
                                // "0.png" and "1.png", and that same name is passed to the
                                // uploader.
                                PhotoUtils.compressImage(InstitutionIncomeActivity.this, i+".png", PhotoSelectionState.selectedPaths.get(i));
                                String result = new ImageUploader().uploadImage("12",  i+".png", url, postData);
                                LogUtil.logInfo("上传返回结果:", result);
                                JSONObject jb = new JSONObject(result);
                                // Only code "1" counts as success. Its attachment_id is stored
                                // with type "3", and those attachments are what submitProof() later
                                // sends as fileList.
                                if("1".equals(jb.getString("code"))){
                                    AttachmentUploadModel attachment = new AttachmentUploadModel(jb.getString("attachment_id"), "3");
                                    PhotoSelectionState.attachments.add(attachment);
                                    uploadedAttachments.add(attachment);
                                    handler.sendEmptyMessage(1001);
                                }else{
                                    handler.sendEmptyMessage(1004);
                                    uploadAborted=true;
                                }
                            }
                            // One-second pause after every index, including the ones skipped after
                            // an abort.
                            Thread.sleep(1000);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.sendEmptyMessage(1004);
                }
            }
        });
    }
    
    /**
     * Serialises every attachment in the shared list, not only the ones added by this screen, as
     * the fileList parameter.
     */
    private void submitProof() {
        HashMap<String, String> params = new HashMap<>();
        Gson gson=new Gson();
        fileListJson=gson.toJson(PhotoSelectionState.attachments);
        LogUtil.logInfo("fileList", fileListJson);
        params.put("fileList", fileListJson);
        String postData = JsonRpc.buildRequest("1", "user.submit_professional_investor", params);
        runInBackground(new MapRequestTask(postData, false,false) {

            @Override
            protected void onSuccess(Map<?, ?> data) {
                if (data != null) {
                    String result = JsonRpc.getResultField(data, "result");
                    LogUtil.logInfo("提交返回:", result);
                    handler.sendEmptyMessage(1002);
                } 
            
            }
            
            @Override
            protected void onFailure(Map<?, ?> data) {
            
                super.onFailure(data);
                // Clears the flag that message 1001 set before calling this method, then posts
                // 1003 to dismiss the dialog.
                PhotoSelectionState.isUploading=false;
                handler.sendEmptyMessage(1003);
            
            }
            
        });
    }
    
    
    /**
     * Rebuilds the thumbnail row from the shared path list each time. It enables commit only when
     * at least one path exists and hides the add area once two are selected.
     */
    private void refreshImageList(){
        try {
            imgLayout.removeAllViews();
            if(PhotoSelectionState.selectedPaths!=null && PhotoSelectionState.selectedPaths.size()>0){
                commitButton.setEnabled(true);
                // This only hides the area; it becomes visible again only through a close click.
                if(PhotoSelectionState.selectedPaths.size()>=maxPhotos){
                    addImgLayoutRoot.setVisibility(View.GONE);
                }
                imageUrls="";
                for (int i = 0; i < PhotoSelectionState.selectedPaths.size(); i++) {
                    final View root=LayoutInflater.from(this).inflate(R.layout.selectedimge_item, imgLayout, false);
                    ImageView imageView=(ImageView) root.findViewById(R.id.img);
                    ImageView closeview=(ImageView) root.findViewById(R.id.closeimg);
                    RelativeLayout rootImageLayout=(RelativeLayout) root.findViewById(R.id.root_img_layout);
                    rootImageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenHeight/3));
                    closeview.setVisibility(View.VISIBLE);
                    // The close icon carries its path, so remove(Object) drops the first equal
                    // string from the shared list.
                    closeview.setTag(PhotoSelectionState.selectedPaths.get(i));
                    imageUrls+=PhotoSelectionState.selectedPaths.get(i)+",";
                    // The index is stored as a string and parsed back as photoNum when the
                    // thumbnail is opened.
                    root.setTag(i+"");
                    closeview.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            root.setVisibility(View.GONE);
                            String fileUrl=v.getTag().toString();
                            PhotoSelectionState.selectedPaths.remove(fileUrl);
                            addImgLayoutRoot.setVisibility(View.VISIBLE);
                            if(PhotoSelectionState.selectedPaths.size()<1){
                                commitButton.setEnabled(false);
                            }
                            // Removes the hidden row by rebuilding the list, which also renumbers
                            // the tags and imageUrls.
                            refreshImageList();
                        }
                    });
                    root.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(InstitutionIncomeActivity.this, BigImageActivity.class);
                            intent.putExtra("flag", "1");
                            intent.putExtra("imageUrl", imageUrls);
                            intent.putExtra("photoNum", Integer.parseInt(root.getTag().toString()));
                            InstitutionIncomeActivity.this.startActivity(intent);
                        }
                    });
                    // Returns an already loaded drawable, or null and sets the image later through
                    // the callback; the default icon fills the gap until then.
                    Drawable drawable = thumbnailLoader.loadImage(
                            PhotoSelectionState.selectedPaths.get(i), imageView,
                            720,
                            1280,
                            new AsyncImageLoader.ImageLoadCallback() {

                                @Override
                                public void onImageLoaded(Drawable d,
                                        ImageView view, String path) {
                                    view.setImageDrawable(d);
                                }
                            });
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    } else {
                        imageView.setImageResource(R.drawable.default_icon);
                    }
                    imgLayout.addView(root);
                }
            }else{
                commitButton.setEnabled(false);
            }
        } catch (Exception e) {
            LogUtil.logInfo("展示图片出错", e.getMessage());
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // A timestamp name keeps each camera shot from overwriting an earlier one in
                    // the temp directory.
                    String fileName=System.currentTimeMillis()+"";
                    // Rotation is read from the original camera file before compression writes the
                    // new file.
                    int rotationAngle = PhotoUtils.readExifRotation(PhotoUtils.tempDir + "temp.png");
                    //压缩图片
                    PhotoUtils.compressImage(this, fileName+".png", PhotoUtils.tempDir + "temp.png");
                    if (rotationAngle != 0) {
                        // Only called when the EXIF data reports a non-zero angle.
                        PhotoUtils.saveRotatedBitmap(rotationAngle, BitmapFactory.decodeFile(PhotoUtils.tempDir + fileName+".png"));
                    }
                    PhotoSelectionState.selectedPaths.add(PhotoUtils.tempDir + fileName+".png");
                    refreshImageList();
                }
                break;
            
            case 1003:
                // Any result code except -2 triggers a refresh.
                if(resultCode != -2){
                    refreshImageList();
                }
                break;
            case 233:
                // 从多选页面返回
                if(data != null){
                    ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    PhotoSelectionState.selectedPaths.addAll(selectedPhotos);
                    refreshImageList();
                }
                break;
            case 1005:
                // Passes the settings-screen result back to the requester that started it with
                // code 1005.
                permissionHelper.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }
    
    
    @Override
    public void onClick(View v) {
        final Intent intent;
        switch (v.getId()) {
            case R.id.addimg_layout:
                // Storage and camera permissions are requested first; the source dialog opens only
                // once they are granted, and denial does nothing.
                permissionHelper.requestPermissions(1005, new PermissionResultListener() {
                    
                    @Override
                    public void onGranted() {
                        PhotoUtils.createTempFile();
                        photoSourceDialog.show();
                    }
                    
                    @Override
                    public void onDenied() {
                        
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA);
                break;
            case R.id.btn_commit:
                // Resets the attempt: clears the abort flag, removes this screen's earlier
                // attachments, resets the success count and starts a new upload of every selected
                // path.
                uploadAborted=false;
                PhotoSelectionState.attachments.removeAll(uploadedAttachments);
                uploadedAttachments.clear();
                uploadProgressBar.show();
                uploadedCount=0;
                fileListJson="";
                uploadImages();
                break;
            case R.id.btn_assets:
                intent = new Intent(InstitutionIncomeActivity.this, BigImageActivity.class);
                intent.putExtra("flag", "2");
                intent.putExtra("imageUrl", firstImageUrl);
                InstitutionIncomeActivity.this.startActivity(intent);
                break;
            case R.id.btn_take:
                if (photoSourceDialog != null && photoSourceDialog.isShowing()) {
                    photoSourceDialog.dismiss();
                }
                // Prepares the temp file that the camera result reads back as temp.png under
                // request code 1.
                PhotoUtils.createTempFile();
                PhotoUtils.startCamera(this, 1);
                break;
            case R.id.btn_choose:
                if (photoSourceDialog != null && photoSourceDialog.isShowing()) {
                    photoSourceDialog.dismiss();
                }
                // Remaining slots, e.g. one selected gives 1 and two give 0; negative values are
                // clamped to 0.
                int maxPhotoCount=maxPhotos-PhotoSelectionState.selectedPaths.size();
                if(maxPhotoCount<=0){
                    maxPhotoCount=0;
                }
                PhotoPickerBuilder.create()
                        .setMaxCount(maxPhotoCount)
                        .setShowCamera(false)
                        .setCrop(false)
                        .start(this);
                
                break;
            case R.id.btn_cancel:
                if (photoSourceDialog != null && photoSourceDialog.isShowing()) {
                    photoSourceDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Runs on the thread that created the activity, which receives every upload and submit result
     * posted by the background work.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // Upload failure from the worker: dismisses the dialog and shows a message, while the
            // selected images stay for a retry.
            case 1004:
                if(uploadProgressBar!=null){
                    uploadProgressBar.dismiss();
                }
                DialogUtils.showMessageWithTitle(InstitutionIncomeActivity.this, "提示", "上传失败，请重试",
                        "我知道了");
                
                break;
            // Submit failure: only the dialog is dismissed.
            case 1003:
                if(uploadProgressBar!=null){
                    uploadProgressBar.dismiss();
                }
                break;
            // Submit success: clears the shared attachments and paths, sets the shared selection
            // flags and the preference that requests a user info refresh, then closes.
            case 1002:
                if(uploadProgressBar!=null){
                    uploadProgressBar.dismiss();
                }
                
                PhotoSelectionState.attachments.clear();
                ToastUtils.showToastText(InstitutionIncomeActivity.this, "已提交成功");
                PhotoSelectionState.selectedPaths.clear();
                PhotoSelectionState.selectedIndex = 1001;
                PhotoSelectionState.isEditMode = true;
                AppPrefs.setNeedUserInfoAndStatus(InstitutionIncomeActivity.this, true);
                finish();
                break;
                
            case 1001:
                // With two paths, the second success reaches the count; if any upload fails, the
                // count never matches and 1004 is shown instead.
                uploadedCount+=1;
                if(uploadedCount==PhotoSelectionState.selectedPaths.size()){
                    PhotoSelectionState.isUploading=true;
                    // Because isUploading has just been set to true, the branch depends only on
                    // isCancelled: true submits now and keeps the dialog open for the submit
                    // result, while false dismisses it, shows a toast and finishes with the
                    // attachments still held in the shared list.
                    if(PhotoSelectionState.isUploading&&PhotoSelectionState.isCancelled){
                        submitProof();
                        return;
                    }
                    if(uploadProgressBar!=null){
                        uploadProgressBar.dismiss();
                    }
                    ToastUtils.showToastText(InstitutionIncomeActivity.this, "净资产部分已提交");
                    finish();
                }
                break;

            default:
                break;
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.logInfo("InstitutionIncomeActivity", "onDestroy");
        PhotoUtils.clearTempDir();
        PhotoSelectionState.selectedPaths.clear();
        ImageLoader.getInstance().clearMemoryCache();
        thumbnailLoader.clearCache();
        System.gc();
    }
}
