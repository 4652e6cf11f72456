/*
 * The brand comparison ignores case, so "vivo", "Vivo" and "VIVO" all match, and every other brand
 * gives false.
 */
package com.lornerex.utils;

import android.os.Build;

/**
 * Device checks for the setup screens.
 */
public class CompatHelper {

    /**
     * Vivo devices have no autostart screen to open, so the setup screen sends them to a guide page.
     */
    public static boolean isVivo() {
        return Build.BRAND.equalsIgnoreCase("vivo");
    }
}
