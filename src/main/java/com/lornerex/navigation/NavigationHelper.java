/*
 * Finishing is the whole behaviour; nothing is saved, and the system shows whatever lies below in
 * the back stack.
 */
package com.lornerex.navigation;

import android.app.Activity;

/**
 * What a back press does on the setup screens.
 */
public class NavigationHelper {

    /**
     * Back leaves the screen: the activity is closed.
     */
    public static void onBack(Activity activity) {
        activity.finish();
    }
}
