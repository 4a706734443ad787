/*
 * Shows an institutional investor's two proof sections, income and assets, and routes each tap
 * either to a review screen or to an upload screen. onCreate reads the intent extras, resets the
 * shared static PhotoSelectionState, then binds the views and starts a background JSON-RPC status
 * request. The response is parsed and handed to messageHandler, which fills the tips and status
 * texts. The static isUploading and isCancelled flags disable the matching buttons in onResume,
 * and decide whether leaving needs a confirmation dialog.
 */
package com.elravo.ifa.app.standard.ui.professional.institution;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.AccreditedInvestorModel;
import com.elravo.ifa.app.standard.model.AccreditedInvestorTemplateModel;
import com.elravo.ifa.app.standard.photo.image.PhotoSelectionState;
import com.elravo.ifa.app.standard.piwik.PiwikTracking;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.app.BaseHeadActivity;
import com.elravo.king.framework.util.JsonRpc;
import com.elravo.king.framework.util.JsonUtils;
import com.elravo.king.framework.util.ToastUtils;
import com.elravo.king.framework.widget.CommonConfirmDialog;

import java.util.HashMap;
import java.util.Map;

public class InstitutionIndexActivity extends BaseHeadActivity implements OnClickListener {
    private LinearLayout rootLayout;
    private RelativeLayout incomeLayout, assetsLayout;
    private TextView tipsText, noticeText, assetNoticeText;
    private int screenHeight;
    private View incomeBottomBg, assetBottomBg;
    private ImageView incomeButton, assetsButton;
    /**
     * reviewFlag "1" selects review mode. A null or "0" value selects upload mode, and no other
     * value is checked in either sense.
     */
    private String reviewFlag = "0", pageTitle;
    private CommonConfirmDialog exitDialog = null;
    /**
     * Set once the gap value parses to zero or less. hasPendingUpload then always returns false,
     * so leaving never asks for confirmation.
     */
    private boolean noGapLimit = false;

    AccreditedInvestorModel accreditedModel;
    String companyIncome, companyAssets;
    
    /**
     * Created with the no-argument constructor while the activity is built, so it runs on that
     * thread's looper. Only what 1001 is handled.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    if (null != accreditedModel) {
                        rootLayout.setVisibility(View.VISIBLE);
                        // The default of 10 is kept when the gap value is null or not numeric,
                        // because parseInt throws NumberFormatException in both cases. Both
                        // sections then stay visible.
                        int value = 10;
                		try {
                			value=Integer.parseInt(accreditedModel.getGapValue());
                		} catch (NumberFormatException e) {
                			e.printStackTrace();
                		}
                		
                		// For example, "0" or "-3" hides the gap and assets sections and marks
                		// assets as done through isCancelled. That leaves only the income section
                		// to complete.
                		if(value <= 0) {
                			noGapLimit = true;
                			findViewById(R.id.rel_gap).setVisibility(View.GONE);
                			findViewById(R.id.lin_assets).setVisibility(View.GONE);
                			PhotoSelectionState.isCancelled = true;
                		}

                        //如果是复核打开
                        if (null != reviewFlag && "1".equals(reviewFlag)) {
                            incomeBottomBg.setVisibility(View.VISIBLE);
                            assetBottomBg.setVisibility(View.VISIBLE);
                            assetNoticeText.setText(buildStatusText());
                            noticeText.setText(buildStatusText());
                        }

                        //根据审核状态计算提示内容
                        if (!"1".equals(accreditedModel.getProfessionalInvestorStatus())) {
                            if ("2".equals(accreditedModel.getProfessionalInvestorApplyStatus()) || "4".equals(accreditedModel.getProfessionalInvestorApplyStatus()) || "12".equals(accreditedModel.getProfessionalInvestorApplyStatus())) {
                                if (TextUtils.isEmpty(accreditedModel.getFailureReason())) {
                                    tipsText.setText(getResources().getString(R.string.institution_index_tips));
                                } else {
                                    tipsText.setText(Html.fromHtml("<font color='#f24848'>您上传的材料因以下原因未通过审核：“" + accreditedModel.getFailureReason() + "”</font>" +
                                            "<br />请您提供符合条件的材料，可选择以下证明方式。<br />交易日15:00前提交，当日审核完成；交易日15:00后提交，下个交易日审核完成。"));
                                }
                            } else {
                                tipsText.setText(getResources().getString(R.string.institution_index_tips));
                            }
                        } else {
                            tipsText.setText(getResources().getString(R.string.institution_index_tips));
                        }
                    } else {
                        ToastUtils.showToastText(InstitutionIndexActivity.this, "服务器数据返回解析失败！");
                    }
                    break;
                default:
            }
        }
    };
    
    private void initViews(){
        if(!TextUtils.isEmpty(pageTitle)) {
    		setTitleText(pageTitle);
    		setPageName(pageTitle);
    	}else{
    		setTitleText("上传资料");
    		setPageName("上传资料");
    	}
        
        // Each section gets a quarter of the display height. For example, a 1920-pixel-tall
        // display gives 480 pixels to each section.
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        rootLayout = (LinearLayout) this.findViewById(R.id.root_layout);
        tipsText = (TextView) this.findViewById(R.id.txt_tips);
        incomeLayout = (RelativeLayout) this.findViewById(R.id.income_layout);
        assetsLayout = (RelativeLayout) this.findViewById(R.id.assets_layout);
        //设置布局高度
        incomeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight / 4));
        assetsLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight / 4));

        incomeBottomBg = this.findViewById(R.id.income_bootom_bg);
        assetBottomBg = this.findViewById(R.id.asset_bootom_bg);
        incomeButton = (ImageView) this.findViewById(R.id.btn_income);
        assetsButton = (ImageView) this.findViewById(R.id.btn_assets);

        incomeButton.setOnClickListener(this);
        assetsButton.setOnClickListener(this);

        assetNoticeText = (TextView) this.findViewById(R.id.tv_asset_notice);
        noticeText = (TextView) this.findViewById(R.id.tv_notice);
        // Runs after every view field is assigned, because the response handler writes to
        // rootLayout, tipsText and the notice views.
        loadInvestorStatus();
    }

    /**
     * PhotoSelectionState is static and outlives this activity, so flags and lists left by an
     * earlier visit are cleared here.
     */
    private void resetPhotoSelection() {
        //重置上传状态
        PhotoSelectionState.isUploading = false;
        PhotoSelectionState.isCancelled = false;
        PhotoSelectionState.attachments.clear();
        PhotoSelectionState.selectedPaths.clear();
    }

    private void showExitDialog() {
        // 取消当前的旧dialog
        if (exitDialog != null) {
            exitDialog.dismiss();
        }

        // "Leave" dismisses the dialog and finishes the activity. "Continue" only dismisses it.
        exitDialog = new CommonConfirmDialog(this, "提示", "机构客户须上传两类认定材料，您尚未完成上传，确定要离开？", "离开", "继续上传",
                new OnClickListener() {
                    public void onClick(View v) {
                        if (exitDialog != null) {
                            exitDialog.dismiss();
                        }
                        finish();
                    }
                }, new OnClickListener() {
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
        exitDialog.show();
    }

    private void loadInvestorStatus() {
		// Request id "1" with an empty parameter map. The same request is sent whether or not the
		// screen is in review mode.
		final String json = JsonRpc.buildRequest(
				"1", "user.view_professional_investor",
				new HashMap());

		runInBackground(new BaseActivity.MapRequestTask(json) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				hideLoading();

				Object result=map.get("result");
				// A missing result leaves accreditedModel null, and the handler then shows the
				// parse-failure toast.
				accreditedModel=null == result ? null : JsonUtils.fromJson(result.toString(), AccreditedInvestorModel.class);
				
				if (null != accreditedModel) {
					// companyIncome and companyAssets are set only when both the model and its
					// template parse to non-null objects. Otherwise they stay null and are passed
					// as null extras on click.
					AccreditedInvestorTemplateModel tempModel=JsonUtils.fromJson(accreditedModel.getInvestorTemplate(), AccreditedInvestorTemplateModel.class);
					if (null != tempModel) {
						companyIncome=tempModel.getCompanyIncome();
						companyAssets=tempModel.getCompanyAssets();
					}
				}
				
				// The view updates are posted through messageHandler rather than made in this
				// callback.
				messageHandler.sendEmptyMessage(1001);
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				// On failure no 1001 message is sent, so the tips text is never filled and the
				// model stays null.
				super.onFailure(map);
				hideLoading();
			}
		});
    }

    /**
     * Returns the default in-review text unless the status fields say otherwise. Status "1" gives
     * the approved text. Otherwise, apply status "0" or "1" gives the head-office text, and "11"
     * gives the initial-review text. For example, status "0" with apply status "11" returns the
     * initial-review text.
     */
    private String buildStatusText() {
        String text="正在审核中，预计1个交易日完成审核";
        if(null != accreditedModel && !TextUtils.isEmpty(accreditedModel.getProfessionalInvestorStatus())){
    		if("1".equals(accreditedModel.getProfessionalInvestorStatus())) {
    			text="审核通过";
    		}else if(!TextUtils.isEmpty(accreditedModel.getProfessionalInvestorApplyStatus())){
    			if("0".equals(accreditedModel.getProfessionalInvestorApplyStatus())
    					||"1".equals(accreditedModel.getProfessionalInvestorApplyStatus())){
    				text="总部正行OP复核中，预计1个交易日完成审核";
    			}else if("11".equals(accreditedModel.getProfessionalInvestorApplyStatus())){
    				text="方舟初审中，预计1个交易日完成审核";
    			}
    		}
    	}

        return text;
    }

    /**
     * True only in upload mode, without noGapLimit, when exactly one of the two flags is set. For
     * example, isUploading true with isCancelled false returns true. Both true or both false
     * return false.
     */
    private boolean hasPendingUpload() {
        if (null == reviewFlag || "0".equals(reviewFlag)) {
            if (!noGapLimit && PhotoSelectionState.isCancelled ^ PhotoSelectionState.isUploading) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_income:
                // Review mode opens InstitutionReviewActivity with attachmentType "3" for income.
                // The assets branch below passes "4".
                if (null != reviewFlag && "1".equals(reviewFlag)) {
                    Intent intent = new Intent(this, InstitutionReviewActivity.class);
                    intent.putExtra("attachmentType", "3");
                    startActivity(intent);
                } else {
                	// Upload mode passes the template's income text and the whole parsed model.
                	// The model is still null if the response has not arrived.
                	Intent intent = new Intent(this, InstitutionIncomeActivity.class);
                	intent.putExtra("income", companyIncome);
                	intent.putExtra("result", accreditedModel);
                    startActivity(intent);
                }
                break;
            case R.id.btn_assets:
                if (null != reviewFlag && "1".equals(reviewFlag)) {
                    Intent intent = new Intent(this, InstitutionReviewActivity.class);
                    intent.putExtra("attachmentType", "4");
                    startActivity(intent);
                } else {
                	Intent intent = new Intent(this, InstitutionAssetsActivity.class);
                	intent.putExtra("assets", companyAssets);
                	intent.putExtra("result", accreditedModel);
                    startActivity(intent);
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PiwikTracking.trackEvent("pcenter", "qualified");
        // A missing extra makes reviewFlag null, which the checks elsewhere treat like "0".
        this.reviewFlag = getIntent().getStringExtra("isReview");
        this.pageTitle = getIntent().getStringExtra("title");
        // Resetting before initViews matters: the response handler may set isCancelled for a
        // non-positive gap, and resetting afterwards would undo that.
        resetPhotoSelection();
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isReturn = false;
        // The back key is always consumed here. It either finishes directly or asks first when one
        // section is done and the other is not.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasPendingUpload()) {
                showExitDialog();
            } else {
                finish();
            }
            isReturn = true;
        } else {
            isReturn = super.onKeyDown(keyCode, event);
        }
        return isReturn;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In upload mode, each button's overlay and enabled state follow its flag as it stands at
        // resume time: isUploading for income and isCancelled for assets.
        if (null == reviewFlag || "0".equals(reviewFlag)) {
            if (PhotoSelectionState.isUploading) {
                incomeBottomBg.setVisibility(View.VISIBLE);
                incomeButton.setEnabled(false);
            } else {
                incomeBottomBg.setVisibility(View.GONE);
                incomeButton.setEnabled(true);
            }

            if (PhotoSelectionState.isCancelled) {
                assetBottomBg.setVisibility(View.VISIBLE);
                assetsButton.setEnabled(false);
            } else {
                assetBottomBg.setVisibility(View.GONE);
                assetsButton.setEnabled(true);
            }
        }
        // The header back panel gets the same rule as the hardware back key. It is re-evaluated on
        // every resume because the flags change in the upload screens.
        if (hasPendingUpload()) {
            setBackPanelListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExitDialog();
                }
            });
        } else {
            setBackPanelListener((OnClickListener) null);
        }
        // isEditMode is a one-shot signal. It is cleared first, so a later resume does not finish
        // again, and then this screen closes.
        if (PhotoSelectionState.isEditMode) {
            PhotoSelectionState.isEditMode = false;
            finish();
            System.gc();
        }
    }
}
