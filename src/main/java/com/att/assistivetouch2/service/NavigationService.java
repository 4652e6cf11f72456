/*
 * Runs the global navigation actions as an accessibility service, and gives other code access to
 * the connected service through a static field.
 */
package com.att.assistivetouch2.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service through which the bar and the touch panel run back, home, recents and
 * the other global actions. instance is set while the system has it connected.
 */
public class NavigationService extends AccessibilityService {
    /**
     * Set only between onServiceConnected and onUnbind and null at any other time, so callers must
     * check it before they call through it.
     */
    public static NavigationService instance;

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Cleared before the superclass call, so nothing can reach a service that the system is
        // unbinding.
        instance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
