/*
 * ViewPager adapter that serves pages from a fragment list supplied by the caller. It builds on
 * FragmentStatePagerAdapter, which saves the state of off-screen pages and releases their
 * fragments. The list reference is stored as given, so getCount and getItem reflect later changes
 * the caller makes to it.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ProductFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private final FragmentManager fragmentManager;

    public ProductFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragmentList;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * POSITION_NONE marks every page as changed on notifyDataSetChanged, so the pager rebuilds
     * pages rather than keeping old fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        //防止越界
        int count = fragments.size();
        // An out-of-range position wraps by modulo: position 5 with 3 fragments becomes 2.
        if (count <= position) {
            return super.instantiateItem(viewGroup, position % count);
        }
        return super.instantiateItem(viewGroup, position);
    }
}
