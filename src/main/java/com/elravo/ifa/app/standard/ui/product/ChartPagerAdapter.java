/*
 * Pager adapter that shows a fixed list of prebuilt line-chart views, one per page.
 * instantiateItem adds a position's chart only when it has no parent and returns it as the page
 * key. destroyItem removes the page from the container, and isViewFromObject matches by identity.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.king.framework.log.LogUtil;
import com.elravo.king.framework.widget.DoubleLineChart;

import java.util.List;

public class ChartPagerAdapter extends PagerAdapter {

	private List<DoubleLineChart> charts;
	
	public ChartPagerAdapter(List<DoubleLineChart> charts) {
		this.charts = charts;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		if (object != null) {
			container.removeView((View) object);
			LogUtil.logError("jwj test3", "des = " + position);
		}
		
	}
	
	@Override
	public int getCount() {
		return charts.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		if(charts != null && charts.get(position).getParent() == null && position < charts.size())
		{
			container.addView(charts.get(position));
    	LogUtil.debug("jwj test3", "instantiateItem = " + position);
			return charts.get(position);
		}
		
		
		
		// A chart still attached to a parent is not added again, and null is returned as its page
		// key.
		return null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
