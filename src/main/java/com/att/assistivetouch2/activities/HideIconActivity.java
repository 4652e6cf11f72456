package com.att.assistivetouch2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lornerex.constants.IntentExtras;
import com.att.assistivetouch2.service.MainService;
import com.base.app.util.PermissionUtil;

public class HideIconActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the service with the foreground-start action and a start flag of false, unless
        // the overlay permission is missing. This activity shows nothing itself and always
        // finishes in onCreate.
        Intent serviceIntent = new Intent(this, MainService.class);
        serviceIntent.setAction("com.cc.foregroundservice.action.startforeground");
        serviceIntent.putExtra(IntentExtras.EXTRA_START_FLAG, false);

        if(!PermissionUtil.canDrawOverlays(this)){
            finish();
            return;
        }
        startService(serviceIntent);
        finish();
    }

}
