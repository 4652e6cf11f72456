/*
 * Runs one runtime permission request for the overlay service and then hands control back to it.
 * onCreate asks, the system answers in onRequestPermissionsResult, and every exit goes through the
 * overridden finish, which restarts the service. A granted storage permission also opens the
 * screenshot screen.
 */
package com.lornerex.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.att.assistivetouch2.activities.ScreenShotActivity;
import com.base.app.util.ToastUtil;
import com.lornerex.service.LorneRexService;

/**
 * Requests the single permission named in "permission_extra" with request code 15 for
 * LorneRexService, which hid the touch icon meanwhile. Every finish() starts the service again,
 * which brings the icon back.
 */
public class RequestPermissionActivity extends Activity {

    @Override
    public void finish() {
        // The service start comes after super.finish, so it runs on every exit path. That includes
        // the early exit in onCreate when no permission was named.
        super.finish();
        startService(new Intent(this, LorneRexService.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String permission = getIntent().getStringExtra("permission_extra");
        // A null or empty extra skips the request, and finishing at once still restarts the
        // service.
        if (permission != null && !permission.isEmpty()) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 15);
            // Returning here keeps the activity alive until the permission result arrives.
            return;
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted storage permission goes straight on to the screenshot.
        if (requestCode == 15) {
            // An empty result array, which the system delivers when the request is interrupted, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first permission is checked, which matches the one-element array sent
                // in onCreate.
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                    Intent intent = new Intent(this, ScreenShotActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                ToastUtil.show(this, "Permission request was denied", Toast.LENGTH_SHORT);
            }
        }
        // This is reached for any request code, so a stray result also closes the activity and
        // restarts the service.
        finish();
    }
}
