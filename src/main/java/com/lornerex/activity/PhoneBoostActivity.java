/*
 * Runs a RAM clean with its result toast when launched, then closes without drawing a window of
 * its own.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lornerex.controller.ClearRamController;

/**
 * The notification's boost button: cleans RAM, with the result toast, and finishes.
 */
public class PhoneBoostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh controller is enough, because the optimized window it sets is held in a static
        // field shared with the popup.
        new ClearRamController(this).cleanRam(true);
        finish();
    }
}
