/*
 * Shows one page of a multi-step tutorial as a CircleOverlayView and turns taps on it into
 * navigation. The owning dialog configures the page through the chained setters before its view is
 * created. Each tap then uses the pager and dialog references to advance the page or close the
 * dialog. The fragment is also the overlay's dismiss callback, so it closes the dialog if the
 * overlay could not be built.
 */
package com.branevex.tutorial;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.branevex.whizlib.R;

public class MultiTutorialFragment extends Fragment
  implements View.OnTouchListener, DismissCallback
{
  private CircleOverlayProperties step;
  private boolean lastStep = false;
  private DialogFragment dialog;
  private CircleOverlayView overlay;
  private AntiSwipableViewPager pager;

  public static MultiTutorialFragment newInstance()
  {
    return new MultiTutorialFragment();
  }

  public final MultiTutorialFragment setDialog(DialogFragment dialog)
  {
    this.dialog = dialog;
    return this;
  }

  public final MultiTutorialFragment setPager(AntiSwipableViewPager pager)
  {
    this.pager = pager;
    return this;
  }

  public final MultiTutorialFragment setStep(CircleOverlayProperties step)
  {
    this.step = step;
    return this;
  }

  @Override
  public final void dismiss()
  {
    if ((this.dialog != null) && (this.dialog.isVisible()))
      this.dialog.dismiss();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Without a step there is nothing to draw, so the dialog is closed and no view is returned.
    if (this.step == null)
    {
      dismiss();
      return null;
    }
    // lastStep must already be set here, because the overlay bakes NEXT or FINISH into its bitmap
    // on the first draw.
    this.overlay = new CircleOverlayView(getActivity(), this.step, this).setLastStep(this.lastStep);
    this.overlay.setId(R.id.tutorial_view);
    this.overlay.setOnTouchListener(this);
    return this.overlay;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    switch (event.getAction())
    {
    // Acting on ACTION_DOWN makes a tap take effect as soon as the finger touches; returning true
    // consumes the rest of the gesture.
    case 0:
      // a tap on SKIP closes the tutorial, elsewhere it moves to the next step
      if (CircleUtils.isInsideCircle(event.getX(), event.getY(), this.overlay.getSkipCenter()[0], this.overlay.getSkipCenter()[1], this.overlay.getSkipBounds().width()))
      {
        this.dialog.dismiss();
        return true;
      }
      // On the last page the overlay bitmap is recycled before the dialog closes.
      if (this.lastStep)
      {
        if (this.overlay.getBitmap() != null)
          this.overlay.getBitmap().recycle();
        this.dialog.dismiss();
        return true;
      }
      // Swiping is disabled on the pager, so this advance by one page is how the tutorial moves
      // forward.
      this.pager.setCurrentItem(this.pager.getCurrentItem() + 1);
      return true;
    default:
      return false;
    }
  }

  public final MultiTutorialFragment setLastStep(boolean lastStep)
  {
    this.lastStep = lastStep;
    return this;
  }
}
