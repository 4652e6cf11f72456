/*
 * One entry point that picks among three outcomes, by OS version and by whether the accessibility
 * service's static instance is set.
 */
package com.lornerex.controller;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import com.att.assistivetouch2.service.NavigationService;
import com.base.app.util.PermissionUtil;
import com.base.app.util.ToastUtil;

/**
 * Locks the screen through the accessibility service, whose lock action exists from Android 9.
 * While the service is not connected, its settings screen opens instead.
 */
public class LockScreenController {
    private final Context context;

    public LockScreenController(Context context) {
        this.context = context;
    }

    public void handleClickLockScreen() {
        if (!PermissionUtil.isPieOrLater()) {
            // Before Android 9, only a toast appears.
            ToastUtil.show(context, "Not support");
        } else if (NavigationService.instance == null) {
            // A null instance counts as not connected, so the settings screen opens and a long
            // toast tells the user what to turn on.
            Controller.openSettings(context, Settings.ACTION_ACCESSIBILITY_SETTINGS);
            ToastUtil.show(context, "Turn on accessibility for Assistive Touch to use this function", Toast.LENGTH_LONG);
        } else {
            NavigationService.instance.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
        }
    }
}
