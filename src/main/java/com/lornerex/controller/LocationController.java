/*
 * Opens the location settings screen and reports whether location is on, which Controller uses to
 * mark its toggle.
 */
package com.lornerex.controller;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

/**
 * Apps cannot switch location themselves, so the action opens its settings screen.
 */
public class LocationController {
    private final Context context;

    public LocationController(Context context) {
        this.context = context;
    }

    public void gotoLocationSetting() {
        Controller.openSettings(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    boolean isLocationOn() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The compat call works on all API levels and falls back to checking providers where
        // LocationManager.isLocationEnabled does not exist.
        return LocationManagerCompat.isLocationEnabled(manager);
    }
}
