/*
 * Popup window that wraps the given content in a frame and shows it on a dialog frame background,
 * positioned relative to an anchor view.
 */
package com.branevex.activities;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.branevex.Utils;

class EditNeoTransactionActivity$TopPopupWindow extends PopupWindow
{
  final EditNeoTransactionActivity activity;

  public EditNeoTransactionActivity$TopPopupWindow(EditNeoTransactionActivity activity, Context context)
  {
    super(context);
    this.activity = activity;
    // -2 is WRAP_CONTENT, used here for both width and height.
    setWidth(-2);
    setHeight(-2);
    setTouchable(true);
    setFocusable(true);
    setOutsideTouchable(true);
  }

  public void showUnderView(View anchorView, View contentView)
  {
    setBackgroundDrawable(this.activity.getResources().getDrawable(android.R.drawable.dialog_holo_light_frame));
    FrameLayout frameLayout = new FrameLayout(anchorView.getContext());
    frameLayout.addView(contentView);
    setContentView(frameLayout);
    // The negative offset lifts the popup by the anchor's height plus 100dp. For an anchor 120px
    // tall, where 100dp converts to 200px, yoff is -320.
    showAsDropDown(anchorView, 0, -(anchorView.getHeight() + Utils.convertDpToPixelInt(this.activity, 100.0F)));
  }
}
