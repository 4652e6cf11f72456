/*
 * Builds an ActionTarget on the application context, for launching the apps bound to buttons.
 */
package com.base.app.data;

import android.content.Context;

/**
 * Hands out the target that launches the apps bound to the bar's buttons (action 1019).
 */
public class ActionStore {
    public final Context context;

    public ActionStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns a new store on every call; nothing is cached between calls.
     */
    public static ActionStore getInstance(Context context) {
        return new ActionStore(context);
    }

    public ActionTarget getTarget() {
        return new ActionTarget(context);
    }
}
