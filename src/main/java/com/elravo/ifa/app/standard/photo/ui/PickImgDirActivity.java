/*
 * Lists the image folders found in MediaStore, each row showing a cover thumbnail, the folder name
 * and an image count. The query runs on a background thread that groups image paths by parent
 * folder name. The thread then posts the folders into dirList on the main thread and sends message
 * 1 to refresh the list. Tapping a row opens PicActivity for that folder and forwards fromFlag.
 * Whatever PicActivity returns, this screen then finishes, passing on -2 for a cancel and 1003
 * otherwise.
 */
package com.elravo.ifa.app.standard.photo.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.photo.image.AsyncImageLoader;
import com.elravo.ifa.app.standard.photo.image.AsyncImageLoader.ImageLoadCallback;
import com.elravo.king.framework.app.BaseHeadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickImgDirActivity extends BaseHeadActivity {

    private Context context = this;

    private LayoutInflater inflater;
    private List<Map<String, String>> dirList = new ArrayList<Map<String, String>>();
    private ListView dirListView;
    private ContentResolver contentResolver;

    private String selectedDirName;

    private String fromFlag;
    private AsyncImageLoader imageHelper;

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Built on the main thread, so message 1 refreshes the list there after the background query
     * finishes.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dirListView.requestLayout();
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * 查找SD卡
     */
    private void loadImageDirs() {
        if (!isSdCardMounted()) {
            Toast.makeText(this, "sd卡不可用", Toast.LENGTH_LONG).show();
        } else {
            // The MediaStore scan runs off the main thread; only the posted Runnable and the
            // message touch dirList and the views.
            new Thread() {
                public void run() {
                    queryImageDirs();
                    // queryImageDirs has already posted the Runnable that fills dirList to this
                    // same handler, so that Runnable runs before this message and the refresh sees
                    // the new rows.
                    handler.sendEmptyMessage(1);
                }
            }.start();
        }
    }

    private void queryImageDirs() {
        // 指定要查询的URI资源
        Cursor cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
                null, null, null, Images.Media.BUCKET_DISPLAY_NAME);
        cursor.moveToFirst();
        // 所有图片的路径和
        List<String> totaldirList = new ArrayList<String>();
        List<List<String>> totalimagePathList = new ArrayList<List<String>>();

        while (!cursor.isAfterLast()) {
            String imagePath = cursor.getString(cursor
                    .getColumnIndexOrThrow(Media.DATA));

            String[] splits = imagePath.split("/");
            // The second-to-last path segment is the parent folder name, so
            // "/storage/emulated/0/DCIM/Camera/a.jpg" gives "Camera"; folders with the same name
            // under different parents merge into one group.
            String dirName = splits[splits.length - 2];
            // 目录数量及路径
            if (totaldirList.size() == 0) {
                totaldirList.add(dirName);
            }

            int totalSize = totaldirList.size();

            // totalSize is read before the loop, so a folder appended on the last pass is not
            // visited again. For rows Camera, Camera, Pics: the first two match index 0, and Pics
            // misses index 0, which is the last index, so it is appended as group 1.
            for (int i = 0; i < totalSize; i++) {

                if (dirName.equals(totaldirList.get(i))) {
                    /** 手机内所有图片的路径和 **/
                    if (totalimagePathList.size() == 0) {
                        totalimagePathList.add(new ArrayList<String>());
                    }

                    /** 相同图片的路径 **/
                    totalimagePathList.get(i).add(imagePath);

                } else if (i == totalSize - 1) {
                    totaldirList.add(dirName);
                    List<String> tempImagePathList = new ArrayList<String>();
                    tempImagePathList.add(imagePath);
                    totalimagePathList.add(tempImagePathList);
                }
            }
            long imageSize = cursor.getLong(cursor
                    .getColumnIndexOrThrow(Media.SIZE));

            cursor.moveToNext();
        }

        // Collected here and handed to dirList on the main thread, so the list's adapter
        // only changes there.
        final List<Map<String, String>> foundDirs = new ArrayList<Map<String, String>>();
        // Builds one map per group with the keys dirFirstImgPath, dirName and imgCount, which the
        // adapter and the click listener read back; imgCount is ready-made display text such as
        // "12张".
        for (int i = 0; i < totalimagePathList.size(); i++) {

            // The cover is the first path added to the group, which is that folder's first row in
            // cursor order.
            String firstImgPath = totalimagePathList.get(i).get(0);
            String dirName = totaldirList.get(i);
            int imageCount = totalimagePathList.get(i).size();

            Map<String, String> map = new HashMap<String, String>();
            map.put("dirFirstImgPath", firstImgPath);
            map.put("dirName", dirName);
            map.put("imgCount", imageCount + "张");
            // A folder whose cover file is missing on disk is left out entirely, even if its other
            // images exist.
            if (new File(firstImgPath).exists() && firstImgPath != null) {

                foundDirs.add(map);
            }
        }
        handler.post(new Runnable() {
            public void run() {
                dirList.addAll(foundDirs);
            }
        });

        cursor.close();
    }

    OnItemClickListener itemClickListener = new OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // This name goes to PicActivity, which matches it anywhere in image paths with LIKE.
            selectedDirName = dirList.get(position).get("dirName");

            Intent intent = new Intent(PickImgDirActivity.this, PicActivity.class);
            intent.putExtra("dirName", selectedDirName);
            intent.putExtra("fromFlag", fromFlag);
            // The result from PicActivity comes back to onActivityResult, which finishes this
            // screen.
            startActivityForResult(intent,
                    1003);
        }
    };

    BaseAdapter adapter = new BaseAdapter() {

        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new convertView gets a ViewHolder stored as its tag, and a
            // reused one returns its holder, so findViewById runs only once per row view.
            ViewHolder holder = null;

            String imgPath = dirList.get(position).get("dirFirstImgPath");
            String dirName = dirList.get(position).get("dirName");
            String imgCount = dirList.get(position).get("imgCount");

            if (convertView == null) {

                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.pic_imgdir_listview_item, parent, false);

                holder.firstImage = (ImageView) convertView
                        .findViewById(R.id.first_img);
                holder.dirNameView = (TextView) convertView
                        .findViewById(R.id.dir_name);
                holder.imageCountView = (TextView) convertView
                        .findViewById(R.id.img_count);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled row first shows the new drawable or default_icon, and the callback sets
            // the loaded drawable on the holder's ImageView.
            Drawable drawable = imageHelper.loadImage(imgPath, holder.firstImage, 115, 115, new ImageLoadCallback() {
    			@Override
    			public void onImageLoaded(Drawable imageDrawable,
    					ImageView imageView, String imageUrl) {
    				imageView.setImageDrawable(imageDrawable);
    			}
    		});
    		if(drawable != null){
    			holder.firstImage.setImageDrawable(drawable);					
    		}
    		else{
    			holder.firstImage.setImageResource(R.drawable.default_icon);
    		}
            

            holder.imageCountView.setText(imgCount);
            holder.dirNameView.setText(dirName);

            return convertView;
        }

        public int getCount() {
            return dirList.size();
        }

        public Object getItem(int position) {
            return dirList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
    };

    class ViewHolder {
        public ImageView firstImage;
        public TextView dirNameView;
        public TextView imageCountView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择图片");
        // The header back button sets -2 so the caller sees a cancel, the same result as the
        // hardware back key.
        setBackListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                setResult(-2);
                finish();
            }
        });
        fromFlag = getIntent().getStringExtra("fromFlag");
        inflater = LayoutInflater.from(context);
        imageHelper = new AsyncImageLoader();

        dirListView = (ListView) findViewById(R.id.pic_img_dir_list);
        dirListView.setAdapter(adapter);
        dirListView.setOnItemClickListener(itemClickListener);
        contentResolver = getContentResolver();

        loadImageDirs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
        imageHelper.clearCache();
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than -2 from PicActivity is reported to this screen's caller as 1003,
        // and this screen finishes in both cases.
        if (resultCode != -2) {
            setResult(1003);
        } else {
            setResult(-2);
        }
        this.finish();
    }

    // 返回键响应事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(-2);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
