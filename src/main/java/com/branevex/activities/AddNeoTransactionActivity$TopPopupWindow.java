/*
 * A popup window sized to its content that can be dismissed by an outside touch. showUnderView
 * wraps the given view and places it relative to an anchor.
 */
package com.branevex.activities;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.branevex.Utils;

class AddNeoTransactionActivity$TopPopupWindow extends PopupWindow {
    final AddNeoTransactionActivity activity;

    public AddNeoTransactionActivity$TopPopupWindow(AddNeoTransactionActivity activity, Context context) {
        super(context);
        this.activity = activity;
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
        this.setWidth(-2);
        this.setHeight(-2);
        this.setTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
    }

    public void showUnderView(View anchor, View contentView) {
        this.setBackgroundDrawable(this.activity.getResources().getDrawable(android.R.drawable.dialog_holo_light_frame));
        FrameLayout container = new FrameLayout(anchor.getContext());
        container.addView(contentView);
        this.setContentView(container);
        // The y offset is minus the anchor's height plus Utils.convertDpToPixelInt of 100. With an
        // anchor 120 px tall and 300 px returned, the offset is -420.
        this.showAsDropDown(anchor, 0, -(anchor.getHeight() + Utils.convertDpToPixelInt(this.activity, 100.0F)));
    }
}
