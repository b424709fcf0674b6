/*
 * Restyles the switch inside a bound preference row. Each time the row view is bound, the view
 * tree is searched depth first for a Switch, and on SDK 16 to 20 its thumb and track are set to
 * the switch_thumb and switch_track drawables.
 */
package com.branevex.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.branevex.whizlib.R;

/**
 * Description: Styles the thumb and track of the preference's switch
 */
public class HDFCSwitchPreference extends SwitchPreference {
    public HDFCSwitchPreference(Context context) {
        super(context);
    }

    public HDFCSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HDFCSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void styleSwitches(ViewGroup viewGroup) {
        for (int i = 0, childCount = viewGroup.getChildCount(); i < childCount; ++i) {
            View child = viewGroup.getChildAt(i);
            if (!(child instanceof Switch)) {
                if (child instanceof ViewGroup) {
                    this.styleSwitches((ViewGroup) child);
                }
                continue;
            }
            Switch switcher = (Switch) child;
            // setThumbResource and setTrackResource need API 16, and this check keeps them from
            // running below 16.
            if (Build.VERSION.SDK_INT > 15 && Build.VERSION.SDK_INT < 21) {
                switcher.setThumbResource(R.drawable.switch_thumb);
                switcher.setTrackResource(R.drawable.switch_track);
            }
            // Stops scanning this group after its first Switch; a parent group's loop still
            // continues with its remaining children.
            break;
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (view instanceof ViewGroup) {
            styleSwitches((ViewGroup) view);
        }
    }
}
