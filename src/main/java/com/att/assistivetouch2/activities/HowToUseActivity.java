/*
 * A static screen that only inflates its layout. It reads no extras, returns no result and changes
 * no settings.
 */
package com.att.assistivetouch2.activities;

import android.os.Bundle;

import com.att.assistivetouch2.R;

/**
 * Explains how the floating bar is used. NavMainActivity opens it on the first run and from the
 * how-to row.
 */
public class HowToUseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);
    }
}
