/*
 * ViewPager adapter that serves pages from a caller-supplied fragment list and gives each page a
 * title from a parallel list of names. It builds on FragmentStatePagerAdapter, which saves the
 * state of off-screen pages and releases their fragments. Both lists are stored by reference, so
 * later changes the caller makes show up here.
 */
package com.elravo.ifa.app.standard.ui.product;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ProductFundFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private final FragmentManager fragmentManager;
    private List<String> titles = new ArrayList<>();

    public ProductFundFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList, List<String> titles) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragmentList;
        this.titles = titles;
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

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed on notifyDataSetChanged, so the pager rebuilds
        // pages rather than keeping old fragments.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A linked TabLayout asks for a title for every page index, so titles must have at least
        // as many entries as fragments.
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        //防止越界
        int count = fragments.size();
        // An out-of-range position wraps by modulo: position 4 with 3 fragments becomes 1.
        if (count <= position) {
            return super.instantiateItem(viewGroup, position % count);
        }
        return super.instantiateItem(viewGroup, position);
    }
}
