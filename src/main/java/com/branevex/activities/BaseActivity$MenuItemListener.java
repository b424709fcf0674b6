/*
 * Base listener for a menu item view. The constructor registers the listener on the view for both
 * click and long click, subclasses supply onClick, and a long press shows the hint text.
 */
package com.branevex.activities;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Toast;

abstract class BaseActivity$MenuItemListener implements OnClickListener, OnLongClickListener {
    private String hint;
    private View view;

    BaseActivity$MenuItemListener(View view, String hint) {
        this.view = view;
        this.hint = hint;
        this.view.setOnClickListener(this);
        this.view.setOnLongClickListener(this);
    }

    public abstract void onClick(View v);

    // Shows the hint as a toast next to the menu item
    public boolean onLongClick(View v) {
        int location[] = new int[2];
        Rect rect = new Rect();
        view.getLocationOnScreen(location);
        view.getWindowVisibleDisplayFrame(rect);
        Context context = view.getContext();
        int width = view.getWidth();
        int height = view.getHeight();
        int top = location[1];
        int halfHeight = height / 2;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        Toast toast = Toast.makeText(context, hint, Toast.LENGTH_SHORT);
        // When the item's vertical center lies above the visible frame's height, the x offset is
        // the gap from the item's center to the screen's right edge. For example, with screen
        // width 1080, x 900 and width 100, the offset is 1080 - 900 - 50 = 130. Otherwise the
        // second gravity is used with no x offset.
        if (top + halfHeight < rect.height()) {
            toast.setGravity(53, screenWidth - location[0] - width / 2, height);
        } else {
            toast.setGravity(81, 0, height);
        }
        toast.show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
