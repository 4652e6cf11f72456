/*
 * Starts NavMainActivity and finishes at once, so this screen does not stay in the back stack.
 */
package com.att.assistivetouch2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the main screen.
 */
public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, NavMainActivity.class));
        finish();
    }
}
