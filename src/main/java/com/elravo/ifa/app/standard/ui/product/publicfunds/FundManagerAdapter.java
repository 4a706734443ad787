/*
 * Pager adapter that serves a prebuilt list of fund-manager page fragments by position; the page
 * count is the list's size.
 */
package com.elravo.ifa.app.standard.ui.product.publicfunds;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FundManagerAdapter extends FragmentPagerAdapter {



	 ArrayList<FundManagerItemFragment> items = new ArrayList<FundManagerItemFragment>();

	public FundManagerAdapter(FragmentManager fm, ArrayList<FundManagerItemFragment> data) {
		super(fm);
		// Keeps the caller's list itself in place of the initial empty list, so changes the caller
		// makes to it show up in the pager.
		this.items = data;
	}

	@Override
	public Fragment getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}



}
