/*
 * Subclasses SwitchPreference without changing its behavior; each constructor passes its arguments
 * to the matching SwitchPreference constructor, giving a distinct type that preference XML can
 * name.
 */
package com.branevex.views;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * Title: CustomSwitchPreference
 * Description: Custom SwitchPreference for setting enable/disable state.
 */
public class CustomSwitchPreference extends SwitchPreference {
    public CustomSwitchPreference(Context context) {
        super(context);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
