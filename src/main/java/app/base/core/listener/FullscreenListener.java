/*
 * Passes a change of fullscreen state to an implementer as a single flag.
 */
package app.base.core.listener;

public interface FullscreenListener {
    void onFullscreenChanged(boolean isFullscreen);
}
