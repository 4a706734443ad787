/*
 * Shows a full-screen dialog listing contract files, with one row per model that shows its name.
 * show() clears the content container and inflates a row for each entry. Each row's clickable area
 * carries its model as a tag. Tapping a row opens AccessDataActivity with the file's URL and name
 * as extras and then closes the dialog. The confirm button only closes it.
 */
package com.elravo.king.framework.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.ContractFileModel;
import com.elravo.ifa.app.standard.ui.product.AccessDataActivity;

import java.util.List;

/**
 * 文件合同 dialog
 */
public class ContractFileDialog extends Dialog {
	
	/**
	 * Must be non-null when show() runs; an empty list shows only the confirm button.
	 */
	private List<ContractFileModel> files;
	private LinearLayout contentLayout;
	private Button confirmButton;
	private Context context;

	public ContractFileDialog(Activity activity, List<ContractFileModel> files) {
		super(activity, R.style.Dialog_Fullscreentwo);
		this.files = files;
		// The Activity is kept so that starting the viewer needs no new-task flag.
		this.context = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contratfile_dialog);
		setCancelable(false);
	}

	@Override
	public void show() {
		super.show();
		contentLayout = (LinearLayout) this.findViewById(R.id.content);
		// Clearing first keeps repeated show() calls from duplicating rows.
		contentLayout.removeAllViews();
		for (int i = 0; i < files.size(); i++) {
			// Inflated with a null parent, so layout width and height set on the row's root are
			// not applied; addView supplies default parameters.
			View view = getLayoutInflater().inflate(R.layout.contratfile_dilog_tag, null, false);
			((TextView) view.findViewById(R.id.tile_name)).setText(files.get(i).getName());
			LinearLayout fileBtn = (LinearLayout) view.findViewById(R.id.file_btn);
			// The tag carries the model, so the shared listener logic needs no loop index.
			fileBtn.setTag(files.get(i));
			fileBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A missing or foreign tag skips the launch, but the dialog is still dismissed
					// below.
					if (v.getTag() instanceof ContractFileModel) {
						ContractFileModel _model = (ContractFileModel) v.getTag();
						Intent intent = new Intent(context, AccessDataActivity.class);
						intent.putExtra("data_url", _model.getUrl());
						intent.putExtra("data_name", _model.getName());
						context.startActivity(intent);
					}
					ContractFileDialog.this.dismiss();
				}
			});
			contentLayout.addView(view);
		}
		confirmButton = (Button) this.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContractFileDialog.this.dismiss();
            }
        });
	}
}
