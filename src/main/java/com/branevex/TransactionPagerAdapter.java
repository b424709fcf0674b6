package com.branevex;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.branevex.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a transactions screen, one fragment per page in the order they were added. A page's
 * title is its fragment's tab label.
 */
public class TransactionPagerAdapter extends FragmentPagerAdapter {

    private final List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    public TransactionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(BaseFragment fragment) {
        fragments.add(fragment);
    }

    public List<BaseFragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getTabLabel();
    }
}
