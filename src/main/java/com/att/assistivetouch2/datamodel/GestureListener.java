package com.att.assistivetouch2.datamodel;

import android.os.Handler;
import android.view.View;

import com.att.assistivetouch2.floatingview.FloatingView;

/**
 * Views given to this listener must be FloatingViews; both callbacks cast without checking.
 */
public abstract class GestureListener implements View.OnClickListener {

    public int clickCount;
    public final Handler handler = new Handler();

    public GestureListener() {

    }

    @Override
    public void onClick(final View v) {

        ++clickCount;

        // fires a single click only if no second click arrived within the delay
        final Runnable r = () -> {
            // A second click within 200 ms resets the count and removes this pending single click.
            if (clickCount != 0) {
                clickCount = 0;
                onViewClick((FloatingView) v);
            }
        };

        if (clickCount == 1) {
            handler.postDelayed(r,
                    200L);
        } else if (clickCount == 2) {
            clickCount = 0;
            handler.removeCallbacksAndMessages(null);
            onViewDoubleClick((FloatingView) v);
        }
    }

    public abstract void onViewClick(FloatingView view);

    public abstract void onViewDoubleClick(FloatingView view);
}
