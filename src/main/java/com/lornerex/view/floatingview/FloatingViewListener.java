/*
 * Callback that FloatingViewManager invokes as the last step of removeAllViewToWindow.
 */
package com.lornerex.view.floatingview;

public interface FloatingViewListener {
    /**
     * Called once the manager has taken every view it added off the window.
     */
    void onFinishFloatingView();
}
