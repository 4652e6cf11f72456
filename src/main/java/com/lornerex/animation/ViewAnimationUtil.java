/*
 * Builds scale animations for swapping popup panels: one makes a view grow in, the other shrinks a
 * view and then hides it. Both use createScale, which puts the pivot on a cell of a 3 x 3 grid and
 * derives the duration from the anim speed value.
 */
package com.lornerex.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Panel changes in the popup: the incoming panel grows out of, and the outgoing one shrinks into,
 * the cell at index of the 3 x 3 grid that was tapped. Durations are 400 - anim * 100 ms, like the
 * service's other popup animations.
 */
public class ViewAnimationUtil {

    private static final int COLUMNS = 3;
    private static final int ROWS = 3;

    public static void setViewScaleIn(View view, int anim, int index) {
        Animation animation = createScale(0f, 1f, anim, index);
        // The view is made visible before the animation starts, because a GONE view would not draw
        // it.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * The view is set GONE once its animation ends.
     */
    public static void setViewScaleOut(final View view, int anim, int index) {
        Animation animation = createScale(1f, 0f, anim, index);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding only at the end keeps the view drawn while it shrinks.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Pivot at the centre of the cell at index, as a fraction of the view's size.
     */
    private static Animation createScale(float from, float to, int anim, int index) {
        // For example, index 5 is column 2, row 1, so pivotX = 2.5 / 3 ≈ 0.83 and pivotY = 1.5 / 3
        // = 0.5. An index above 8 puts the pivot below the view.
        float pivotX = (index % COLUMNS + 0.5f) / COLUMNS;
        float pivotY = (index / COLUMNS + 0.5f) / ROWS;
        ScaleAnimation animation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        // anim 0 gives 400 ms and anim 3 gives 100 ms.
        animation.setDuration(400 - anim * 100);
        return animation;
    }
}
