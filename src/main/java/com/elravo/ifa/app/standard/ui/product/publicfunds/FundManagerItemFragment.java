/*
 * One pager page for a single fund manager: the name, days in office and return rate, colored by
 * sign, plus a photo. Tapping the page opens FundMangersActivity with the fund code and the
 * serialized manager model. Manager and fund code arrive only through the two-argument
 * constructor, not through arguments, so an instance made with the no-arg constructor has nulls:
 * its views keep their layout defaults and a tap shows the error toast.
 */
package com.elravo.ifa.app.standard.ui.product.publicfunds;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.FundDetailManagerModel;
import com.elravo.ifa.app.standard.ui.product.FundMangersActivity;
import com.elravo.king.framework.app.BaseFragment;
import com.elravo.king.framework.image.ImageUtils;
import com.elravo.king.framework.util.ToastUtils;

@SuppressLint("ValidFragment")
public class FundManagerItemFragment extends BaseFragment implements View.OnClickListener{

	private FundDetailManagerModel manager;
	private View itemView;
	private String fundCode;

	public FundManagerItemFragment(){

	}

	public FundManagerItemFragment(FundDetailManagerModel manager,String fundCode){
	  this.manager = manager;
	  this.fundCode = fundCode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root layout_ attributes are not applied here.
		View itemView = inflater.inflate(R.layout.product_detail_manager_item, null);
		this.itemView = itemView;
		itemView.setOnClickListener(this);

		TextView manager_name =  (TextView) itemView.findViewById(R.id.manager_name);
		TextView manager_days_value =  (TextView) itemView.findViewById(R.id.manager_days_value);
		TextView manager_repay_value =  (TextView) itemView.findViewById(R.id.manager_repay_value);
		ImageView manager_photo = (ImageView) itemView.findViewById(R.id.manager_photo);


		// The name, office-day and image-url getters are called without a null check, so they must
		// return non-null strings; only the return rate may be null, which leaves that view's
		// layout text unchanged.
		if(manager != null){
			// 基金经理名字
			if(!manager.getFundManager().isEmpty()){
				manager_name.setText(manager.getFundManager());
			}else{
				manager_name.setText("");
			}
			// 任职天数
			if(!manager.getOfficeDay().isEmpty()){
				manager_days_value.setText(manager.getOfficeDay());
			}else{
				manager_days_value.setText("");
			}
			// 任职回报
			if(manager.getReturnRate()!=null){
				if(!manager.getReturnRate().isEmpty()){
					manager_repay_value.setText(manager.getReturnRate());
					// Any "-" picks com_assist_B. For example, "-3.2%" gets com_assist_B and
					// "5.1%" gets com_main_B.
					if(manager.getReturnRate().contains("-")){
						manager_repay_value.setTextColor(getResources().getColor(R.color.com_assist_B));
					}else{
						manager_repay_value.setTextColor(getResources().getColor(R.color.com_main_B));
					}
				}else{
					manager_repay_value.setText("");
				}
			}
			// 头像
			if(!manager.getImageurl().isEmpty()){
				// fundmanager_male is the placeholder image while the photo loads.
				ImageUtils.loadImage(manager_photo,manager.getImageurl(),R.drawable.fundmanager_male);
			}else{
				manager_photo.setImageDrawable(getResources().getDrawable(R.drawable.fundmanager_male));
			}
		}
		return itemView;
	}

	@Override
	public void onClick(View v) {
  	// Without a fund code the page shows a toast instead of opening the detail screen.
  	if(!TextUtils.isEmpty(fundCode)){
		Intent detailMangerIntent = new Intent(getActivity(),FundMangersActivity.class);
		detailMangerIntent.putExtra("fund_code",fundCode);
		Bundle bundle=new Bundle();
		bundle.putSerializable("fund_manger",manager);
		detailMangerIntent.putExtras(bundle);
		startActivity(detailMangerIntent);
	}else{
		ToastUtils.showToastText(getActivity(),"参数错误");
	}
	}
}
