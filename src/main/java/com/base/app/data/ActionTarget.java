/*
 * Starts an app by package name and optional activity name. An empty package name, or a package
 * with no launch intent, returns without doing anything. A missing activity class is caught and
 * logged.
 */
package com.base.app.data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ActionTarget {
    public final Context context;

    public ActionTarget(Context context) {
        this.context = context;
    }

    /**
     * Starts the given activity of the package, or its launcher activity when none is named. An
     * unset or missing app does nothing.
     */
    public void launch(String packageName, String activity) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent;
        if (TextUtils.isEmpty(activity)) {
            // This returns null when the package has no launcher activity or is not installed, so
            // the null check below is needed.
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                return;
            }
        } else {
            intent = new Intent(Intent.ACTION_MAIN).setClassName(packageName, activity);
        }
        // The context may be the application context from ActionStore, and starting an activity
        // from a non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
