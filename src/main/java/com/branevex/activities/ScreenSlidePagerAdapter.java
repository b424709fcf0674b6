/*
 * Supplies the intro pages for the launcher's pager: four illustrated screens for a first-time
 * setup, or a single logo page otherwise. All fragments are built with their colour and image
 * arguments when the adapter is created, and the pager reads them by position.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.branevex.fragments.StartupScreenFragment;
import com.branevex.whizlib.R;

class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    final LauncherActivity activity;

    /**
     * Built once in the constructor; getCount and getItem only read it.
     */
    StartupScreenFragment[] fragments;

    public ScreenSlidePagerAdapter(final LauncherActivity fa,
            final FragmentManager fm,
            boolean vanilla) {
        super(fm);
        this.activity = fa;

        // vanilla comes from the flag passed to displayProgressUI, so true gives the four intro
        // screens.
        if (vanilla) {
            fragments = new StartupScreenFragment[4];

            StartupScreenFragment fragmentDemo = new StartupScreenFragment();

            Bundle bundle = new Bundle();
            // The arguments hold resource ids of a background colour and an image for
            // StartupScreenFragment.
            bundle.putInt("bgColor", R.color.screen1_bg);
            bundle.putInt("image", R.drawable.screen1);
            fragmentDemo.setArguments(bundle);

            fragments[0] = fragmentDemo;

            fragmentDemo = new StartupScreenFragment();
            bundle = new Bundle();
            bundle.putInt("bgColor", R.color.screen2_bg);
            bundle.putInt("image", R.drawable.screen2);
            fragmentDemo.setArguments(bundle);

            fragments[1] = fragmentDemo;

            fragmentDemo = new StartupScreenFragment();
            bundle = new Bundle();
            bundle.putInt("bgColor", R.color.screen3_bg);
            bundle.putInt("image", R.drawable.screen3);
            fragmentDemo.setArguments(bundle);

            fragments[2] = fragmentDemo;

            fragmentDemo = new StartupScreenFragment();
            bundle = new Bundle();
            bundle.putInt("bgColor", R.color.screen4_bg);
            bundle.putInt("image", R.drawable.screen4);
            fragmentDemo.setArguments(bundle);

            fragments[3] = fragmentDemo;
        } else {
            fragments = new StartupScreenFragment[1];

            StartupScreenFragment fragmentDemo = new StartupScreenFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("bgColor", R.color.white);
            bundle.putInt("image", R.drawable.mv_app_logo);
            fragmentDemo.setArguments(bundle);

            fragments[0] = fragmentDemo;
        }
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(final int position) {
        // position must be below getCount: 0 to 3, or only 0 for the logo page.
        return fragments[position];
    }
}
