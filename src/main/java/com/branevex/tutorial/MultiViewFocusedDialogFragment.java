/*
 * Hosts the tutorial pages in a full-screen dialog with a transparent background, one
 * MultiTutorialFragment per step. setSteps must run before the view is created, because it builds
 * the page fragments and the step count. onCreateView inflates the layout, turns swiping off so
 * pages move only by taps, and gives the pager a TutorialPagerAdapter built from this dialog and
 * the child fragment manager. When the dialog is dismissed, the optional listener is told.
 */
package com.branevex.tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

public class MultiViewFocusedDialogFragment extends DialogFragment
{
  private AppCompatActivity activity;
  private Drawable backgroundDrawable;
  /**
   * Filled only by setSteps; calling setSteps again appends pages instead of replacing them.
   */
  List<MultiTutorialFragment> fragments = new ArrayList<>();
  AntiSwipableViewPager pager;
  private TutorialPagerAdapter pagerAdapter;
  private View rootView;
  private List<CircleOverlayProperties> steps;
  /**
   * Stays 5 until setSteps replaces it with the number of steps; an empty list sets it to 0.
   */
  int tutorialCount = 5;
  private TutorialDismissListener dismissListener;

  public static MultiViewFocusedDialogFragment newInstance()
  {
    return new MultiViewFocusedDialogFragment();
  }

  public final MultiViewFocusedDialogFragment setActivity(AppCompatActivity activity)
  {
    this.activity = activity;
    return this;
  }

  public final MultiViewFocusedDialogFragment setSteps(List<CircleOverlayProperties> steps)
  {
    boolean lastStep = false;
    this.steps = steps;
    this.tutorialCount = steps.size();
    new Gson();
    for (int i = 0; i < steps.size(); i++)
    {
      // Only the final index sets the flag. Example: three steps give false, false, true, so only
      // the last page shows FINISH and no SKIP.
      if (i == steps.size() - 1)
        lastStep = true;
      // setDialog(this) lets every page close this dialog from its touch handler or dismiss
      // callback.
      this.fragments.add(MultiTutorialFragment.newInstance().setStep(steps.get(i)).setLastStep(lastStep).setDialog(this));
    }
    return this;
  }

  public final void setDismissListener(TutorialDismissListener dismissListener)
  {
    this.dismissListener = dismissListener;
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Color 0 is fully transparent, so the app stays visible through the overlay's hole.
    this.backgroundDrawable = new ColorDrawable(0);
    setCancelable(true);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Dialog dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Light_NoActionBar);
    dialog.getWindow().setBackgroundDrawable(this.backgroundDrawable);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = View.inflate(getActivity(), R.layout.dialog_multi_tutorial, null);
    this.pager = ((AntiSwipableViewPager)this.rootView.findViewById(R.id.pager_dialog_multi_tutorial));
    // Passing false turns swiping off.
    this.pager.disableSwiping(false);
    this.pagerAdapter = new TutorialPagerAdapter(this, getChildFragmentManager());
    // Assigning the field instead of calling setAdapter delays the adapter until the pager is
    // attached to the window.
    this.pager.adapter = this.pagerAdapter;
    return this.rootView;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface)
  {
    super.onDismiss(dialogInterface);
    // The listener is optional and is told about every dismissal, whether it comes from SKIP,
    // FINISH or cancelling.
    if (this.dismissListener != null)
      this.dismissListener.onTutorialDismissed();
  }
}
