/*
 * Shows a charging screen that follows live battery broadcasts. onCreate inflates the layout,
 * binds views through initViews and bindStateViews, and registers a BatteryReceiver for the
 * battery-changed, time-tick and timezone-changed actions; onDestroy unregisters it. Each
 * battery-changed intent first fills the level, progress, temperature and voltage views. It then
 * calls updateBatteryState to colour and animate three stage labels, and finally maps the health
 * and status codes to text. The close, menu and disable-notice taps all go through one onClick
 * switch, and choosing to disable writes a preference through PrefUtils and finishes.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.att.assistivetouch2.R;
import com.lornerex.prefs.PrefUtils;
import com.lornerex.utils.ActivityHelper;
import com.lornerex.utils.DeviceHelper;
import com.lornerex.utils.SystemHelper;

import io.supercharge.shimmerlayout.ShimmerLayout;

public class ChargeScreenDialog extends Activity implements View.OnClickListener {
    public static boolean isEnabled = true;
    /**
     * Static, so every instance of this activity shares it and it outlives a recreated activity;
     * BroadcastCall clears it on its first delivery.
     */
    public static boolean isFirstTick = true;
    public static boolean isShowing = false;
    /**
     * Null until initViews calls createReceiver; onCreate registers it only after that, so the
     * order of those two steps matters.
     */
    BatteryReceiver batteryReceiver;
    int counter = 0;
    private TextView healthText;
    private TextView levelText;
    private ProgressBar batteryProgress;
    private TextView menuText;
    private ViewGroup menuContainer;
    private SharedPreferences prefs;
    private TextView statusText;
    private TextView tempText;
    private ShimmerLayout batteryShimmer;
    private View shimmerView1;
    private View shimmerView2;
    private View shimmerView3;
    private TextView stateText1;
    private TextView stateText2;
    private TextView stateText3;
    private TextView voltageText;
    private static RelativeLayout rootLayout;

    /**
     * Charging and full light the stage labels, by the status codes the receiver maps to text below.
     * Any other status dims the three stage labels and stops every animation.
     */
    private void updateBatteryState(int level, int status) {
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            setStateAlpha(true);
            // The stage view and levelText start this same Animation object, so they blink
            // together.
            Animation blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
            // Charging is split into three stages by level: 50 lights stage 1, 90 falls to the
            // else branch and lights stage 2, and 95 or more lights stage 3. The lit label turns
            // green, earlier labels use the normal colour and later ones the second colour, and
            // only the lit stage's view blinks.
            if (level < 80) {
                stateText1.setTextColor(getResources().getColor(R.color.text_green));
                stateText2.setTextColor(getResources().getColor(R.color.text_second));
                stateText3.setTextColor(getResources().getColor(R.color.text_second));
                shimmerView1.startAnimation(blinkAnimation);
                shimmerView2.clearAnimation();
                shimmerView3.clearAnimation();
            } else if (level >= 95) {
                stateText1.setTextColor(getResources().getColor(R.color.text_normal));
                stateText2.setTextColor(getResources().getColor(R.color.text_normal));
                stateText3.setTextColor(getResources().getColor(R.color.text_green));
                shimmerView1.clearAnimation();
                shimmerView2.clearAnimation();
                shimmerView3.startAnimation(blinkAnimation);
            } else {
                stateText1.setTextColor(getResources().getColor(R.color.text_normal));
                stateText2.setTextColor(getResources().getColor(R.color.text_green));
                stateText3.setTextColor(getResources().getColor(R.color.text_second));
                shimmerView1.clearAnimation();
                shimmerView2.startAnimation(blinkAnimation);
                shimmerView3.clearAnimation();
            }
            // In every charging stage the level text blinks and the shimmer runs.
            levelText.startAnimation(blinkAnimation);
            batteryShimmer.startShimmerAnimation();
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            setStateAlpha(true);
            stateText1.setTextColor(getResources().getColor(R.color.text_green));
            stateText2.setTextColor(getResources().getColor(R.color.text_green));
            stateText3.setTextColor(getResources().getColor(R.color.text_green));
            shimmerView1.clearAnimation();
            shimmerView2.clearAnimation();
            shimmerView3.clearAnimation();
            levelText.clearAnimation();
            batteryShimmer.stopShimmerAnimation();
        } else {
            setStateAlpha(false);
            stateText1.setTextColor(getResources().getColor(R.color.text_second));
            stateText2.setTextColor(getResources().getColor(R.color.text_second));
            stateText3.setTextColor(getResources().getColor(R.color.text_second));
            shimmerView1.clearAnimation();
            shimmerView2.clearAnimation();
            shimmerView3.clearAnimation();
            levelText.clearAnimation();
            batteryShimmer.stopShimmerAnimation();
        }
    }

    /**
     * Lit stages get full opacity and any other state gets 0.7, which is how non-charging states
     * look dimmed.
     */
    private void setStateAlpha(boolean active) {
        stateText1.setAlpha(active ? 1.0f : 0.7f);
        stateText2.setAlpha(active ? 1.0f : 0.7f);
        stateText3.setAlpha(active ? 1.0f : 0.7f);
    }

    /**
     * Must run after setContentView because every lookup reads the inflated layout; it also
     * creates the receiver that onCreate registers later.
     */
    private void initViews() {
        batteryShimmer = findViewById(R.id.shimmer_battery);
        batteryProgress = findViewById(R.id.progress_battery);
        menuText = findViewById(R.id.tv_menu);
        menuContainer = findViewById(R.id.tv_menu_container);
        statusText = findViewById(R.id.fragment_lockscreen_tv_status);
        healthText = findViewById(R.id.fragment_lockscreen_tvHealth);
        levelText = findViewById(R.id.fragment_lockscreen_tvBattery);
        tempText = findViewById(R.id.tvTemp);
        voltageText = findViewById(R.id.tvVol);

        // Both containers and the menu text send taps to this activity's onClick switch.
        findViewById(R.id.iv_close_container).setOnClickListener(this);
        findViewById(R.id.iv_menu_container).setOnClickListener(this);
        findViewById(R.id.tv_menu).setOnClickListener(this);
        findViewById(R.id.tv_menu_container).setOnClickListener(this);

        createReceiver();
        // The listener removes itself on the first layout pass, so its body runs at most once.
        levelText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                levelText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // The three helper loads are skipped when PrefUtils reports the skip flag as set.
        if (!PrefUtils.isLoadSkipped(this)) {
            DeviceHelper.load(this);
            ActivityHelper.loadForCharge(this);
            SystemHelper.load(this);
        }
    }

    private void initPlaceholder() {
    }

    /**
     * Fills the stage views that updateBatteryState reads; onCreate calls it before registering
     * the receiver, so the first battery intent finds them assigned.
     */
    private void bindStateViews() {
        shimmerView1 = findViewById(R.id.shimmer_view_container_1);
        shimmerView2 = findViewById(R.id.shimmer_view_container_2);
        shimmerView3 = findViewById(R.id.shimmer_view_container_3);
        stateText1 = findViewById(R.id.tv_state_1);
        stateText2 = findViewById(R.id.tv_state_2);
        stateText3 = findViewById(R.id.tv_state_3);
    }

    /**
     * Only DISABLE changes state: it turns the charge screen off in preferences and closes this
     * screen, while NOT NOW just dismisses the dialog.
     */
    private void showDisableDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.str_charging_screen_disable_notice))
                .setNegativeButton("DISABLE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefUtils.setChargeScreenEnabled(ChargeScreenDialog.this, false);
                        finish();
                    }
                })
                .setPositiveButton("NOT NOW", null)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .show();
    }

    public void createReceiver() {
        batteryReceiver = new BatteryReceiver();
    }

    public void onTimeChanged() {
    }
    /**
     * Acts only on the first delivery across all instances, because it clears the static
     * isFirstTick; every later call returns at once.
     */
    public class BroadcastCall extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFirstTick) {
                return;
            }
            if (isFirstTick) {
                isFirstTick = false;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Opening the menu shows both the container and the text, tapping the container hides both
        // again, and tapping the text opens the disable dialog.
        switch (view.getId()) {
            case R.id.iv_close_container:
                finish();
                break;
            case R.id.iv_menu_container:
                menuContainer.setVisibility(View.VISIBLE);
                menuText.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_menu:
                showDisableDialog();
                break;
            case R.id.tv_menu_container:
                menuText.setVisibility(View.GONE);
                menuContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // setNavigationBarColor exists only from API 21 (LOLLIPOP), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor("#146BAE"));
        }
        setContentView(R.layout.dialog_charge);
        initViews();
        initPlaceholder();
        bindStateViews();

        // BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery state
        // at once and the screen fills without waiting for a change.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        registerReceiver(batteryReceiver, filter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; any exception is ignored here so destroy always completes.
        try {
            unregisterReceiver(this.batteryReceiver);
        } catch (Exception e) {
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * As an inner class it writes this activity's views directly, and with no handler given to
     * registerReceiver its onReceive runs on the main thread.
     */
    class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.BATTERY_CHANGED")) {
                // A missing level shows 0, and a missing health falls back to "Good".
                int level = intent.getIntExtra("level", 0);
                int health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_GOOD);
                levelText.setText(level + "");
                batteryProgress.setProgress(level);
                // Temperature arrives in tenths of a degree Celsius, and integer division drops
                // the fraction, so 345 shows as 34°C and a missing value shows 0°C.
                int temp = intent.getIntExtra("temperature", 0) / 10;
                // Voltage arrives in millivolts: 4213 becomes 4.213 and is shown as 4.21V, and a
                // missing value shows 5.00V.
                float vol = ((float) intent.getIntExtra("voltage", 5000)) / 1000.0f;
                tempText.setText(temp + "°C");
                voltageText.setText(String.format("%.2fV", vol));
                // A missing status falls back to "Not Charging", which takes the dimmed branch of
                // updateBatteryState.
                int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_NOT_CHARGING);
                // Runs before the text switches, so colours and animations update even for a
                // status code the switch below leaves unlabelled.
                updateBatteryState(level,status);
                // Health codes not listed here leave the previous text in place.
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                        healthText.setText("Unknown");
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        healthText.setText("Good");
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        healthText.setText("Overheat");
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        healthText.setText("Dead");
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        healthText.setText("OverVoltage");
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        healthText.setText("Failure");
                        break;
                }
                // Unlisted status codes hit the default case and keep the previous status text.
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        statusText.setText("Unknown");
                        return;
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        statusText.setText("Charging");
                        return;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        statusText.setText("Discharging");
                        return;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        statusText.setText("Not Charging");
                        return;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        statusText.setText("Full");
                        return;
                    default:
                        return;
                }
            } else if (action.equals("android.intent.action.TIME_SET") || action.equals("android.intent.action.TIME_TICK") || action.equals("android.intent.action.TIMEZONE_CHANGED")) {
                onTimeChanged();
            }
        }
    }

}
