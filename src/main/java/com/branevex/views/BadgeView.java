package com.branevex.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * Text badge. With no target, it styles itself as a rounded badge with FrameLayout params. With a
 * target, it wraps the target in a new FrameLayout and stacks itself on top. The public
 * constructors always pass a null target.
 */
public class BadgeView extends TextView {
    /**
     * The default margin, in dip, to use around badged views.
     */
    private final static int DEFAULT_MARGIN_DIP = 5;

    /**
     * The default badge color, in ARGB.
     */
    private final static int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000"); // Color.RED with 80% opacity

    /**
     * The default corner radius, in dip.
     */
    private final static int CORNER_RADIUS_DIP = 8;

    /**
     * Constant for the badge position in the top-left corner of the
     * target view.
     */
    private final static int POSITION_TOP_LEFT = 1;

    /**
     * Constant for the badge position in the top-right corner of the target
     * view.
     */
    private final static int POSITION_TOP_RIGHT = 2;

    /**
     * Constant for the badge position in the bottom-left corner of the target
     * view.
     */
    private final static int POSITION_BOTTOM_LEFT = 3;

    /**
     * Constant for the badge position in the bottom-right corner of the target
     * view.
     */
    private final static int POSITION_BOTTOM_RIGHT = 4;

    /**
     * Constant for badge position centered on target view.
     */
    private final static int POSITION_CENTER = 5;

    /**
     * Cached animation information.
     */
    private static Animation fadeInAnimation, fadeOutAnimation;

    /**
     * The target that the badge is being applied to.
     */
    private View anchorView;

    /**
     * The tab index that the badge is being applied to, if any.
     */
    private int tabIndex;

    /**
     * The current position of the badge.
     */
    private int position;

    /**
     * The default margin on the badge.
     */
    private int margin;

    /**
     * The vertical margin on the badge.
     */
    private int verticalMargin;

    /**
     * The color of the badge.
     */
    private int badgeColor;

    /**
     * A ShapeDrawable used if a Drawable is not provided.
     */
    private ShapeDrawable background;

    /**
     * The context used to create the badge container.
     */
    private Context context;

    /**
     * A boolean to indicate if the view is currently visible.
     */
    private boolean visible;

    public BadgeView(Context context) {
        this(context, (AttributeSet) null, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null, 0);
    }

    private BadgeView(Context context, AttributeSet attrs, int defStyle, View target, int tabIndex) {
        super(context, attrs, defStyle);
        init(context, target, tabIndex);
    }

    private void init(Context context, View target, int tabIndex) {

        this.context = context;
        this.anchorView = target;
        this.tabIndex = tabIndex;

        // apply defaults
        position = POSITION_TOP_RIGHT;

        // get density equivalent to 5dip
        margin = dipToPixels(DEFAULT_MARGIN_DIP);
        // Vertical margin starts equal to the horizontal margin.
        verticalMargin = margin;

        // set color
        badgeColor = DEFAULT_BADGE_COLOR;

        // apply default typeface, padding and text color
        setTypeface(Typeface.DEFAULT_BOLD);
        // Horizontal padding only, so the badge height follows the text.
        int paddingPixels = dipToPixels(5);
        setPadding(paddingPixels, 0, paddingPixels, 0);
        setTextColor(Color.WHITE);

        // set default animations
        fadeInAnimation = new AlphaAnimation(0, 1);
        // The animations are static, so every new badge rebuilds and replaces the ones shared by
        // all badges.
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(200);

        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(200);

        visible = false;

        // Standalone badge: no view is moved or wrapped.
        if (this.anchorView == null) {

            // A background from XML or a style is kept; the rounded shape is used only when none
            // is set.
            if (getBackground() == null) {
                if (background == null) {
                    int radius = dipToPixels(CORNER_RADIUS_DIP);
                    // Eight values give an x and y radius for each of the four corners; the null
                    // inner rectangle makes the shape solid.
                    background = new ShapeDrawable(new RoundRectShape(new float[] { radius, radius, radius, radius, radius, radius,
                            radius, radius }, null, null));
                    background.getPaint().setColor(badgeColor);
                }
                setBackgroundDrawable(background);
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // position was set to POSITION_TOP_RIGHT just above, so only that case runs unless the
            // default changes.
            switch (position) {
                case POSITION_TOP_LEFT:
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    layoutParams.setMargins(margin, verticalMargin, 0, 0);
                    break;
                case POSITION_TOP_RIGHT:
                    layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                    layoutParams.setMargins(0, verticalMargin, margin, 0);
                    break;
                case POSITION_BOTTOM_LEFT:
                    layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    layoutParams.setMargins(margin, 0, 0, verticalMargin);
                    break;
                case POSITION_BOTTOM_RIGHT:
                    layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    layoutParams.setMargins(0, 0, margin, verticalMargin);
                    break;
                case POSITION_CENTER:
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.setMargins(0, 0, 0, 0);
                    break;
                default:
                    break;
            }
            setLayoutParams(layoutParams);

            // The standalone badge starts shown, and the visible flag is kept in step for isShown.
            setVisibility(View.VISIBLE);

            visible = true;
            return;
        }

        // wrap the target in a container that also holds the badge
        if (target != null) {
            // The layout params and parent are read before the target is detached, so the
            // container can take its place.
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            ViewParent container = target.getParent();

            // create a FrameLayout that will hold the target and this badge
            FrameLayout badgeContainer = new FrameLayout(this.context);

            // For a TabWidget, the badge goes inside the tab view at tabIndex instead of replacing
            // the whole widget; that tab view must be a ViewGroup.
            if (target instanceof TabWidget) {

                // set target to the relevant tab child container in the TabWidget
                target = ((TabWidget) target).getChildTabViewAt(tabIndex);
                this.anchorView = target;

                ((ViewGroup) target).addView(badgeContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                // defaults to hidden
                setVisibility(View.GONE);
                badgeContainer.addView(this);

            } else {

                // replace the target with the badge container
                ViewGroup group = (ViewGroup) container;
                // Reinserting at the same index keeps sibling order; the target's parent must be a
                // ViewGroup.
                int index = group.indexOfChild(target);
                // The target must be detached before it can be added to the container.
                group.removeView(target);
                group.addView(badgeContainer, index, lp);

                // add the target to the badge container
                badgeContainer.addView(target);

                // defaults to hidden
                setVisibility(View.GONE);
                badgeContainer.addView(this);

                group.invalidate();
            }
        }
    }


    /**
     * Provides the number of pixels equivalent to the specified DIP value.
     *
     * @param dip  The number of dip to convert into pixels.
     * @return     The number of pixels that will give the same DIP equivalence.
     */
    private int dipToPixels(int dip) {
        // Example: 5dip at density 2.0 gives 10px; fractions are truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    /**
     * Reports only the visible flag, not the real visibility of this view or its ancestors;
     * wrapped badges stay false.
     */
    @Override
    public boolean isShown() {
        return visible;
    }

}
