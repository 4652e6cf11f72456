package com.att.assistivetouch2.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the settings screens, so they get the AppCompat toolbar and widgets.
 */
public class BaseActivity extends AppCompatActivity {
}
