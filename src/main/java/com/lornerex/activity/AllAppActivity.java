/*
 * Lists the apps that have a launcher entry, sorted by their displayed name. A tap either opens
 * the app or sends it to LorneRexService, depending on the intent's "lauch_app" extra. The click
 * listener and AppAdapter use the same sorted list, so a grid position always points at the tapped
 * app. The screen finishes after any tap, whether or not anything was started.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.assistivetouch2.R;
import com.lornerex.datamodel.AppInfo;
import com.lornerex.service.LorneRexService;

import java.util.Collections;
import java.util.List;

/**
 * Grid of the launchable apps. Started with "lauch_app" true, a tap opens the app. Otherwise the
 * tapped app is sent back to LorneRexService as "add_app_key", with the favorite slot "pos" this
 * screen was started with.
 */
public class AllAppActivity extends Activity {

    private PackageManager packageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touch_activity_all_app);
        setTitle(R.string.touch_all_apps_title);
        packageManager = getPackageManager();

        // The extra key is spelled as it stands; a sender must use the same spelling, or the
        // default of false applies.
        final boolean launchApp = getIntent().getBooleanExtra("lauch_app", false);
        // Without a "pos" extra the app is sent for slot 0.
        final int pos = getIntent().getIntExtra("pos", 0);

        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        // DisplayNameComparator loads each label, so sorting costs one label lookup per
        // comparison, but the grid then reads alphabetically.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));

        GridView gvApps = findViewById(R.id.touch_all_app_gv);
        gvApps.setAdapter(new AppAdapter(this, apps));
        gvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same sorted list the adapter shows, so it matches the
                // tapped cell.
                ResolveInfo app = apps.get(position);
                String packageName = app.activityInfo.packageName;
                if (launchApp) {
                    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                    // An app with no launch intent is skipped quietly, and the screen still
                    // finishes.
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    // The label is loaded here so that the service receives the name and package
                    // together.
                    AppInfo appInfo = new AppInfo(app.loadLabel(packageManager).toString(), packageName);
                    Intent intent = new Intent(AllAppActivity.this, LorneRexService.class);
                    intent.putExtra("add_app_key", appInfo);
                    intent.putExtra("pos", pos);
                    startService(intent);
                }
                finish();
            }
        });
    }

    /**
     * One cell per app: its icon over its label.
     */
    private static class AppAdapter extends ArrayAdapter<ResolveInfo> {
        private final PackageManager packageManager;
        private final LayoutInflater inflater;

        AppAdapter(Context context, List<ResolveInfo> apps) {
            // The resource id is 0 because getView below inflates its own layout and never uses
            // the adapter's default one.
            super(context, 0, apps);
            this.packageManager = context.getPackageManager();
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled convertView is reused as is, and only a fresh cell is inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.touch_item_app, parent, false);
            }
            // The icon and label are loaded again on every bind, including for recycled views.
            ResolveInfo app = getItem(position);
            ((ImageView) view.findViewById(R.id.touch_item_app_icon)).setImageDrawable(app.loadIcon(packageManager));
            ((TextView) view.findViewById(R.id.touch_item_app_name)).setText(app.loadLabel(packageManager));
            return view;
        }
    }
}
