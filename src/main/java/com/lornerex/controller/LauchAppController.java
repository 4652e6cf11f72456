/*
 * Looks up an app's launch intent by package name and starts it from the service context.
 */
package com.lornerex.controller;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a favorite app. An app that has been uninstalled has no launch intent, and then nothing
 * happens.
 */
public class LauchAppController {
    private final Context context;

    public LauchAppController(Context context) {
        this.context = context;
    }

    public void launchApp(String packageName) {
        // The intent is also null for an installed package that has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        // This flag is needed because the service context has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
