/*
 * Kills other apps' background processes and records a static deadline until which memory counts
 * as optimized; isOptimized compares the clock against it. cleanRam can also report the change in
 * available memory between before and after the kills.
 */
package com.lornerex.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;

import com.base.app.util.ToastUtil;

/**
 * Frees memory by killing the background processes of the other installed apps. After a clean
 * memory counts as optimized for two minutes, and the popup skips its rocket animation meanwhile.
 */
public class ClearRamController {
    /**
     * Two minutes in milliseconds: 120000.
     */
    private static final long OPTIMIZED_MILLIS = 2 * 60 * 1000;
    /**
     * Static, so every instance shares one window, including the one the boost activity creates.
     * It is zero until the first clean, so isOptimized starts false.
     */
    private static long optimizedUntil;
    private final Context context;

    public ClearRamController(Context context) {
        this.context = context;
    }

    public static boolean isOptimized() {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so setting
        // the clock does not move the window.
        return SystemClock.elapsedRealtime() < optimizedUntil;
    }

    /**
     * The toast gives the memory freed, measured as the change in available memory.
     */
    public void cleanRam(boolean showToast) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long before = availableMemory(activityManager);
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            // Its own package is skipped, so its own processes are left alone.
            if (!info.packageName.equals(context.getPackageName())) {
                activityManager.killBackgroundProcesses(info.packageName);
            }
        }
        optimizedUntil = SystemClock.elapsedRealtime() + OPTIMIZED_MILLIS;
        if (showToast) {
            // Integer division rounds toward zero, so a gain under 1 MB, or a drop, gives 0 or
            // less and the already-optimized message. For example, 3,500,000 bytes gained gives 3
            // MB.
            long freedMb = (availableMemory(activityManager) - before) / (1024 * 1024);
            ToastUtil.show(context, freedMb > 0 ? "Freed " + freedMb + " MB of memory" : "Memory is already optimized");
        }
    }

    private static long availableMemory(ActivityManager activityManager) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }
}
