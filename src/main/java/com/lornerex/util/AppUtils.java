package com.lornerex.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.att.assistivetouch2.R;
import com.lornerex.service.LorneRexService;

/**
 * Sends the user to the system page that lets this app modify system settings, and creates a
 * notification channel with the id LorneRexService.CHANNEL_ID, titled with the app name, at low
 * importance. Neither method returns a result; when no activity can handle the settings intent,
 * the failure is only logged.
 */
public class AppUtils {

    /**
     * Opens the system screen where this app is allowed to modify system settings.
     */
    public static void openAndroidPermissionsMenu(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: URI narrows the page to this app instead of the list of all apps.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is required because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the channel of the touch icon's notification. Creating it again is harmless.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChanelID(Context context) {
        // @TargetApi only quiets lint, so this runtime check keeps the NotificationChannel classes
        // from being touched below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(LorneRexService.CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }
}
