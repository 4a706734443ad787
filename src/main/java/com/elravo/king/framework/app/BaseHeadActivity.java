/*
 * Binds the shared header views and keeps the title and right-side text in fields, so they are
 * applied in onStart even when set before the views exist. onCreate looks up the header views by
 * id, and onStart wires the back panel and pushes the stored texts. setBackListener takes effect
 * only at the next onStart, while setBackPanelListener attaches at once. With no listener, both
 * fall back to finishing the activity.
 */
package com.elravo.king.framework.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.king.framework.log.LogUtil;

public class BaseHeadActivity extends BaseActivity
{
	protected TextView titleView;
	
	protected TextView subTitleView;
	
	protected Button backButton;
	
	protected ImageView rightImage;
	
	
	protected TextView rightView;
	
	private String rightText = "";
	
	private String title = "";
	
	private String subTitle;
	
	protected View backPanel;
	
	public View.OnClickListener backListener =null;
	
	private void initBackPanel()
	{
		// Both the button and the panel must be found before any back handling is attached;
		// setBackPanelListener checks only the panel.
		if (backButton != null && backPanel != null)
		{
			
			if (backListener!=null)
			{
				LogUtil.debug("productdetailactivity", "isscheme11!=null");
				backPanel.setOnClickListener(backListener);
			}
			else 
			{
				LogUtil.debug("productdetailactivity", "isscheme11=null");
				backPanel.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						finish();
						
					}
				});
			}
			
		}
	}
	
	protected void setBackListener(View.OnClickListener l)
	{
		backListener = l;
	}
	
	protected void setBackPanelListener(View.OnClickListener backListener)
	{
		if (backPanel != null)
		{
			
			if (backListener != null)
			{
				
				backPanel.setOnClickListener(backListener);
			}
			else
			{
				backPanel.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						finish();
						
					}
				});
			}
		}
	}
	
	protected void setTitles(String titles, String subTitles)
	{
		title = titles;
		subTitle = subTitles;
	}
	
	protected void showTitles(String titles, String subTitles)
	{
		setTitles(titles, subTitles);
		
		titleView.setText(title);
		// The subtitle is written only here: onStart reapplies the title and right text but not
		// the subtitle.
		subTitleView.setText(subTitle);
	}
	
	protected void setTitleText(String titles)
	{
		title = titles;
	}
	
	protected void updateTitle(String msg)
	{
		if (titleView != null)
		{
			title = msg;
			titleView.setText(msg);
		}
	}
	
	protected void showRightText(String msg)
	{
		rightText = msg;
		// This call only makes the view visible; the stored text reaches rightView at the next
		// onStart.
		rightView.setVisibility(View.VISIBLE);
	}
	
	protected void updateRightText(String msg)
	{
		if (rightView != null)
		{
			rightText = msg;
			rightView.setText(msg);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		titleView = (TextView)findViewById(R.id.common_head_title);
		subTitleView = (TextView)findViewById(R.id.common_head_sub_title);
		
		backButton = (Button)findViewById(R.id.common_head_back);
		backPanel = findViewById(R.id.common_head_back_panel);
		
		rightView = (TextView)findViewById(R.id.common_head_right);
		rightImage = (ImageView) findViewById(R.id.common_head_right_image);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		initBackPanel();
		// Views absent from the layout stay null, so each write is guarded.
		if (titleView != null)
			titleView.setText(title);
		if (rightView != null)
			rightView.setText(rightText);
	}
}
