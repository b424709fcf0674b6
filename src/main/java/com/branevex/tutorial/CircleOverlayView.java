/*
 * Builds a full-screen tutorial overlay on a screen-sized off-screen bitmap. It fills the bitmap
 * with the step's overlay color, cuts a clear rectangle or circle around the focused area, and
 * writes the step text and a NEXT or FINISH label; a SKIP label is added unless this is the last
 * step. initialize computes the text and label positions once from the step's position, centre and
 * diameter. onDraw paints the bitmap only on its first pass and afterwards just copies it to the
 * screen. Owners hit-test SKIP with getSkipCenter and getSkipBounds and must call setLastStep
 * before the first draw, because that choice is baked into the bitmap.
 */
package com.branevex.tutorial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.branevex.Utils;
import com.branevex.whizlib.R;

public class CircleOverlayView extends View
{
  private Activity activity;
  private Paint clearPaint;
  /**
   * Screen size from Utils: index 0 is used as the width and index 1 as the height.
   */
  private int[] concat;
  private float density;
  /**
   * True once the bitmap has been painted, or after an allocation failure, so onDraw never paints
   * the bitmap a second time.
   */
  private boolean drawn = false;
  private DismissCallback dismissCallback;
  private Bitmap overlayBitmap;
  private Canvas overlayCanvas;
  private boolean lastStep = false;

  private String buttonLabel;
  private Paint labelPaint;
  private float labelX;
  private float labelY;
  private Paint skipPaint;
  private CircleOverlayProperties step;
  private Paint textPaint;
  /**
   * Baseline of the first text line; onDraw advances textY line by line, so these values hold only
   * until the first draw.
   */
  private float textX;
  private float textY;

  public CircleOverlayView(Activity activity, CircleOverlayProperties step, DismissCallback dismissCallback)
  {
    super(activity);
    this.activity = activity;
    this.step = step;
    this.dismissCallback = dismissCallback;
    initialize();
  }

  /**
   * Only the Activity constructor supplies the step and dismiss callback that initialize and
   * onDraw read.
   */
  public CircleOverlayView(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);
    initialize();
  }

  public CircleOverlayView(Context context, AttributeSet attributeSet, int defStyle)
  {
    super(context, attributeSet, defStyle);
    initialize();
  }

  private void initialize()
  {
    float lowerDivisor = 2.0F;
    this.concat = Utils.getScreenWidthAndHeight(this.activity);
    this.clearPaint = new Paint();
    this.skipPaint = new Paint(1);
    this.textPaint = new Paint(1);
    this.density = getResources().getDisplayMetrics().density;
    this.labelPaint = new Paint(1);
    // CLEAR mode makes every pixel it paints fully transparent, which is how the focus hole is
    // punched through the overlay.
    this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    this.clearPaint.setAntiAlias(true);
    try
    {
      // Allocating a screen-sized ARGB bitmap can run out of memory, which the catch below
      // handles.
      this.overlayBitmap = Bitmap.createScaledBitmap(Bitmap.createBitmap(this.concat[0], this.concat[1], Bitmap.Config.ARGB_8888), this.concat[0], this.concat[1], false);
      this.overlayCanvas = new Canvas(this.overlayBitmap);
      TutorialPosition position = this.step.position;
      // place the tutorial text and the button label for the step's position
      switch (OverlayPositionMap.caseIndex[position.ordinal()])
      {
      case 1:
        // Places the text below and to the right of the circle. Example: centre (100, 200) and
        // diameter 40 give text at (140, 260), which is the radius of 20 times 2 to the right and
        // times 3 below; the label sits 50 dp lower.
        this.textX = this.step.centerX + this.step.diameter / 2.0F * 2.0F;
        this.textY = this.step.diameter / 2.0F * 3.0F + this.step.centerY;
        this.labelX = this.textX;
        this.labelY = this.textY + this.density * 50.0F;
        Log.e("Positions", this.textY + "-" + this.labelY);
        return;
      case 2:
        // Places the text above and to the left, six radii left and three radii up, with the label
        // 40 dp above the text.
        this.textX = this.step.centerX - this.step.diameter / 2.0F * 6.0F;
        this.textY = this.step.centerY - this.step.diameter / 2.0F * 3.0F;
        this.labelX = this.textX;
        this.labelY = this.textY - this.density * 40.0F;
        Log.e("Positions", this.textY + "-" + this.labelY);
        return;
      case 3:
        // The label goes below the measured height of the text plus a gap of 70 dp if the text
        // contains a line break, or 40 dp if not. Example at density 2 with diameter 40: textY =
        // 20 + 140 = 160, and labelY = 160 + bounds height + 140 or 80.
        int lineGap = 70;
        if (!this.step.text.contains("\n"))
          lineGap = 40;
        this.textX = this.density * 30.0F;
        this.textY = this.step.diameter / 2.0F + 70.0F * this.density;
        this.labelX = this.textX;
        float top = this.textY;
        Rect textBounds = new Rect();
        // Uses the same 20 dp size as onDraw, so the measured height matches the drawn text.
        this.textPaint.setTextSize(20.0F * this.density);
        this.textPaint.getTextBounds(this.step.text, 0, this.step.text.length(), textBounds);
        this.labelY = top + textBounds.height() + lineGap * this.density;
        Log.e("Positions", this.textY + "-" + this.labelY);
        return;
      case 4:
        this.textX = this.step.centerX - this.step.diameter / 2.0F * 2.0F;
        this.textY = this.step.centerY - 2.0F * (this.step.diameter / 2.0F);
        this.labelX = this.textX;
        this.labelY = this.textY - this.density * 40.0F;
        Log.e("Positions", this.textY + "-" + this.labelY);
        return;
      case 5:
        float upperDivisor;
        // These positions depend only on the screen size. Example: a 1080 by 1920 screen at
        // density 3 gives textX 216 (integer division by 5), textY 1920 / 6 = 320 and labelY 320 +
        // 210 = 530; below density 2 the divisor is 4.
        if (this.density >= 2.0F)
          upperDivisor = 6.0F;
        else
          upperDivisor = 4.0F;
        this.textX = this.concat[0] / 5;
        this.textY = this.concat[1] / upperDivisor;
        this.labelX = this.textX;
        this.labelY = this.textY + this.density * 70.0F;
        Log.e("Positions", this.textY + "-" + this.labelY);
        return;
      case 6:
        // lowerDivisor starts at 2 (half the screen height); dense screens use 1.5, putting the
        // text two thirds down, e.g. 1920 / 1.5 = 1280.
        if (this.density >= 2.0F)
          lowerDivisor = 1.5F;
        this.textX = this.density * 30.0F;
        this.textY = this.concat[1] / lowerDivisor;
        this.labelX = this.textX;
        this.labelY = this.textY + this.density * 70.0F;
        Log.e("Positions", this.textY + "-" + this.labelY);
        return;
      case 7:
        this.textX = this.density * 30.0F;
        this.textY = this.concat[1] / 4;
        this.labelX = this.textX;
        this.labelY = this.textY + this.density * 40.0F;
        Log.e("Positions", this.textY + "-" + this.labelY);
        break;
      default:
        // Without a mapped case, the text goes one radius right of and below the centre, and the
        // label is offset by 20 and 60 raw pixels rather than dp.
        this.textX = this.step.centerX + this.step.diameter / 2.0F;
        this.textY = this.step.diameter / 2.0F + this.step.centerY;
        this.labelX = this.textX + 20.0F;
        this.labelY = this.textY + 60.0F;
        Log.e("Positions", this.textY + "-" + this.labelY);
        return;
      }
      return;
    }
    catch (OutOfMemoryError error)
    {
      error.printStackTrace();
      // With no usable bitmap, marking the view drawn and setting setWillNotDraw keep onDraw from
      // touching the bitmap, and the callback closes the tutorial.
      this.drawn = true;
      setWillNotDraw(true);
      this.dismissCallback.dismiss();
      return;
    }
  }

  /**
   * x centres SKIP horizontally as half the screen width minus half its measured width, e.g. 1080
   * and 100 give 490; y is the baseline 50 dp above the bottom. skipPaint gets its 18 dp size only
   * in onDraw, so results computed before the first draw use the default text size.
   */
  private float[] getSkipPosition()
  {
    float[] position = new float[2];
    position[0] = (this.concat[0] / 2 - this.skipPaint.measureText("SKIP") / 2.0F);
    position[1] = (this.concat[1] - 50.0F * this.density);
    return position;
  }

  public final Bitmap getBitmap()
  {
    return this.overlayBitmap;
  }

  public final CircleOverlayView setLastStep(boolean lastStep)
  {
    this.lastStep = lastStep;
    return this;
  }

  public final Rect getSkipBounds()
  {
    Rect bounds = new Rect();
    this.skipPaint.getTextBounds("SKIP", 0, "SKIP".length(), bounds);
    return bounds;
  }

  /**
   * Offsets the SKIP origin by half the text bounds, with integer halving: origin (490, 1770) and
   * bounds 100 by 30 give (540, 1785).
   */
  public final float[] getSkipCenter()
  {
    Rect bounds = getSkipBounds();
    float[] center = new float[2];
    center[0] = (getSkipPosition()[0] + bounds.width() / 2);
    center[1] = (getSkipPosition()[1] + bounds.height() / 2);
    return center;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    if (!this.drawn)
    {
      // Clears the bitmap to transparent before the overlay color is laid down.
      this.overlayBitmap.eraseColor(0);
      this.overlayCanvas.drawColor(this.step.overlayColor);
      // cut the focused area out of the overlay
      if (this.step.focusRect != null)
        this.overlayCanvas.drawRect(this.step.focusRect, this.clearPaint);
      else
        this.overlayCanvas.drawCircle(this.step.centerX, this.step.centerY, this.step.diameter / 2.0F, this.clearPaint);
      Canvas textCanvas = this.overlayCanvas;
      this.textPaint.setColor(-1);
      this.textPaint.setStyle(Paint.Style.FILL);
      this.textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 0));
      this.textPaint.setTextSize(20.0F * this.density);
      String[] lines = this.step.text.split("\n");
      for (String line : lines)
      {
        textCanvas.drawText(line, this.textX, this.textY, this.textPaint);
        // Moves the baseline down by one line height (descent minus ascent) for each line split on
        // newlines; because this moves the field itself, the drawn flag must keep the pass from
        // running twice.
        this.textY = (this.textY + (this.textPaint.descent() - this.textPaint.ascent()));
      }
      // Only pages that are not the last show SKIP, and their label reads NEXT; the last page
      // shows FINISH.
      if (!this.lastStep)
      {
        this.buttonLabel = "NEXT";
        Canvas skipCanvas = this.overlayCanvas;
        this.skipPaint.setTextSize(18.0F * this.density);
        this.skipPaint.setColor(-1);
        this.skipPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 1));
        skipCanvas.drawText("SKIP", getSkipPosition()[0], getSkipPosition()[1], this.skipPaint);
      }
      else
      {
        this.buttonLabel = "FINISH";
      }
      String label = this.buttonLabel;
      Canvas labelCanvas = this.overlayCanvas;
      this.labelPaint.setTextSize(20.0F * this.density);
      this.labelPaint.setColor(getResources().getColor(R.color.budget));
      this.labelPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 1));
      labelCanvas.drawText(label, this.labelX, this.labelY, this.labelPaint);
      // Later passes, such as after invalidate or a layout change, only copy the cached bitmap.
      this.drawn = true;
    }
    canvas.drawBitmap(this.overlayBitmap, 0.0F, 0.0F, null);
    super.onDraw(canvas);
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    // Frees the bitmap's pixel memory once the view leaves the window.
    if (this.overlayBitmap != null)
      this.overlayBitmap.recycle();
  }
}
