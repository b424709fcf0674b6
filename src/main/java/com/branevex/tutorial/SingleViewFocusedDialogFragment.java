/*
 * Shows a single tutorial step as a full-screen CircleOverlayView in a dialog with a transparent
 * background, and closes it when the user taps outside the focused circle. setStep must be called
 * before the dialog is created, because onCreateDialog builds the overlay from the step. The
 * fragment is both the overlay's touch listener and its dismiss callback, so a failed bitmap
 * allocation also closes the dialog.
 */
package com.branevex.tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.branevex.whizlib.R;

public class SingleViewFocusedDialogFragment extends DialogFragment
  implements View.OnTouchListener, DismissCallback
{
  private Drawable backgroundDrawable;
  private CircleOverlayProperties step;
  private CircleOverlayView overlay;

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Color 0 is fully transparent, so only the overlay's own color darkens the screen.
    this.backgroundDrawable = new ColorDrawable(0);
    setCancelable(true);
  }

  public final SingleViewFocusedDialogFragment setStep(CircleOverlayProperties step)
  {
    this.step = step;
    return this;
  }

  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    // Builds a fresh overlay each time the dialog is created, reading the step stored by setStep.
    this.overlay = new CircleOverlayView(getActivity(), this.step, this);
    this.overlay.setOnTouchListener(this);
    Dialog dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Light_NoActionBar);
    dialog.setContentView(this.overlay);
    dialog.getWindow().setBackgroundDrawable(this.backgroundDrawable);
    return dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface)
  {
    super.onDismiss(dialogInterface);
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    switch (event.getAction())
    {
    // The test uses the step's centre and half its diameter even when a focusRect is set. A tap
    // inside the circle is only logged but is still consumed, so touches never reach the views
    // under the hole.
    case 0:
      // a tap outside the focused circle closes the dialog
      if (CircleUtils.isInsideCircle(event.getX(), event.getY(), this.step.centerX, this.step.centerY, this.step.diameter / 2.0F))
        Log.e("CircleUtils", "You clicked me Damn!");
      else
        dismiss();
      return true;
    default:
      return false;
    }
  }
}
