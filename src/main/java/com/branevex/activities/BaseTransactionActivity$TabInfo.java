package com.branevex.activities;

/**
 * Title, subtitle and icon of one transaction tab, tied to the activity that builds it.
 */
public class BaseTransactionActivity$TabInfo {
    final BaseTransactionActivity activity;

    String title;

    String subtitle;

    int icon;

    public BaseTransactionActivity$TabInfo(final BaseTransactionActivity activity, String title, String subtitle, int icon) {
        this.activity = activity;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }
}
