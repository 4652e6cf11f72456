/*
 * Static helpers that the screens and services call. They check the platform version, check and
 * request the overlay, settings-write and runtime permissions, and create the notification
 * channel. They also open URLs and measure the status bar and display. The request methods only
 * start an activity and return, so callers must check the permission again later, for example on
 * resume, to learn whether it was granted. Each activity start adds a new-task flag, so a service
 * can call these helpers too.
 */
package com.base.app.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.att.assistivetouch2.activities.RequestPermissionActivity;

/**
 * Permission and platform-version checks shared by the screens and services.
 */
public class PermissionUtil {
    public static WindowManager windowManager;

    public static void setWindowManager(WindowManager manager) {
        windowManager = manager;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Drawing over other apps, needed for every floating window.
     */
    public static boolean canDrawOverlays(Context context) {
        // Before Marshmallow this permission is granted at install, so the version check alone
        // returns true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Writing system settings, needed for the bar and the popup's panels.
     */
    public static boolean canWriteSettings(Context context) {
        // The same rule holds as for overlays: below Marshmallow the result is always true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /**
     * Opens the system screen that grants drawing over other apps.
     */
    public static void requestRequiredPermission(Context context) {
        // The "package:" URI opens this app's own entry instead of the full list. A device without
        // this settings screen only logs the exception.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for a runtime permission from a context that has no activity, through
     * RequestPermissionActivity.
     */
    public static void requestPermission(Context context, String permission) {
        // The activity reads the permission name from the "permission_extra" extra, so that key
        // must match on both sides.
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("permission_extra", permission);
        context.startActivity(intent);
    }

    /**
     * The annotation does not guard the call, so callers must check isOreoOrLater first, because
     * NotificationChannel exists only from Oreo on.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context) {
        // Notifications must be posted with this exact channel id, spelled as it is here. Creating
        // a channel that already exists is harmless, so this can run on every start.
        NotificationChannel channel = new NotificationChannel("nav_bar_chanel_1", "Navigation Bar", NotificationManager.IMPORTANCE_MIN);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    /**
     * Position of value in values, or -1.
     */
    public static int indexOf(int[] values, int value) {
        // Scans from the start, so with duplicate values the first position wins.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name; getIdentifier returns 0 when it is
        // absent, which gives a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * True when the app area takes the whole display height, so no status bar is shown.
     */
    public static boolean isFullscreen(WindowManager manager) {
        Display display = manager.getDefaultDisplay();
        Point real = new Point();
        Point size = new Point();
        display.getRealSize(real);
        display.getSize(size);
        // getRealSize includes the system bars and getSize leaves them out. For example, heights
        // of 2340 and 2340 count as fullscreen, while 2340 and 2210 do not.
        return real.y == size.y;
    }
}
