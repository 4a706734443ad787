package com.elravo.ifa.app.standard.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;

import java.util.Random;

public class FileUploadProgressBar extends Dialog {
	private AnimationDrawable loading = null;
	private int progress = 0;
	private Handler handler; // 处理线程
	private TextView progressText; // 进度

	protected FileUploadProgressBar(Context context) {
		super(context);
	}

	public FileUploadProgressBar(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_upload_progress_bar);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ImageView loadingImage = (ImageView) findViewById(R.id.loadImageView);
		loading = (AnimationDrawable) loadingImage.getBackground();
		loading.start();
	}

	@Override
	public void show() {
		super.show();
		progress = 0;
		handler = new Handler();
		progressText = (TextView) findViewById(R.id.progress_txt);
		onProgress();
	}

	private void onProgress() {
		Random rand = new Random();
		int l = rand.nextInt(500);
		progressText.setText("正在上传 " + progress + "%");
		handler.postDelayed(new Runnable() {
			public void run() {
				Random rand = new Random();
				int i = rand.nextInt(20);
				// Because the loop stops once the count reaches 80, the simulated value tops out
				// at 79 + 19 = 98 and never shows 100 by itself, e.g. 75 + 19 gives 94 and ends
				// the loop.
				progress += i;
				if (progress < 100) {
					progressText.setText("正在上传 " + progress + "%");
				}
				if (progress < 80) {
					onProgress();
				}
			}
		}, 1000);
	}

	public void onComplet() {
		progress = 100;
		// Reuses the handler and text view set up in show(), so it must run after show().
		progressText.setText("正在上传" + progress + "%");
		handler.postDelayed(new Runnable() {
			public void run() {
				FileUploadProgressBar.this.dismiss();
			}
		}, 200);
	}

}
