/*
 * Shows a financial advisor's name, phone and company, which it takes from intent extras. The
 * company line is filled only when a company is given, and a "理财师" suffix is added to it. The back
 * key is swallowed, so this screen closes only through the OK handler. The phone handler opens the
 * dialer with the advisor's number already entered.
 */
package com.elravo.ifa.app.standard.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.app.BaseActivity;
import com.elravo.king.framework.util.StringUtils;

public class SettingFinancialInfoActivity extends BaseActivity {

	private TextView nameText;
	private TextView phoneText;
	private TextView companyText;
	private String faName;
	private String faPhone;
	private String faCompany;
	
	public void okbtnOnclick(View v)
	{
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("理财师信息");
		
		faName = getIntent().getStringExtra("fa_name");
		faPhone = getIntent().getStringExtra("fa_phone");
		faCompany = getIntent().getStringExtra("fa_company");
		
		nameText = (TextView) findViewById(R.id.fa_name_tev);
		phoneText = (TextView) findViewById(R.id.fa_phone_tev);
		companyText = (TextView) findViewById(R.id.fa_company_tev);
		
		nameText.setText(faName);
		phoneText.setText(faPhone);
		// When the company is empty, the label keeps its layout text instead of showing only the
		// suffix.
		if (!StringUtils.isEmpty(faCompany)) {
			companyText.setText(faCompany + "理财师");
		}
		
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        //屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	return true;  
        } 
        return super.onKeyDown(keyCode, event);  
    }

	public void phonecallOnclick(View v)
	{
		try {  
		       // ACTION_DIAL only fills in the number in the dialer and places no call; a null
		       // phone gives the URI "tel:null".
		       Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+faPhone));  
		       startActivity(intent);  
		      } catch (Exception e) {  
		    	  // Any failure, such as no app being able to handle the intent, is printed and
		    	  // the screen stays as it is.
		    	  e.printStackTrace();
		    	  
		      }  
	}
	
}
