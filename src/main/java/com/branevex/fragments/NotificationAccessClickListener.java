package com.branevex.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.preference.Preference;
import android.provider.Settings;
import android.util.Log;

/**
 * "Notification access": opens the system screen where the app's SMS reader is allowed, the
 * accessibility settings up to KitKat, the notification listener settings after it. The switch
 * is set from the real state when that screen returns (request 101).
 */
final class NotificationAccessClickListener implements Preference.OnPreferenceClickListener {

    static final int REQUEST_NOTIFICATION_ACCESS = 101;

    private final SettingsFragment fragment;

    NotificationAccessClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        }
        try {
            fragment.startActivityForResult(intent, REQUEST_NOTIFICATION_ACCESS);
        } catch (ActivityNotFoundException e) {
            Log.e("SettingsFragment", "no notification access settings", e);
        }
        return true;
    }
}
