/*
 * Records every view it adds to the window so that all of them can be removed together, and
 * remembers the last floating view so that openPopup and closePopup can hide and show it. Removal
 * tolerates views that are already gone, clears the state and only then notifies the listener.
 */
package com.lornerex.view.floatingview;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.att.assistivetouch2.floatingview.FloatingView;
import com.att.assistivetouch2.floatingview.FullscreenObserverView;

import java.util.ArrayList;
import java.util.List;

import app.base.core.listener.FullscreenListener;

/**
 * Puts floating views on the window. Each comes with a FullscreenObserverView, whose fullscreen
 * changes are handed on to the view's refreshLayout.
 */
public class FloatingViewManager {
    public final WindowManager windowManager;
    public final FloatingViewListener listener;
    public final List<View> addedViews = new ArrayList<>();
    public FloatingView floatingView;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.listener = listener;
    }

    /**
     * Adding a view that is already on the window throws, and nothing more is added. A view that
     * the popup hid shows again when it is added back.
     */
    public void addViewToWindow(final FloatingView view, Options options) {
        // The shape from Options is applied before the view goes on the window.
        view.setShape(options.shape);
        view.setVisibility(View.VISIBLE);
        FullscreenObserverView observer = new FullscreenObserverView(view.getContext(), new FullscreenListener() {
            @Override
            public void onFullscreenChanged(boolean isFullscreen) {
                view.refreshLayout(isFullscreen);
            }
        });
        // Each view is recorded only after its addView returns, so addedViews holds only views
        // that reached the window.
        windowManager.addView(view, view.getWindowLayoutParams());
        addedViews.add(view);
        windowManager.addView(observer, observer.getWindowLayoutParams());
        addedViews.add(observer);
        // Only the most recent view is remembered: a second add leaves the first one on the window
        // but out of reach of openPopup and closePopup.
        floatingView = view;
    }

    public void removeAllViewToWindow() {
        for (View view : addedViews) {
            // A view that was already taken off some other way throws IllegalArgumentException; it
            // is logged and the loop goes on to the rest.
            try {
                windowManager.removeView(view);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        addedViews.clear();
        floatingView = null;
        // The listener runs after the list and floatingView are cleared, so it sees no tracked
        // views.
        listener.onFinishFloatingView();
    }

    /**
     * The icon steps aside while the popup is open.
     */
    public void openPopup() {
        if (floatingView != null) {
            floatingView.setVisibility(View.GONE);
        }
    }

    public void closePopup() {
        if (floatingView != null) {
            floatingView.setVisibility(View.VISIBLE);
        }
    }

    public static class Options {
        public float shape;
    }
}
