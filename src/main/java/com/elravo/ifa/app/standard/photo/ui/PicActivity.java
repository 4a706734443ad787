/*
 * Shows a grid of the images in one folder and lets the user tick images up to a cap that depends
 * on the "fromFlag" extra. MediaStore is queried for images whose path contains the "dirName"
 * extra, newest first. Selection is held in imagePaths and selectedStates, which share indices,
 * and in the static selectedPaths. selectedPaths starts as a copy of
 * PhotoSelectionState.selectedPaths and is copied back only on commit, with result 1003; leaving
 * by back sets result -2. The commit button's label and enabled state follow the size of
 * selectedPaths. For TradeDetailActivity, tapping a cell opens BigImageActivity in mode 1.
 */
package com.elravo.ifa.app.standard.photo.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.photo.image.AsyncImageLoader;
import com.elravo.ifa.app.standard.photo.image.AsyncImageLoader.ImageLoadCallback;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.king.framework.app.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicActivity extends BaseActivity implements OnClickListener {

    private Context context = this;
    private RelativeLayout headBackPanel;
    private TextView headTitle;

    /**
     * Index-aligned with selectedStates: both lists are appended together in queryImages, and the
     * adapter reads both by the same position.
     */
    List<String> imagePaths = new ArrayList<String>();
    private String dirName;
    /**
     * Entry i is 1 when imagePaths entry i is selected and 0 otherwise; the click handler keeps it
     * in step with selectedPaths.
     */
    List<Integer> selectedStates = new ArrayList<Integer>();
    private GridView gridView;
    private ContentResolver contentResolver;
    LayoutInflater inflater;
    TextView commitButton;
    /**
     * onCreate sets this to 2, 1 or 15 by fromFlag and then subtracts the images already selected,
     * so during the visit it holds the picks still allowed.
     */
    int maxSelect = 15;
    /**
     * Static, so one list is shared by every instance of this activity; onCreate clears it and
     * reloads it before use.
     */
    public static List<String> selectedPaths = new ArrayList<String>();

    int screenWidth = 0;
    AsyncImageLoader imageHelper;
    String fromFlag;
    Handler handler = new Handler();

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 查找SD卡
     */
    private void loadImages() {
        if (!isSdCardMounted()) {
            Toast.makeText(this, "sd卡不可用", Toast.LENGTH_LONG).show();
        } else {
            // The Handler was created with the activity on the main thread, so the query runs
            // there after onCreate returns, and notifyDataSetChanged then shows the loaded rows.
            handler.post(new Runnable() {

                public void run() {
                    queryImages();
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }

    private void queryImages() {
        // 指定要查询的URI资源
        final String key = "%" + dirName + "%";
        Cursor cursor = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI, null,
                Media.DATA + " like ?", new String[] { key }, Media.DATE_ADDED
                        + " desc");
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
            long imageSize = cursor.getLong(cursor.getColumnIndexOrThrow(Media.SIZE));
            // MediaStore rows whose file no longer exists are skipped. Each kept path gets a
            // matching state, 1 if it is already in selectedPaths and 0 otherwise.
            if (new File(imagePath).exists() && imagePath != null) {
                imagePaths.add(imagePath);
                selectedStates.add(selectedPaths.contains(imagePath) ? 1 : 0);
            }
            cursor.moveToNext();
        }

        cursor.close();
    }

    BaseAdapter adapter = new BaseAdapter() {

        // Counts picks made during this visit only: it rises on select and falls on deselect. For
        // example, with fromFlag "IncomeActivity" and one image already selected, maxSelect is 2 -
        // 1 = 1, so one new pick brings selectedCount to 1 and the next pick is refused.
        // Deselecting an image that was selected on entry lowers selectedCount and frees a pick.
        int selectedCount = 0;

        public int getCount() {
            return imagePaths.size();
        }

        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final String imagPath = imagePaths.get(position);
            int selectedState = selectedStates.get(position);

            // A new row is inflated on every call and convertView is ignored, so each cell gets
            // fresh views and a listener bound to its own position.
            convertView = inflater.inflate(R.layout.picitem, parent, false);
            ImageView imagICON = (ImageView) convertView
                    .findViewById(R.id.pic_item);
            // Cells are square at one third of the screen width; a 1080-pixel-wide screen gives
            // 360 by 360.
            imagICON.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 3, screenWidth / 3));
            ImageView chooseImg = (ImageView) convertView.findViewById(R.id.choose_img);
            switch (selectedState) {
                case 0:// 未选中
                    chooseImg.setImageResource(R.drawable.choose_green_unselect);
                    break;
                case 1:// 已选中
                    chooseImg.setImageResource(R.drawable.choose_green_select);
                    break;
            }
            // Thumbnails are requested at 115x115. A non-null return is shown now; otherwise
            // default_icon stays until the callback sets the drawable.
            Drawable drawable = imageHelper.loadImage(imagPath, imagICON, 115, 115, new ImageLoadCallback() {
    			@Override
    			public void onImageLoaded(Drawable imageDrawable,
    					ImageView imageView, String imageUrl) {
    				imageView.setImageDrawable(imageDrawable);
    			}
    		});
    		if(drawable != null){
    			imagICON.setImageDrawable(drawable);					
    		}
    		else{
    			imagICON.setImageResource(R.drawable.default_icon);
    		}

            chooseImg.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // Reads the state at click time rather than the selectedState value captured
                    // when the cell was bound, because another click may have changed it since.
                    switch (selectedStates.get(position)) {
                        case 0:
                            if (selectedCount >= maxSelect) {
                                Toast.makeText(PicActivity.this,
                                        "最多只能选择" + maxSelect + "张图片", Toast.LENGTH_LONG)
                                        .show();
                                // Returning here skips the redraw and the button update, because
                                // nothing changed.
                                return;
                            } else {
                                selectedCount++;
                                selectedStates.set(position, 1);
                                selectedPaths.add(imagePaths.get(position));
                            }
                            break;
                        case 1:
                            selectedCount--;
                            selectedStates.set(position, 0);
                            selectedPaths.remove(imagePaths.get(position));
                            break;
                    }

                    // Redraws every cell, so the tick icon is rebuilt from the updated
                    // selectedStates.
                    adapter.notifyDataSetChanged();
                    // The denominators 2, 1 and 15 are the full caps set in onCreate, not the
                    // remaining picks; the numerator counts preloaded and new selections together.
                    if ("IncomeActivity".equals(fromFlag)) {
                        commitButton.setText("完成(" + selectedPaths.size() + "/2)");
                    } else if ("TradeDetailActivity".equals(fromFlag)) {
                        commitButton.setText("完成(" + selectedPaths.size() + "/1)");
                    } else {
                        commitButton.setText("完成(" + selectedPaths.size() + "/15)");
                    }
                    // With nothing selected, the commit button is disabled and restyled, so it
                    // cannot commit an empty selection.
                    if (selectedPaths.size() == 0) {
                        commitButton.setEnabled(false);
                        commitButton.setBackgroundResource(R.drawable.shape_rectangle_2c672d);
                        commitButton.setTextColor(Color.parseColor("#c1d8f9"));
                    } else {
                        commitButton.setEnabled(true);
                        commitButton.setBackgroundResource(R.drawable.shape_rectangle_19ad17);
                        commitButton.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
            });

            return convertView;
        }

    };

    OnItemClickListener itemClickListener = new OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Only the TradeDetailActivity flow opens a preview. Flag "1" selects the async loader
            // in BigImageActivity, and the single path is passed as "imageUrl", which that screen
            // splits on commas.
            if ("TradeDetailActivity".equals(fromFlag)) {
                Intent intent = new Intent(PicActivity.this,BigImageActivity.class);
                intent.putExtra("flag", "1");
                intent.putExtra("imageUrl", imagePaths.get(position));
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay();

        // Display.getWidth is deprecated, and the warning is suppressed here.
        @SuppressWarnings("deprecation")
        int width = display.getWidth();
        screenWidth = width;
        fromFlag = getIntent().getStringExtra("fromFlag");
        dirName = getIntent().getStringExtra("dirName");
        inflater = LayoutInflater.from(context);
        imageHelper = new AsyncImageLoader();

        headTitle = (TextView) findViewById(R.id.common_head_title);
        headTitle.setText(dirName);
        headBackPanel = (RelativeLayout) findViewById(R.id.common_head_back_panel);
        headBackPanel.setOnClickListener(this);
        commitButton = (TextView) findViewById(R.id.common_head_commit);
        commitButton.setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.pic_gridView);
        // A fully transparent selector, ColorDrawable(0), hides the grid's pressed highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        contentResolver = getContentResolver();

        // Copies the shared selection into this screen's list, so edits stay local until commit
        // writes them back.
        selectedPaths.clear();
        selectedPaths.addAll(PhotoSelectionState.selectedPaths);

        if ("IncomeActivity".equals(fromFlag)) {
            maxSelect = 2;
            commitButton.setText("完成(" + selectedPaths.size() + "/2)");
        } else if ("TradeDetailActivity".equals(fromFlag)) {
            maxSelect = 1;
            commitButton.setText("完成(" + selectedPaths.size() + "/1)");
        } else {
            maxSelect = 15;
            commitButton.setText("完成(" + selectedPaths.size() + "/15)");
        }
        // For example, the default cap of 15 with 4 images already selected leaves 11 picks.
        maxSelect = maxSelect - selectedPaths.size();

        if (selectedPaths.size() == 0) {
            commitButton.setEnabled(false);
            commitButton.setBackgroundResource(R.drawable.shape_rectangle_2c672d);
            commitButton.setTextColor(Color.parseColor("#c1d8f9"));
        } else {
            commitButton.setEnabled(true);
            commitButton.setBackgroundResource(R.drawable.shape_rectangle_19ad17);
            commitButton.setTextColor(Color.parseColor("#ffffff"));
        }

        loadImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
        imageHelper.clearCache();
        System.gc();
    }

    // 返回键响应事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Result -2 is read by PickImgDirActivity as a cancel, and that screen passes it on.
            setResult(-2);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_head_back_panel:// failure back
                setResult(-2);
                finish();
                break;
            case R.id.common_head_commit:// success commit
                // Only commit replaces the shared selection; result 1003 tells PickImgDirActivity
                // to report success.
                PhotoSelectionState.selectedPaths.clear();
                PhotoSelectionState.selectedPaths.addAll(selectedPaths);
                setResult(1003);
                finish();
                break;
        }

    }
}
