package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lornerex.constants.IntentExtras;
import com.lornerex.utils.CompatHelper;
import com.lornerex.service.LorneRexService;

public class HideIconActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the service with the foreground-start action and a start flag of false. This
        // activity shows nothing itself and always finishes in onCreate.
        Intent serviceIntent = new Intent(this, LorneRexService.class);
        serviceIntent.setAction("com.truiton.foregroundservice.action.startforeground");
        serviceIntent.putExtra(IntentExtras.EXTRA_START_FLAG, false);

        if(!CompatHelper.isServiceAllowed(this)){
            finish();
        }
        startService(serviceIntent);
        finish();
    }

}
