/*
 * Creates one regular-weight sans-serif Typeface in a static field on first use and returns that
 * same object on every later call, whatever context is passed.
 */
package com.lornerex.g;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Roboto Regular for the custom text views, which is the platform's sans-serif family.
 */
public class TypefaceProvider {
    private static Typeface typeface;

    /**
     * Created on the first call and shared afterwards, so every text view uses one instance.
     */
    public static Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return typeface;
    }
}
