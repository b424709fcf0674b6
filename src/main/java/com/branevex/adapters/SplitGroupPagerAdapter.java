package com.branevex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.branevex.fragments.SplitBalanceFragment;
import com.branevex.fragments.SplitGroupTimelineFragment;
import com.branevex.fragments.SplitGroupsFragment;

/**
 * The two tabs of the split screens: the groups (or one group's timeline) and the balances.
 */
public class SplitGroupPagerAdapter extends FragmentPagerAdapter {

    private final Fragment first;
    private final Fragment second;

    public SplitGroupPagerAdapter(FragmentManager fm, Fragment first, Fragment second) {
        super(fm);
        this.first = first;
        this.second = second;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? first : second;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = getItem(position);
        if (fragment instanceof SplitGroupsFragment) {
            return "GROUPS";
        }
        if (fragment instanceof SplitGroupTimelineFragment) {
            return "TIMELINE";
        }
        if (fragment instanceof SplitBalanceFragment) {
            return "BALANCES";
        }
        return "";
    }
}
