/*
 * Shows the read-only review page for a professional-investor application. Views are bound first,
 * then a background JSON-RPC call fetches the investor record. Its nested JSON is parsed into the
 * model, the income and asset templates, and the attachment list, and message 1001 (or 1004 on a
 * parse error) is posted to the handler. The handler sets the title and shows either the
 * asset-template grid or the income-template button, then the attachment thumbnails. Every image
 * tap opens BigImageActivity with flag "2" and a comma-terminated URL list.
 */
package com.elravo.ifa.app.standard.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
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

public class PrivateReviewActivity extends BaseHeadActivity implements OnClickListener {
	
	/**
	 * Filled by the parse in loadInvestorInfo; the handler's 1001 branch and showAttachments read
	 * its status and qualify-type fields.
	 */
	AccreditedInvestorModel investorModel;
	LinearLayout rootLayout;
	LinearLayout imgLayout;
	RelativeLayout addImgLayout;
	LinearLayout addImgLayoutRoot;
	LinearLayout modelLayout;
	TextView topText;
	Button commitButton;
	/**
	 * Image areas are sized to a third of this height, so a 1920-pixel display gives 640-pixel
	 * rows.
	 */
	private int screenHeight;
	TextView assetsButton;
	/**
	 * Comma-terminated URLs of all attachments in list order, rebuilt by showAttachments. Every
	 * thumbnail passes the whole list plus its own index to the viewer.
	 */
	String attachmentUrls = "";
	/**
	 * Comma-terminated income-template image URLs, set in the handler's qualify-type "1" branch
	 * and sent by the btn_assets click. It stays empty when there are no income images.
	 */
	String incomeImageUrls = "";
	/**
	 * The three lists below come from the nested template and attachment JSON parsed in
	 * loadInvestorInfo; they are null until that parse succeeds.
	 */
	List<InComeModel> incomeList;
	List<AssetsModel> assetsList;
	List<AttachmentModel> attachmentList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	private void initViews() {
		// The launching intent must carry extras; a missing "title" extra falls back to the
		// default text.
		setTitleText(getIntent().getExtras().getString("title","审核中"));
		setPageName(getIntent().getExtras().getString("title","审核中"));
		screenHeight =  this.getWindowManager().getDefaultDisplay().getHeight();
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		assetsButton = (TextView) findViewById(R.id.btn_assets);
		assetsButton.setOnClickListener(this);
		imgLayout = (LinearLayout) findViewById(R.id.img_layout);
		addImgLayout = (RelativeLayout) findViewById(R.id.addimg_layout);
		addImgLayoutRoot = (LinearLayout) findViewById(R.id.addimg_layout_root);
		addImgLayoutRoot.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, screenHeight / 3));
		modelLayout = (LinearLayout) findViewById(R.id.model_layout);
		topText = (TextView) findViewById(R.id.txt_top);
		commitButton = (Button) findViewById(R.id.btn_commit);
		// The add-image area is hidden because this page only displays what was already submitted.
		addImgLayout.setVisibility(View.GONE);
		// The request is started only after every view field is bound, because the handler writes
		// to these views when the result arrives.
		loadInvestorInfo();
	}
	
	/**
	 * 显示多出模版
	 */
	private void showAssetModels(){
		// Lays the asset templates out two per row, with 1-based labels; a row cell becomes
		// clickable only when its template has images.
		try {
			modelLayout.removeAllViews();
			
			if(assetsList!=null && assetsList.size()>0){
				int size = assetsList.size();
				// Row count is the size rounded up to pairs: 5 templates give 2 + 1 = 3 rows.
				int lineSize = size/2 +  size%2;
				for (int i = 0; i < lineSize; i++) {
					
					View itemView = LayoutInflater.from(this).inflate(R.layout.assetsmodel_item, modelLayout, false);
					TextView lable1 = (TextView) itemView.findViewById(R.id.label1);
					TextView name1 = (TextView) itemView.findViewById(R.id.model_name1);
					RelativeLayout rlayout1 = (RelativeLayout) itemView.findViewById(R.id.left_layout);
					
					TextView lable2 = (TextView) itemView.findViewById(R.id.label2);
					TextView name2 = (TextView) itemView.findViewById(R.id.model_name2);
					RelativeLayout rlayout2 = (RelativeLayout) itemView.findViewById(R.id.right_layout);
					if(assetsList.get(i)!=null){
						// Row i holds entries 2i and 2i+1. For example, row 1 holds indexes 2 and
						// 3, labelled "3" and "4".
						int index1 = (i+1) * 2 - 2;
						int index2 = (i+1) * 2 - 1;
						if(!TextUtils.isEmpty(assetsList.get(index1).getName())){
							
							rlayout1.setVisibility(View.VISIBLE);
							lable1.setText((((i+1) * 2) - 1 )+"");
							name1.setText(assetsList.get(index1).getName());
							if(!TextUtils.isEmpty(assetsList.get(index1).getImg())){
								// The img field holds a JSON array of URLs. It is flattened to
								// "a,b," and kept in the cell's tag, which the click listener
								// reads back.
								JSONArray array = new JSONArray(assetsList.get(index1).getImg());
								StringBuffer urltext = new StringBuffer("");
								for (int j = 0; j < array.length(); j++) {
									urltext.append(array.getString(j)).append(",");
								}
								rlayout1.setTag(urltext.toString());
								
								rlayout1.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(PrivateReviewActivity.this,
												BigImageActivity.class);
										intent.putExtra("imageUrl", v.getTag().toString());
										intent.putExtra("flag", "2");
										startActivity(intent);
									}
								});
							} 
						}
						// With an odd count the last row's second index is past the end, so its
						// right cell is left as inflated.
						if(index2>size-1){
							//不需要设置第2个模版
						}else{
							if(!TextUtils.isEmpty(assetsList.get(index2).getName())){
								rlayout2.setVisibility(View.VISIBLE);
								lable2.setText((((i+1) * 2) )+"");
								name2.setText(assetsList.get(index2).getName());
								
								if(!TextUtils.isEmpty(assetsList.get(index2).getImg())){
									JSONArray array = new JSONArray(assetsList.get(index2).getImg());
									StringBuffer urltext = new StringBuffer("");
									for (int j = 0; j < array.length(); j++) {
										urltext.append(array.getString(j)).append(",");
									}
									rlayout2.setTag(urltext.toString());
									
									rlayout2.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(PrivateReviewActivity.this,
													BigImageActivity.class);
											intent.putExtra("imageUrl", v.getTag().toString());
											intent.putExtra("flag", "2");
											startActivity(intent);
										}
									});
								} 
								
								
								
							}
						}
					}
					
					// Each row is added even when one of its cells had no name and was left
					// unfilled.
					modelLayout.addView(itemView );
				}
				
				
			}
		} catch (Exception e) {
			// A JSON or index error stops the loop, but rows already added stay on screen.
			LogUtil.logInfo("出现异常", e.getMessage());
		}
	}
	
	/**
	 * Parses the result into the model, the templates and the attachments, then hands off to the
	 * handler. A parse failure sends 1004 instead of 1001, so the content layout is never
	 * made visible.
	 */
	private void loadInvestorInfo(){
        // The call takes no parameters and is identified as request "1".
        String json = JsonRpc.buildRequest("1", "user.view_professional_investor", new HashMap<String, String>());
        runInBackground(new MapRequestTask(json) {
            @Override
            protected void onSuccess(Map<?, ?> result) {
                hideLoading();
                try {
					String data = result.get("result").toString();
					
					// The template is itself a JSON string inside the result, so it needs a second
					// parse before its income and asset lists can be read.
					investorModel = JsonUtils.fromJson(data, AccreditedInvestorModel.class);
					
					AccreditedInvestorTemplateModel temModel = JsonUtils.fromJson(investorModel.getInvestorTemplate(), AccreditedInvestorTemplateModel.class);
					incomeList = JsonUtils.fromJsonList(temModel.getIncome(), InComeModel.class);
					assetsList = JsonUtils.fromJsonList(temModel.getAssets(), AssetsModel.class);
					
					attachmentList = JsonUtils.fromJsonList(investorModel.getAttachmentList(), AttachmentModel.class);
					
					// The handler is created with the activity, so it is bound to the main
					// thread's looper, and all view updates run there.
					handler.sendEmptyMessage(1001);
				} catch (Exception e) {
					LogUtil.logInfo("解析数据出错", e.getMessage());
					// 1004 only shows a toast; the content layout stays hidden.
					handler.sendEmptyMessage(1004);
					
				}
            }

            @Override
            protected void onFailure(Map<?, ?> result) {
                // A failed request posts no message, so the page keeps its initial hidden content.
                super.onFailure(result);
                hideLoading();
            }
        });
    }
	
	/**
	 * 展示图片
	 */
	private void showAttachments() {
		
		try {
			// Clearing first keeps repeated calls from stacking duplicate thumbnails.
			imgLayout.removeAllViews();
			if (attachmentList != null && attachmentList.size() > 0) {
				// Reset so the URL list matches only the attachments being drawn now.
				attachmentUrls = "";
				for (int i = 0; i < attachmentList.size(); i++) {
					final AttachmentModel model = attachmentList.get(i);
					
					final View itemView = LayoutInflater.from(this).inflate(R.layout.selectedimge_item, imgLayout, false);
					
					LinearLayout bottom_bg = (LinearLayout) itemView.findViewById(R.id.private_bootom_bg_layout);
					bottom_bg.setVisibility(View.VISIBLE);
					
					TextView notice = (TextView) itemView.findViewById(R.id.tv_notice);
					// Status "1" selects the approved text. Otherwise apply status "0" or "1"
					// selects the head-office review text, and "11" selects the first-review text.
					// Any other value keeps this default. The text is the same for every item.
					String str = "正在审核中，预计1个交易日完成审核"; //0,1 总部正行OP复核中，预计1个交易日完成审核
					if(!TextUtils.isEmpty(investorModel.getProfessionalInvestorStatus())){
						if("1".equals(investorModel.getProfessionalInvestorStatus())){
							//审核通过
							str = "审核通过";
						}else{
							if(!TextUtils.isEmpty(investorModel.getProfessionalInvestorApplyStatus())){
								if("0".equals(investorModel.getProfessionalInvestorApplyStatus()) || "1".equals(investorModel.getProfessionalInvestorApplyStatus())){
									str = "总部正行OP复核中，预计1个交易日完成审核";
								}else if("11".equals(investorModel.getProfessionalInvestorApplyStatus())){
									str = "星桥/远帆初审中，预计1个交易日完成审核"; //11: 初审中
								}
							}
						}
					}
					
					notice.setText(str);
					
					ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
					RelativeLayout rootImgLayout = (RelativeLayout) itemView.findViewById(R.id.root_img_layout);
					// Each thumbnail's frame is a third of the screen height, like the area set in
					// initViews.
					rootImgLayout.setLayoutParams(new RelativeLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, screenHeight / 3));
					attachmentUrls = attachmentUrls + model.getAttachmentUrl()+",";
					
					// The index is kept as a string tag and parsed back on click as photoNum, so
					// tapping the third item opens the viewer at position 2.
					itemView.setTag(""+i);
					itemView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PrivateReviewActivity.this,
									BigImageActivity.class);
							intent.putExtra("flag", "2");
							intent.putExtra("imageUrl", attachmentUrls);
							intent.putExtra("photoNum", Integer.parseInt(itemView.getTag().toString()));
							startActivity(intent);
						}
					});
					ImageUtils.loadImage(imageView, model.getAttachmentUrl(), R.drawable.default_icon);
					imgLayout.addView(itemView);
				}
			} else {
				// With no attachments the commit button is disabled.
				commitButton.setEnabled(false);
				
			}
		} catch (Exception e) {
			LogUtil.logInfo("展示图片出错", e.getMessage());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.logInfo("AssetsActivity", "onDestroy");
		// Clears the photo selection shared through PhotoSelectionState and the image loader's
		// memory cache when the page closes.
		PhotoSelectionState.selectedPaths.clear();
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	/**
	 * 1001 fills the page from the parsed fields, and 1004 reports a parse failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				topText.setVisibility(View.GONE);
				rootLayout.setVisibility(View.VISIBLE);
				if(investorModel!=null){
					// The title reflects approval: status "1" also hides the second notice; every
					// other status shows the in-review title.
					if(!TextUtils.isEmpty(investorModel.getProfessionalInvestorStatus()) && investorModel.getProfessionalInvestorStatus().equals("1")){
						setTitleText("审核通过");
						
						findViewById(R.id.tv_notice2).setVisibility(View.GONE);
					}else{						
						setTitleText("审核中");
					}
					// The qualify type picks which template is shown: "2" for the asset grid, "1"
					// for the income button; any other value shows neither.
					if("2".equals(investorModel.getPersonalQualifyType())){
						showAssetModels();
					}else if("1".equals(investorModel.getPersonalQualifyType())){
						try {
							if(incomeList!=null && incomeList.size() > 0 && !TextUtils.isEmpty(incomeList.get(0).getImg())){
								JSONArray array = new JSONArray(incomeList.get(0).getImg());
								StringBuffer urltext = new StringBuffer("");
								for (int j = 0; j < array.length(); j++) {
									urltext.append(array.getString(j)).append(",");
								}
								incomeImageUrls = urltext.toString();
							}
							// An empty template name falls back to the default button text; any
							// exception in this block is silently dropped, leaving the button
							// hidden.
							assetsButton.setText(TextUtils.isEmpty(incomeList.get(0).getName())?"收入证明模板":incomeList.get(0).getName());
							assetsButton.setVisibility(View.VISIBLE);
						} catch (Exception e) {
						}
					}
				}
				// Attachments are drawn in every 1001 case, after the template section.
				showAttachments();
				
				break;
			case 1004:
				ToastUtils.showToastText(
						PrivateReviewActivity.this,
						"请求失败，请返回重试!");
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the income-template images collected in the handler.
		case R.id.btn_assets:
			Intent intent = new Intent(this,
					BigImageActivity.class);
			intent.putExtra("flag", "2");
			intent.putExtra("imageUrl", incomeImageUrls);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	
	
}
