/*
 * Recolors the rating bar's star drawable whenever the rating changes. The progress drawable is
 * treated as a LayerDrawable with at least three layers. Layers 0 and 1 always get the same
 * neutral tint, and layer 2 gets one of five tints chosen by the rating. The rating is read from
 * the bar passed in, but the drawable is taken from activity.ratBar, so the colors change on
 * ratBar whichever bar fired the event.
 */
package com.library.hdfclibrary.activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.widget.RatingBar;

class RatingColorListener implements RatingBar.OnRatingBarChangeListener {
    final LibraryMainActivity activity;

    RatingColorListener(LibraryMainActivity libraryMainActivity) {
        this.activity = libraryMainActivity;

    }

    /**
     * The rating is sorted into five buckets: below 2 (which includes 0, 1 and 1.5), exactly 2, 3,
     * 4 and 5. A half-step value such as 2.5 or 3.5 matches no branch, so the previous tints stay.
     * For example, moving from 3 to 3.5 keeps the tint chosen for 3.
     */
    public void onRatingChanged(RatingBar ratingBar, float rating,
                                boolean fromUser) {

        // change state
        if (ratingBar.getRating() < (float) 2) {

            // The cast throws ClassCastException if the progress drawable is not a LayerDrawable,
            // and getDrawable(2) fails if there are fewer than three layers.
            LayerDrawable stars = (LayerDrawable) activity.ratBar.getProgressDrawable();
            // SRC_ATOP paints the tint only over the layer's existing pixels, so the star outlines
            // keep their shape.
            stars.getDrawable(0).setColorFilter(
                    Color.parseColor("#666666"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(
                    Color.parseColor("#666666"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(2).setColorFilter(
                    Color.parseColor("#F44336"), PorterDuff.Mode.SRC_ATOP);
        }

        // change state
        if (ratingBar.getRating() == (float) 2) {

            LayerDrawable stars = (LayerDrawable) activity.ratBar.getProgressDrawable();
            stars.getDrawable(0).setColorFilter(
                    Color.parseColor("#666666"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(
                    Color.parseColor("#666666"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(2).setColorFilter(
                    Color.parseColor("#F57C00"), PorterDuff.Mode.SRC_ATOP);
        }

        // change state
        if (ratingBar.getRating() == (float) 3) {

            LayerDrawable stars = (LayerDrawable) activity.ratBar.getProgressDrawable();
            stars.getDrawable(0).setColorFilter(
                    Color.parseColor("#666666"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(
                    Color.parseColor("#666666"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(2).setColorFilter(
                    Color.parseColor("#FFC107"), PorterDuff.Mode.SRC_ATOP);
        }

        // change state
        if (ratingBar.getRating() == (float) 4) {

            LayerDrawable stars = (LayerDrawable) activity.ratBar.getProgressDrawable();
            stars.getDrawable(0).setColorFilter(
                    Color.parseColor("#666666"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(
                    Color.parseColor("#666666"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(2).setColorFilter(
                    Color.parseColor("#CDDC39"), PorterDuff.Mode.SRC_ATOP);
        }

        // change state
        if (ratingBar.getRating() == (float) 5) {

            LayerDrawable stars = (LayerDrawable) activity.ratBar.getProgressDrawable();
            stars.getDrawable(0).setColorFilter(
                    Color.parseColor("#666666"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(
                    Color.parseColor("#666666"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(2).setColorFilter(
                    Color.parseColor("#20880D"), PorterDuff.Mode.SRC_ATOP);
        }

    }
}
