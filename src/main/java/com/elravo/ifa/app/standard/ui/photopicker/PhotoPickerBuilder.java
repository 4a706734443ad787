/*
 * Fluent builder for opening the photo picker. Each setter stores its value and returns the same
 * builder for chaining. start launches PickImgDirActivity for a result, with the calling
 * activity's simple class name as fromFlag.
 */
package com.elravo.ifa.app.standard.ui.photopicker;

import android.app.Activity;
import android.content.Intent;

import com.elravo.ifa.app.standard.photo.ui.PickImgDirActivity;

/**
 * 打开相册选图（PickImgDirActivity → PicActivity）。选中的图片写入PhotoSelectionState.selectedPaths，
 * 结果以requestCode 1003 返回（resultCode -2 为取消）；可选张数由PicActivity按调用页面(fromFlag)决定。
 */
public class PhotoPickerBuilder {

    /**
     * Callers compare against this value in onActivityResult to recognise the picker's result.
     */
    public static final int REQUEST_CODE = 1003;

    /**
     * Defaults: maxCount 1 and multiSelect true; all other options start false.
     */
    private int maxCount = 1;
    private boolean showCamera;
    private boolean showGif;
    private boolean previewEnabled;
    private boolean option;
    private boolean multiSelect = true;
    private boolean crop;

    public static PhotoPickerBuilder create() {
        return new PhotoPickerBuilder();
    }

    public PhotoPickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public PhotoPickerBuilder setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public PhotoPickerBuilder setShowGif(boolean showGif) {
        this.showGif = showGif;
        return this;
    }

    public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
        return this;
    }

    public PhotoPickerBuilder setOption(boolean option) {
        this.option = option;
        return this;
    }

    public PhotoPickerBuilder setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    public PhotoPickerBuilder setCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, PickImgDirActivity.class);
        // The flag is the bare class name, for example "FooActivity" for a caller class
        // FooActivity, so renaming the caller changes the flag value.
        intent.putExtra("fromFlag", activity.getClass().getSimpleName());
        // The result is delivered to the activity passed in, not to any fragment inside it.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
