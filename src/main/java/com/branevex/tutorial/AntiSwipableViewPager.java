/*
 * ViewPager with a flag that, when off, makes it ignore all touch input, so pages change only
 * through code such as setCurrentItem.
 */
package com.branevex.tutorial;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AntiSwipableViewPager extends ViewPager
{
  // set as the pager's adapter once the view is attached
  PagerAdapter adapter;
  private boolean swipeEnabled = true;

  public AntiSwipableViewPager(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);
  }

  /**
   * The argument is stored directly as the swipe flag, so passing false turns swiping off.
   */
  public final void disableSwiping(boolean enabled)
  {
    this.swipeEnabled = enabled;
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    if (this.adapter != null)
      super.setAdapter(this.adapter);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // While swiping is off, touches are neither intercepted from child views nor handled here, so
    // a drag never moves the pager.
    if (this.swipeEnabled)
      return super.onInterceptTouchEvent(event);
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (this.swipeEnabled)
      return super.onTouchEvent(event);
    return false;
  }
}
