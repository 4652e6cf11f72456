/*
 * Runs once per launch without showing anything. It copies the stored premium flag into a static
 * field, then either starts the overlay service or asks for the overlay permission, and closes
 * straight away.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.base.app.util.PermissionUtil;
import com.lornerex.service.LorneRexService;

import c.b.a.e.PreferenceStore;

/**
 * Entry of the assistive-touch side: puts the touch icon on screen, or asks for the overlay
 * permission it needs, and finishes.
 */
public class MainActivity extends Activity {

    /**
     * Stored key of the premium purchase.
     */
    public static final String VIP_KEY = "is_premium";

    /**
     * True when premium is bought, so no ads are loaded.
     */
    public static boolean loadSkipped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is read on every launch, so the static flag follows the stored value. It stays
        // false when the key was never written.
        loadSkipped = PreferenceStore.getInstance(this).getBoolean(VIP_KEY, false);
        // Without overlay permission the service could not draw its icon, so it is not started.
        // After the permission request, nothing in this method starts it.
        if (PermissionUtil.canDrawOverlays(this)) {
            startService(new Intent(this, LorneRexService.class));
        } else {
            PermissionUtil.requestRequiredPermission(this);
        }
        // This runs on both branches, so the activity never stays on screen.
        finish();
    }
}
