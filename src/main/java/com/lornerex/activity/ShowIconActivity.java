/*
 * Starts the overlay service again so the touch icon shows, then closes without any layout.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lornerex.service.LorneRexService;

/**
 * The notification's way back: starts LorneRexService again, which puts the touch icon back on
 * screen, and finishes.
 */
public class ShowIconActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a running service this only delivers another start request rather than creating a
        // second instance.
        startService(new Intent(this, LorneRexService.class));
        finish();
    }
}
