/*
 * Requests the one runtime permission named in the "permission_extra" extra, under request code
 * 15. If that permission is granted and it is the storage permission, ScreenShotActivity opens in
 * a new task; a denial shows a toast. Because finish() is overridden to open ShowIconActivity,
 * each result handled here ends by launching it.
 */
package com.att.assistivetouch2.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.base.app.util.ToastUtil;

public class RequestPermissionActivity extends Activity {

    @Override
    public void finish() {
        super.finish();
        startActivity(new Intent(this, ShowIconActivity.class));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // request permission
        if (i != null) {
            String extraPermission = i.getStringExtra("permission_extra");
            String[] permissions;
            // When the extra is missing, no request is made and the activity does not finish here.
            if (extraPermission != null && extraPermission != "") {
                permissions = new String[]{extraPermission};
                ActivityCompat.requestPermissions(this, permissions, 15);
                return;
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 15) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first entry is checked, which is the single permission requested in
                // onCreate.
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                    Intent intent = new Intent(this, ScreenShotActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                ToastUtil.show(this,"Permission request was denied", Toast.LENGTH_SHORT);
            }
        }
        // Runs for any request code and whether or not the permission was granted, so
        // ShowIconActivity opens in every case.
        finish();
    }
}
