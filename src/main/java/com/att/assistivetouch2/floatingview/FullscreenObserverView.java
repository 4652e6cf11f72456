/*
 * Reports to a FullscreenListener whether the screen is in fullscreen mode, using a thin overlay
 * window that spans the full screen height. Callers add the view to the window manager with the
 * params from getWindowLayoutParams. Attaching registers layout and system UI visibility
 * callbacks, and detaching removes them. Both callbacks read the window's visible frame and apply
 * the same test. The last system UI flags, kept in systemUiVisibility, are shared between the two
 * callbacks.
 */
package com.att.assistivetouch2.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import app.base.core.listener.FullscreenListener;
import com.base.app.util.PermissionUtil;

public class FullscreenObserverView extends View implements ViewTreeObserver.OnGlobalLayoutListener, View.OnSystemUiVisibilityChangeListener {
    public final FullscreenListener listener;
    public final Rect visibleFrame;
    public final WindowManager.LayoutParams params;
    public int systemUiVisibility;

    public FullscreenObserverView(Context context, FullscreenListener listener) {
        super(context);
        this.listener = listener;
        this.params = new WindowManager.LayoutParams();
        // One pixel wide and full height, so the window spans the screen vertically and its
        // visible frame's top shows whether the status bar takes space.
        this.params.width = 1;
        this.params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Before Oreo the system overlay type is used; from Oreo on, apps must use the application
        // overlay type instead.
        if (!PermissionUtil.isOreoOrLater()) {
            this.params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        } else {
            this.params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // Without focus or touches, input passes through to the windows beneath this overlay.
        this.params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.params.format = PixelFormat.TRANSLUCENT;
        this.visibleFrame = new Rect();
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return this.params;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Below Jelly Bean only the older removeGlobalOnLayoutListener name exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        this.setOnSystemUiVisibilityChangeListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        if (this.listener != null) {
            this.getWindowVisibleDisplayFrame(this.visibleFrame);
            boolean fullscreen = false;
            // Not fullscreen only when no flags are set and the frame starts below the top, e.g.
            // flags 0 and top 63 gives false; any set flag, or top 0, gives true.
            if (this.systemUiVisibility == 0 && this.visibleFrame.top != 0) {
                fullscreen = false;
            } else {
                fullscreen = true;
            }

            this.listener.onFullscreenChanged(fullscreen);
        }

    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Stored first so later layout passes reuse the latest flags; it starts at 0.
        this.systemUiVisibility = visibility;
        if (this.listener != null) {
            this.getWindowVisibleDisplayFrame(this.visibleFrame);
            boolean fullscreen = false;
            if (this.systemUiVisibility == 0 && this.visibleFrame.top != 0) {
                fullscreen = false;
            } else {
                fullscreen = true;
            }

            this.listener.onFullscreenChanged(fullscreen);
        }

    }
}
