/*
 * Shows the result of a financial-advisor application, with the city name passed in by the apply
 * screen. The fromRegister extra sets the button's label and what the button does: in the register
 * flow it just closes this screen, and otherwise it returns to the main screen. The back key is
 * swallowed, so the button is the only way out.
 */
package com.elravo.ifa.app.standard.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.stats.AnalyticsFacade;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.king.framework.app.BaseActivity;

public class SettingFinancialCompleteActivity extends BaseActivity {

	private TextView cityText;
	private String cityName;
	private Button okButton;
	
	private boolean fromRegister = false;
	
	public void okButtonOnclick(View v)
	{
		AnalyticsFacade.onEvent(this, "RegApplyFaStart");
		AnalyticsFacade.onEvent(this, "RegApplyFaStart_suc");
		
		// In the register flow it returns to whatever started the flow; otherwise it goes to the
		// main screen.
		if(fromRegister)
		{
			finish();
		}
		else
		{
			Intent intent = new Intent(SettingFinancialCompleteActivity.this, MainActivity.class);
			// CLEAR_TOP makes an existing MainActivity in the task come to the front and closes
			// the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("申请理财师");
		
		cityName = getIntent().getStringExtra("city_name");
		fromRegister = getIntent().getBooleanExtra("new_regisier_agoactivity", false);
		
		cityText = (TextView) findViewById(R.id.city_tev);
		cityText.setText(cityName);
		
		okButton = (Button) findViewById(R.id.ok_btn);  
		if(fromRegister)
		{
			okButton.setText("完成");
		}
		else
		{
			okButton.setText("启航我的财富方舟");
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
}
