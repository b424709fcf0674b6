/*
 * Drawer toggle that keeps the left menu drawer and the right filter drawer from being open
 * together, and ties the action-bar icon to the left drawer only. Opening the right drawer sets
 * rightDrawerOpen, which the account-filter handlers check before logging and closing it. Closing
 * the right drawer clears that flag and syncs the filter. If a handler set userViewFilterModified,
 * it also refreshes the view and reloads the data. Every open and close rebuilds the options menu
 * and updates drawerOpen.
 */
package com.branevex.activities;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.View;

import com.branevex.filter.AccountFilter;

class BaseActivity$6 extends ActionBarDrawerToggle {
    final BaseActivity activity;

    BaseActivity$6(BaseActivity baseactivity, Activity host, DrawerLayout drawerlayout, int openDescription, int closeDescription) {
        super(host, drawerlayout, openDescription, closeDescription);
        activity = baseactivity;
    }

    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        // Checking rightDrawerOpen makes the sync run once per opening of the right drawer,
        // because the next line clears the flag.
        if (activity.drawerRight != null && view == activity.drawerRight && activity.rightDrawerOpen) {
            activity.rightDrawerOpen = false;
            Log.i("WhizLib", (new StringBuilder()).append("Forcing data sync: ").append(AccountFilter.sync(activity.context)).toString());
            if (activity.userViewFilterModified) {
                // The refresh runs before the asynchronous reload. The flag is reset so that a
                // later close without filter changes does no reload.
                activity.refreshView();
                activity.initializeDataAsync();
                activity.userViewFilterModified = false;
            }
        }
        activity.supportInvalidateOptionsMenu();
        activity.drawerOpen = false;
    }

    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        if (view == activity.drawerView) {
            if (activity.drawerRight != null && activity.drawerLayout.isDrawerOpen(activity.drawerRight)) {
                activity.drawerLayout.closeDrawer(activity.drawerRight);
            }
        } else
        if (view == activity.drawerRight) {
            activity.rightDrawerOpen = true;
            if (activity.drawerView != null && activity.drawerLayout.isDrawerOpen(activity.drawerView)) {
                activity.drawerLayout.closeDrawer(activity.drawerView);
            }
            // This calls the base slide method directly because the override below returns early
            // once the right drawer is open, which would leave the icon at its last offset.
            super.onDrawerSlide(activity.drawerRight, 0.0F);
        }
        activity.supportInvalidateOptionsMenu();
        activity.drawerOpen = true;
    }

    public void onDrawerSlide(View view, float slideOffset) {
        // The right drawer keeps the toggle icon at its closed state
        if (view != null && view == activity.drawerRight) {
            // Slide events for an already open right drawer are dropped, since the icon was reset
            // when that drawer opened.
            if (view != null && activity.drawerLayout != null && activity.drawerLayout.isDrawerOpen(view)) {
                return;
            }
            super.onDrawerSlide(view, 0.0F);
            return;
        } else
        {
            // Left-drawer slides pass their real offset, for example 0.5 when half open, so the
            // icon animates normally.
            super.onDrawerSlide(view, slideOffset);
            return;
        }
    }
}
