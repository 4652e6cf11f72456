/*
 * Sends the home intent, which the system resolves to the current launcher, to leave whatever app
 * is on top.
 */
package com.lornerex.controller;

import android.content.Context;
import android.content.Intent;

/**
 * Goes to the home screen, as the home key does.
 */
public class HomePressController {
    private final Context context;

    public HomePressController(Context context) {
        this.context = context;
    }

    public void handleHomePress() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The new-task flag is needed because the context passed in by Controller is the service,
        // not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
