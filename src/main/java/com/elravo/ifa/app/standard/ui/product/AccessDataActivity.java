/*
 * Shows a document's name and downloads the file at the passed "data_url", or opens a copy already
 * on disk. onCreate cuts the URL after ".pdf" to form pdfUrl, from which updateButtonState derives
 * the local file name. A click downloads into a temporary file. The download callbacks either
 * rename it to the final file and open it, or delete it on failure.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.FileUtil;
import com.elravo.king.framework.util.StringUtils;

import java.io.File;

public class AccessDataActivity extends BaseActivity {
	private TextView dataNameView;
	
	private Button downloadButton;
	
	private TextView progressNumberView;
	
	private LinearLayout progressLine;
	
	private ProgressBar progressBar;
	
	private File tempFile;
	
	private File downloadedFile;

	private String url;
	 private String name;
	 
	/**
	 * 转换后的文件名
	 */
	private String fileName;
	 private String pdfUrl;
	/**
	 * 临时文件的名字
	 */
	private String tempName;

	@Override
	public void onViewClicked(int   viewID){
		switch (viewID) {
		case R.id.go_back:
			finish();
			break;
		case R.id.data_down:
				  	// A null or empty URL makes the button do nothing.
				  	if(StringUtils.isEmpty(url)){
				  		return;
				    }
				    //如果有转换的pdf格式，下载路径使用pdf格式
				    tempName= FileUtil.getFileName(pdfUrl, "temp");
				    tempFile = FileUtil.getFile(this, "download", tempName);
				    	  
				    // If the final file already exists, the download is skipped and empty message
				    // 13 is sent instead.
				    if (downloadedFile.exists()) {
				    	this.sendEmptyMessage(13);
				    } else {
				    	   progressLine.setVisibility(View.VISIBLE);
				    	   downloadButton.setVisibility(View.GONE);
				           // A leftover temporary file is removed so each download starts fresh.
				           if (tempFile.exists()) {
				        	    tempFile.delete();
				           }
				           runInBackground(new FileDownloadTask(tempFile, url, false, true));
				    }
			break;

		default:
			break;
		}
	}
	/**
	 * 下载完成后
	 */
	@Override
	protected void onDownloadSuccess(File file) {
		progressLine.setVisibility(View.INVISIBLE);
		downloadButton.setVisibility(View.VISIBLE);
		downloadButton.setText("打开文件(已经下载)");
		// Renaming moves the temp file onto downloadedFile; the delete afterwards only matters if
		// the rename left it in place.
		if (tempFile.exists()) {
			tempFile.renameTo(downloadedFile);
			tempFile.delete();
		}
		// 打开文件的业务
		FileUtil.openFile(this, downloadedFile);
	}

	@Override
	protected void onDownloadFailed(File file) {
		if (tempFile.exists()) {
			tempFile.delete();
		}
		progressLine.setVisibility(View.INVISIBLE);
		downloadButton.setVisibility(View.VISIBLE);
		downloadButton.setText("打开文件(未下载)");
		Toast.makeText(this, "下载失败，请重试！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDownloadProgress(int progress) {
		 progressNumberView.setText(progress + "%");
		 progressBar.setProgress(progress);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getIntent() != null) {
			url = this.getIntent().getStringExtra("data_url");
			name=this.getIntent().getStringExtra("data_name");
		}
		setPageName("查阅资料");
		try {
			
			// Example: for "docs/a.pdf?v=2", ".pdf" is at index 6, so pdfUrl becomes "docs/a.pdf".
			// A URL without ".pdf", or with it at index 0, is kept whole, and a null url throws
			// and leaves pdfUrl null.
			int j = url.indexOf(".pdf");
			if(j>0){
				pdfUrl=	url.substring(0, j+4);
			}else{
				pdfUrl=url;
			}
			
		} catch (Exception e) {
			pdfUrl=url;
		}
		
		dataNameView=(TextView)findViewById(R.id.data_name);
		downloadButton=(Button) findViewById(R.id.data_down);
		progressNumberView=(TextView)findViewById(R.id.data_progress_number);
		progressBar=(ProgressBar)findViewById(R.id.data_progress);
		progressLine=(LinearLayout)findViewById(R.id.data_progress_line);
		bindClickListener(R.id.go_back);
		bindClickListener(R.id.data_down);
		dataNameView.setText(name);
		// An empty pdfUrl skips updateButtonState, so downloadedFile stays unset.
		if(!StringUtils.isEmpty(pdfUrl)){
			updateButtonState(pdfUrl); 
		}
	}
	
	public void updateButtonState(String pdfUrl){
		// Reads the field pdfUrl, not the parameter; onCreate passes the same value, so the result
		// matches.
		fileName = FileUtil.getFileName(this.pdfUrl, "pdf");
		   downloadedFile = FileUtil.getFile(this, "download", fileName);
		if (downloadedFile.exists()) {
			
			downloadButton.setText("打开文件(已经下载)");
		}else{
			downloadButton.setText("打开文件(未下载)");
		}
	}
}
