/*
 * Forwards a single request to MainService and finishes at once, so no screen stays open after the
 * tap.
 */
package com.att.assistivetouch2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.att.assistivetouch2.service.MainService;

/**
 * The notification's Show action: brings the bar back and finishes.
 */
public class ShowIconActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The show request travels as the action of an explicit intent addressed to MainService.
        startService(new Intent(this, MainService.class).setAction("com.navbar.action.show"));
        finish();
    }
}
