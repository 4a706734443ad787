/*
 * Drives the professional investor asset-proof flow from PrivateIndexActivity into AssetsActivity.
 * A JPEG is first written under the app files and exposed through the Gallery provider from
 * PickImgDirActivityTest, so the photo picker has one picture to list. pickPhoto goes through the
 * choose dialog, the directory list and the picture grid, then returns the picker's result code to
 * AssetsActivity. The test adds a photo, removes it to see submit disabled, adds it again and
 * submits. It then checks the server record for the application status and an attachment
 * reference.
 */
package com.elravo.ifa.app.standard.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.photo.ui.PicActivity;
import com.elravo.ifa.app.standard.photo.ui.PickImgDirActivity;
import com.elravo.ifa.app.standard.photo.ui.PickImgDirActivityTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 专业投资者认定：上传资产证明（相册选图、上传），提交后后台记下附件、进入审核；删掉唯一的图片后不能提交 */
public class PrivateIndexActivityTest extends BackendTestBase {

    /** 点“添加图片” → 从相册选择 → 目录 → 选中第一张 → 完成，结果交回证明页 */
    private static void pickPhoto(AssetsActivity assets) {
        click(assets, R.id.addimg_layout);
        Dialog choose = ShadowDialog.getLatestDialog();
        // btn_choose is the album option in the dialog the add-image click opened.
        choose.findViewById(R.id.btn_choose).performClick();
        Intent picker = shadowOf(assets).getNextStartedActivity();
        PickImgDirActivity dirs = start(PickImgDirActivity.class, picker);
        ((ListView) dirs.findViewById(R.id.pic_img_dir_list)).performItemClick(null, 0, 0);
        PicActivity pics = start(PicActivity.class, shadowOf(dirs).getNextStartedActivity());
        GridView grid = (GridView) pics.findViewById(R.id.pic_gridView);
        // The first cell is built from the adapter and its choose_img clicked to select that
        // picture.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.choose_img).performClick();
        click(pics, R.id.common_head_commit);
        // Only the result code is passed, with a null intent, so the chosen picture reaches
        // AssetsActivity by some path other than the result data.
        shadowOf(assets).receiveResult(picker, shadowOf(pics).getResultCode(), null);
        // Lets the page add the picked image before the caller inspects img_layout.
        idle();
    }

    @Test
    public void assetProofIsUploadedAndSubmitted() throws Exception {
        // The photo sits in a Camera folder under the app's files dir; its path is handed to the
        // Gallery provider below.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Camera");
        dir.mkdirs();
        File photo = new File(dir, "proof.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 40 bitmap compressed to JPEG at quality 90 gives a readable image file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PickImgDirActivityTest.Gallery.path = photo.getPath();
        // Registers the Gallery provider under the media authority, where the picker pages query
        // for images.
        Robolectric.setupContentProvider(PickImgDirActivityTest.Gallery.class, "media");
        // Mounted storage and the granted storage and camera permissions make the pages' checks
        // see them as available.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        shadowOf(login()).getNextStartedActivity();

        PrivateIndexActivity index = start(PrivateIndexActivity.class, new Intent());
        click(index, R.id.btn_assets);
        AssetsActivity assets = start(AssetsActivity.class, shadowOf(index).getNextStartedActivity());

        pickPhoto(assets);
        LinearLayout images = (LinearLayout) assets.findViewById(R.id.img_layout);
        assertEquals(1, images.getChildCount());
        // Removing the only image must leave the submit button disabled.
        images.getChildAt(0).findViewById(R.id.closeimg).performClick();
        idle();
        assertFalse(assets.findViewById(R.id.btn_commit).isEnabled());

        pickPhoto(assets);
        click(assets, R.id.btn_commit);
        // Upload and submit take several looper turns; up to five idle calls are made, stopping as
        // soon as the page is finishing.
        for (int i = 0; i < 5 && !assets.isFinishing(); i++) {
            idle();
        }
        assertEquals("已提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(assets.isFinishing());
        // The application status is read from the server record, not from the page.
        assertEquals("1", server.userOf(PHONE).getAsJsonObject("info").get("accreditedInvestorApplyStatus").getAsString());
        assertTrue(server.userOf(PHONE).getAsJsonObject("info").get("professionalFiles").getAsString().contains("attachmentId"));
    }
}
