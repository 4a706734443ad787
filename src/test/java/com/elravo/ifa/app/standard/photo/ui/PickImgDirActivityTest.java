/*
 * Drives the photo picker against a fake media provider that holds one JPEG. One test holds the
 * provider's query on a latch to check that the folder list changes only when the main looper
 * runs. The other walks from host activity to folder list, photo grid and commit, checks the
 * shared selection, then compresses and uploads the photo to the stub server. Gallery keeps its
 * state in static fields, so each test resets the ones it uses.
 */
package com.elravo.ifa.app.standard.photo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.elravo.ifa.app.standard.AppConfig;
import com.elravo.ifa.app.standard.BackendTestBase;
import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.photo.image.ImageUploader;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.photo.image.PhotoUtils;
import com.elravo.ifa.app.standard.ui.photopicker.PhotoPickerBuilder;
import com.elravo.king.framework.util.JsonRpc;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 相册选图：目录列表 → 目录内选图 → 完成，选中的图片压缩后上传 */
public class PickImgDirActivityTest extends BackendTestBase {

    /** 手机相册（MediaStore）里只有一张图片 */
    public static class Gallery extends ContentProvider {
        /**
         * Path returned by every query; gallery() sets it to the photo it writes.
         */
        public static String path;
        /** 不为空时查询等它放行；查完（游标关闭）时 closed 计数 */
        public static CountDownLatch gate;
        /**
         * foldersReachTheListOnTheMainThread replaces this latch before use, because a latch
         * counted down once stays at zero.
         */
        public static CountDownLatch closed = new CountDownLatch(1);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Blocks the querying thread until the test counts gate down, so the activity can be
            // built while no folder data exists yet.
            try {
                if (gate != null) {
                    gate.await();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The overridden close counts down closed, which tells the test when the querying code
            // has finished with the cursor.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}) {
                @Override
                public void close() {
                    super.close();
                    closed.countDown();
                }
            };
            // Every query gets this one row whatever its URI, projection or selection; the size
            // column is the real file length.
            c.addRow(new Object[]{path, new File(path).length()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private static File gallery() throws Exception {
        // The photo sits in a folder named Camera, which is the dirName the folder screen later
        // passes on.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Camera");
        dir.mkdirs();
        File photo = new File(dir, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 40x40 bitmap saved as JPEG at quality 90 gives a real, decodable image file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Gallery.path = photo.getPath();
        // Registered under the media authority, so MediaStore content queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Marks external storage as mounted before any picker screen starts.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        return photo;
    }

    /** 后台查完相册后，列表的数据要等主线程处理时才变，列表不会在没收到通知时数目已变 */
    @Test
    public void foldersReachTheListOnTheMainThread() throws Exception {
        gallery();
        // Both latches are fresh so this test does not inherit counts from the other test.
        Gallery.gate = new CountDownLatch(1);
        Gallery.closed = new CountDownLatch(1);
        try {
            PickImgDirActivity dirs = Robolectric.buildActivity(PickImgDirActivity.class).setup().get();
            ListView list = (ListView) dirs.findViewById(R.id.pic_img_dir_list);
            // The gate is released only after the activity is built and the list view found, so
            // the query finishes while the test holds the main thread.
            Gallery.gate.countDown();
            // Fails if the query does not finish within 10 s.
            assertTrue(Gallery.closed.await(10, TimeUnit.SECONDS));
            // The background work is done, yet the adapter still shows zero until the main looper
            // runs.
            assertEquals(0, list.getAdapter().getCount());
            idle();
            assertEquals(1, list.getAdapter().getCount());
        } finally {
            // Cleared in finally so later queries, including the other test's, never block.
            Gallery.gate = null;
        }
    }

    @Test
    public void pickedPhotoIsKeptAndUploaded() throws Exception {
        File photo = gallery();
        // The selection list is static and outlives single tests, so it is emptied first.
        PhotoSelectionState.selectedPaths.clear();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the picker from a plain host activity with room for two photos; the host's next
        // started activity is the folder screen.
        PhotoPickerBuilder.create().setMaxCount(2).start(host);
        PickImgDirActivity dirs = start(PickImgDirActivity.class, shadowOf(host).getNextStartedActivity());
        ListView list = (ListView) dirs.findViewById(R.id.pic_img_dir_list);
        // Up to five idle rounds, stopping as soon as the folder appears.
        for (int i = 0; i < 5 && list.getAdapter().getCount() == 0; i++) {
            idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        // A null view with position and id 0 stands for tapping the first row.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(dirs).getNextStartedActivity();
        assertEquals("Camera", next.getStringExtra("dirName"));

        PicActivity pics = start(PicActivity.class, next);
        GridView grid = (GridView) pics.findViewById(R.id.pic_gridView);
        // The grid row is built straight from the adapter rather than taken from the laid-out
        // grid; tapping its choose_img marks photo 0.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.choose_img).performClick();
        click(pics, R.id.common_head_commit);
        // 1003 is the result code asserted after commit, and the selection must then hold exactly
        // the one photo path.
        assertEquals(1003, shadowOf(pics).getResultCode());
        assertEquals(Collections.singletonList(photo.getPath()), PhotoSelectionState.selectedPaths);

        // The compressed output is named 0.png, the same name then given to uploadImage with biz
        // type 12.
        PhotoUtils.compressImage(pics, "0.png", photo.getPath());
        String request = JsonRpc.buildRequest("1", "unified_upload", Collections.singletonMap("biz_type", "12"));
        String result = new ImageUploader().uploadImage("12", "0.png", AppConfig.apiBaseUrl + "/resource/unified_upload", request);
        JSONObject answer = new JSONObject(result);
        // A good upload must come back with code "1" and a non-empty attachment_id.
        assertEquals("1", answer.getString("code"));
        assertTrue(answer.getString("attachment_id").length() > 0);
    }
}
