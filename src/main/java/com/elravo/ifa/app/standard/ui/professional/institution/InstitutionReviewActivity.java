/*
 * Shows the review state of an institution's professional-investor application. On create it reads
 * the attachment type from the launching intent and sends a user.view_professional_investor
 * request through a MapRequestTask. The success callback parses the result into the investor
 * model, the template's income and asset lists and the attachment list, then posts message 1001,
 * or 1004 if parsing fails. On 1001 the handler sets the title from the review status and either
 * lays out the asset grid (type "4") or prepares the first income entry's images for the assets
 * button, then renders matching attachments. Image taps open BigImageActivity with a
 * comma-terminated URL list and flag "2".
 */
package com.elravo.ifa.app.standard.ui.professional.institution;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.ifa.app.standard.model.AccreditedInvestorModel;
import com.elravo.ifa.app.standard.model.AccreditedInvestorTemplateModel;
import com.elravo.ifa.app.standard.model.AssetsModel;
import com.elravo.ifa.app.standard.model.AttachmentModel;
import com.elravo.ifa.app.standard.model.InComeModel;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.photo.ui.BigImageActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class InstitutionReviewActivity extends BaseHeadActivity implements
		OnClickListener {

	LinearLayout rootLayout, imgLayout, addImgLayoutRoot, modelLayout;
	RelativeLayout addImgLayout;
	/**
	 * Comma-terminated URLs of the attachments shown, rebuilt on each renderAttachments call;
	 * every attachment's click passes this whole list.
	 */
	String attachmentUrls = "";
	/**
	 * Each image area is one third of this height, e.g. 1920 pixels gives 640-pixel areas.
	 */
	private int screenHeight;
	AccreditedInvestorModel investorModel;
	List<AssetsModel> assetsList;
	TextView assetsButton;
	/**
	 * Comma-terminated URLs from the first income entry's image JSON array, opened by
	 * assetsButton; it stays empty when that entry has no images.
	 */
	String imageUrls = "";
	List<AttachmentModel> attachmentList;
	List<InComeModel> incomeList;
	/**
	 * Replaced in onCreate by the intent extra, which may be null; "4" selects the asset grid, and
	 * only attachments whose type equals this value are shown.
	 */
	private String attachmentType = "0";

	/**
	 * Bound to the looper of the thread that builds the activity; 1001 renders the parsed data and
	 * 1004 only shows a failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				rootLayout.setVisibility(View.VISIBLE);
				if (investorModel != null) {
					// Status "1" gives the approved title and hides the second notice; any other
					// value, or none, keeps the in-review title.
					if (!TextUtils.isEmpty(investorModel.getProfessionalInvestorStatus()) 
							&& investorModel.getProfessionalInvestorStatus().equals("1")) {
						setTitleText("审核通过");
						View hideView = (View)findViewById(R.id.txt_notice2);
						if(hideView != null){
							hideView.setVisibility(View.GONE);
						}
					} else {
						setTitleText("审核中");
					}
					// Written as "4".equals so that a null attachmentType falls to the income
					// branch.
					if("4".equals(attachmentType)){
						renderAssetModels();
					}else{
						// Any exception here, including get(0) on an empty income list, is only
						// logged, and attachments are still rendered below; for example an image
						// value of ["a","b"] gives "a,b,".
						try {
							if (incomeList != null 
									&& incomeList.size() > 0  && !TextUtils.isEmpty(incomeList.get(0).getImg())) {
								JSONArray jsonArray = new JSONArray(incomeList
										.get(0).getImg());
								StringBuffer sb = new StringBuffer("");
								for (int j = 0; j < jsonArray.length(); j++) {
									sb.append(jsonArray.getString(j)).append(",");
								}
								imageUrls = sb.toString();
							} 
							assetsButton.setText(incomeList.get(0).getName());
							assetsButton.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							LogUtil.logInfo("出现异常", e.getMessage());
						}
					}		
				}
				// Runs even when investorModel is null, but the attachment list can only be
				// non-empty after the investor model was parsed.
				renderAttachments();
				break;
			case 1004:
				ToastUtils.showToastText(InstitutionReviewActivity.this, "请求失败，请返回重试!");
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the extra is absent; the checks in the handler and renderAttachments allow for
		// that.
		attachmentType = getIntent().getStringExtra("attachmentType");
		initViews();
	}

	private void initViews() {
		setTitleText("审核中");
		setPageName("审核中");
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		assetsButton = (TextView) findViewById(R.id.btn_assets);
		assetsButton.setOnClickListener(this);

		imgLayout = (LinearLayout) findViewById(R.id.img_layout);
		addImgLayout = (RelativeLayout) findViewById(R.id.addimg_layout);

		addImgLayoutRoot = (LinearLayout) findViewById(R.id.addimg_layout_root);
		addImgLayoutRoot.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenHeight / 3));

		modelLayout = (LinearLayout) findViewById(R.id.model_layout);
		addImgLayout.setVisibility(View.GONE);
		// Called last because the handler uses the views looked up above.
		loadReviewData();
	}

	private void renderAssetModels() {
		try {
			modelLayout.removeAllViews();
			if (assetsList != null && assetsList.size() > 0) {
				int size = assetsList.size();
				// two assets per row
				int count = size / 2 + size % 2;
				for (int i = 0; i < count; i++) {
					View item = LayoutInflater.from(this).inflate(
							R.layout.assetsmodel_item, modelLayout, false);

					TextView label1 = (TextView) item.findViewById(R.id.label1);
					TextView model_name1 = (TextView) item
							.findViewById(R.id.model_name1);
					RelativeLayout left_layout = (RelativeLayout) item
							.findViewById(R.id.left_layout);
					TextView label2 = (TextView) item.findViewById(R.id.label2);
					TextView model_name2 = (TextView) item
							.findViewById(R.id.model_name2);
					RelativeLayout right_layout = (RelativeLayout) item
							.findViewById(R.id.right_layout);
					if (assetsList.get(i) != null) {
						// Row i shows list items 2i and 2i+1 with one-based labels; with 5 assets
						// there are 3 rows, and row 2 has position1 4 and position2 5.
						int position1 = (i + 1) * 2 - 2;
						int position2 = (i + 1) * 2 - 1;
						if (!TextUtils.isEmpty(assetsList.get(position1)
								.getName())) {
							left_layout.setVisibility(View.VISIBLE);
							label1.setText((i + 1) * 2 - 1 + "");
							model_name1.setText(assetsList.get(position1)
									.getName());
							if (!TextUtils.isEmpty(assetsList.get(position1)
									.getImg())) {
								JSONArray jsonArray = new JSONArray(assetsList.get(position1)
										.getImg());
								StringBuffer sb = new StringBuffer("");
								for (int j = 0; j < jsonArray.length(); j++) {
									sb.append(jsonArray.getString(j)).append(",");
								}
								// The tag carries the comma-terminated URL list that the click
								// listener reads back from the view.
								left_layout.setTag(sb.toString());
								left_layout
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														InstitutionReviewActivity.this,
														BigImageActivity.class);
												intent.putExtra("imageUrl", v
														.getTag().toString());
												intent.putExtra("flag",
														"2");
												startActivity(intent);
											}
										});
							}
						}
						// Guards the last row when the count is odd; its right half then keeps its
						// inflated visibility.
						if (position2 < size) {
							if (!TextUtils.isEmpty(assetsList.get(position2)
									.getName())) {
								right_layout.setVisibility(View.VISIBLE);
								label2.setText((i + 1) * 2 + "");
								model_name2.setText(assetsList.get(position2)
										.getName());
								if (!TextUtils.isEmpty(assetsList.get(position2)
										.getImg())) {
									JSONArray jsonArray = new JSONArray(assetsList.get(position2)
											.getImg());
									StringBuffer sb = new StringBuffer("");
									for (int j = 0; j < jsonArray.length(); j++) {
										sb.append(jsonArray.getString(j)).append(",");
									}
									
									right_layout.setTag(sb.toString());
									right_layout
											.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(
															InstitutionReviewActivity.this,
															BigImageActivity.class);
													intent.putExtra("imageUrl",
															v.getTag()
																	.toString());
													intent.putExtra(
															"flag",
															"2");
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
			// An exception ends the loop, so rows already added stay and later rows are skipped.
			LogUtil.logInfo("出现异常", e.getMessage());
		}

	}

	private void loadReviewData() {
		// The request sends no parameters; the server picks the data for the current user.
		Map<String, String> params = new HashMap<String, String>();
		MapRequestTask task;
		String request = JsonRpc
				.buildRequest("1", "user.view_professional_investor", params);
		task = new MapRequestTask(request) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				hideLoading();
				try {
					// Any parse failure skips message 1001 and sends 1004 instead, so nothing is
					// rendered and a toast is shown.
					String result = map.get("result")
							.toString();
					investorModel = JsonUtils.fromJson(result,
							AccreditedInvestorModel.class);
					// The template arrives as a nested JSON value and is parsed separately; the
					// income and asset lists come from it, not from the top-level result.
					AccreditedInvestorTemplateModel templateModel = JsonUtils
							.fromJson(
									investorModel.getInvestorTemplate(),
									AccreditedInvestorTemplateModel.class);
					incomeList = JsonUtils.fromJsonList(
							templateModel.getCompanyIncome(),
							InComeModel.class);
					assetsList = JsonUtils
							.fromJsonList(templateModel.getCompanyAssets(),
									AssetsModel.class);
					attachmentList = JsonUtils.fromJsonList(
							investorModel.getAttachmentList(),
							AttachmentModel.class);
					// All fields are assigned before posting, so the handler sees the complete
					// data.
					handler.sendEmptyMessage(1001);
				} catch (Exception e) {
					handler.sendEmptyMessage(1004);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				// On failure no message is posted, so nothing is rendered and the 1004 toast is
				// not shown.
				super.onFailure(map);
				hideLoading();
			}
		};
		runInBackground(task);
	}

	private void renderAttachments() {
		try {
			imgLayout.removeAllViews();
			if (attachmentList != null && attachmentList.size() > 0) {
				// Reset here so that a repeated render does not append to the earlier list.
				attachmentUrls = "";
				// Counts only matching attachments so tags line up with positions in
				// attachmentUrls; with types 4, 2, 4 and type "4", the URLs are "u0,u2," and the
				// tags are 0 and 1.
				int shownCount = 0;
				for (int i = 0; i < attachmentList.size(); i++) {
					final AttachmentModel temp = attachmentList.get(i);
					if (attachmentType != null
							&& attachmentType.equals(temp.getType())) {
						final View item = LayoutInflater.from(this).inflate(
								R.layout.selectedimge_item, imgLayout, false);
						LinearLayout private_bootom_bg_layout = (LinearLayout) item
								.findViewById(R.id.private_bootom_bg_layout);

						private_bootom_bg_layout.setVisibility(View.VISIBLE);
						TextView tv_notice = (TextView) item
								.findViewById(R.id.tv_notice);
						// Default notice; status "1" gives the approved notice, and otherwise
						// apply status "0" or "1" and "11" each pick their own notice, while other
						// values keep this one.
						String status = "正在审核中，预计1个交易日完成审核";
						if (!TextUtils.isEmpty(investorModel.getProfessionalInvestorStatus())) {
							if ("1".equals(investorModel.getProfessionalInvestorStatus())) {
								status = "审核通过";
							} else {
								if(!TextUtils.isEmpty(investorModel.getProfessionalInvestorApplyStatus())){
									if ("0".equals(investorModel.getProfessionalInvestorApplyStatus())
											|| "1".equals(investorModel.getProfessionalInvestorApplyStatus())) {
										status = "总部正行OP复核中，预计1个交易日完成审核";
									} else if ("11".equals(investorModel.getProfessionalInvestorApplyStatus())) {
										status = "方舟初审中，预计1个交易日完成审核";
									}
								}
							}
						}
						tv_notice.setText(status);
						final ImageView img = (ImageView) item
								.findViewById(R.id.img);
						RelativeLayout rootImgLayout = (RelativeLayout) item
								.findViewById(R.id.root_img_layout);
						rootImgLayout.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight / 3));

						attachmentUrls += (temp.getAttachmentUrl() + ",");
						// Stores the index among the shown attachments. The click handler parses it back
						// into "photoNum".
						item.setTag(shownCount++ + "");
						item.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										InstitutionReviewActivity.this,
										BigImageActivity.class);
								intent.putExtra("flag", "2");

								// Passes the full list with photoNum as the starting index, so the
								// viewer can page through every shown attachment.
								intent.putExtra("imageUrl", attachmentUrls);
								intent.putExtra("photoNum",
										Integer.parseInt(item.getTag()
												.toString()));
								startActivity(intent);
							}
						});
						// default_icon is the placeholder used while loading or when loading
						// fails.
						ImageUtils.loadImage(img, temp.getAttachmentUrl(), R.drawable.default_icon);
						imgLayout.addView(item);
					}
				}
			}
		} catch (Exception e) {
			// Items added before the exception stay in imgLayout.
			LogUtil.logInfo("展示图片出错", e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_assets:
			Intent intent = new Intent(InstitutionReviewActivity.this,
					BigImageActivity.class);
			intent.putExtra("flag", "2");
			// imageUrls is still empty if the first income entry had no images.
			intent.putExtra("imageUrl", imageUrls);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.logInfo("AssetsActivity", "onDestroy");
		// Clears the shared static photo selection and the image loader's memory cache when the
		// page closes.
		PhotoSelectionState.selectedPaths.clear();
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}
}
