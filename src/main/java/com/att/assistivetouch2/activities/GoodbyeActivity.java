/*
 * A static screen that only inflates its layout; it reads no extras and returns no result.
 */
package com.att.assistivetouch2.activities;

import android.os.Bundle;

import com.att.assistivetouch2.R;

/**
 * Shown once NavMainActivity has exited.
 */
public class GoodbyeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodbye);
    }
}
