package com.branevex.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The tutorial dialog's steps, one page each; each step gets the pager so that a tap can move on
 * to the next.
 */
class TutorialPagerAdapter extends FragmentPagerAdapter {

    private final MultiViewFocusedDialogFragment dialog;

    TutorialPagerAdapter(MultiViewFocusedDialogFragment dialog, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.dialog = dialog;
    }

    @Override
    public Fragment getItem(int position) {
        return dialog.fragments.get(position).setPager(dialog.pager);
    }

    @Override
    public int getCount() {
        return dialog.fragments.size();
    }
}
