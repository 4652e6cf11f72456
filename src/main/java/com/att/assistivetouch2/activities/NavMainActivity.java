/*
 * Main settings screen that turns a foreground MainService on and off, saves the user's
 * touch-button options in PreferenceStore, and paces interstitial ads between actions. Clicks go
 * through clickListener, and checkbox changes go through checkedChangeListener. Both save to
 * preferences and then send the start action again through notifyServiceState, so a running
 * service picks up the change. The overlay and write-settings permissions are checked before each
 * start; missing ones are requested, and the switch is resolved in onActivityResult. BillingHelper
 * reports back through onSkuDetailsLoaded and onPurchaseAcknowledged, which set the static
 * isPremium and update the premium-dependent rows. onCreate applies the saved locale before
 * inflating, binds the views, then starts billing; onResume needs the lockscreen views to be bound
 * by then.
 */
package com.att.assistivetouch2.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.SkuDetails;
import c.b.a.b.AdsInitializer;
import c.b.a.e.PreferenceStore;
import c.b.a.f.OverlayGuideDialog;
import c.b.a.f.OverlayPermissionDialog;
import c.b.a.f.RateDialog;
import c.b.a.f.VipDialog;
import c.b.a.h.AdsChecker;
import c.b.a.h.AdsReleaser;
import c.b.a.h.AdsCleaner;
import c.b.a.h.LanguageTable;
import com.base.app.util.PermissionUtil;
import c.b.a.h.AdManager;
import c.b.a.h.PremiumAdHelper;
import com.base.app.util.ToastUtil;
import c.d.f.PremiumManager;
import c.d.g.NewVersionDialog;
import c.d.h.BillingHelper;

import com.att.assistivetouch2.R;
import com.att.assistivetouch2.datamodel.OnAdsCloseListener;
import com.att.assistivetouch2.service.MainService;
import com.lornerex.activity.ChargeScreenDialog;
import com.lornerex.activity.MainActivity;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer item listener and as the billing callback target, so BillingHelper
 * results arrive on this activity.
 */
public class NavMainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, BillingHelper.OnBillingListener {

    /**
     * Both the overlay screen and the write-settings screen are launched with this one code, so
     * onActivityResult handles either return in a single branch and re-checks both permissions.
     */
    public static int OVERLAY_REQUEST_CODE = 1234;

    /**
     * Its checked state decides whether the service should run: notifyServiceState re-sends the
     * start action only while it is checked.
     */
    public SwitchCompat mainSwitch;
    public ViewGroup tutorContainer;
    public CheckBox vibrationCheckBox;
    public CheckBox swapCheckBox;
    public CheckBox lockscreenCheckBox;
    public CheckBox hideActivationCheckBox;
    public RelativeLayout vipContainer;
    public RelativeLayout lockscreenContainer;
    public TextView autoHideText;
    public TextView languageText;
    public BillingHelper billingHelper;
    /**
     * Filled by onSkuDetailsLoaded with the entry whose SKU is "premium_new", and passed to the
     * purchase flow by onUpgradeAppButtonClicked.
     */
    public SkuDetails premiumSkuDetails;
    public boolean showTutorial;

    /**
     * Overwritten in onCreate from the remote config key "new_package_name"; a non-empty value
     * opens NewVersionDialog.
     */
    public String newPackageName = "";
    /**
     * Created lazily and reused, so repeated permission failures show one dialog instead of
     * stacking new ones; it is dismissed once both permissions are granted.
     */
    public OverlayPermissionDialog overlayPermissionDialog;

    /**
     * Static, so every instance sees the same value; it starts false, and in this code only
     * onPurchaseAcknowledged sets it.
     */
    public static boolean isPremium;
    /**
     * Saves the new checkbox state. For swap and vibration it also re-sends the start action, so a
     * running service reloads the value. This also fires on programmatic setChecked calls once the
     * listener is attached.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.main_swap_cb:
                    PreferenceStore.getInstance(NavMainActivity.this).putBoolean("SWAP_BUTTON", isChecked);
                    notifyServiceState();
                    break;
                // Also reached when onResume or the disable dialog calls setChecked, so
                // "is_lock_screen" and PremiumManager are rewritten with that value each time.
                case R.id.lockscreen_switch_sw_onoff:
                    PreferenceStore.getInstance(NavMainActivity.this).putBoolean("is_lock_screen", isChecked);
                    PremiumManager.getInstance(NavMainActivity.this).setEnabled(isChecked);
                    break;
                case R.id.main_vibration_cb:
                    PreferenceStore.getInstance(NavMainActivity.this).putBoolean("vibration", isChecked);
                    notifyServiceState();
                    break;
            }
        }
    };
    /**
     * One listener for every clickable row, dispatching on view id. Rows that wrap a checkbox only
     * flip the box and leave saving to checkedChangeListener, except the hide-activation rows.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Dialog dialog;
            switch (v.getId()) {
                case R.id.card_view_big_ads:
                    String packageName = "";
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https" +
                            "://play.google.com/store/apps/details?id=" + packageName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case R.id.tutor_container:
                    tutorContainer.setVisibility(View.GONE);
                    break;
                case R.id.main_assistive_touch_container:
                    // Premium users go straight to MainActivity; everyone else gets
                    // OverlayGuideDialog instead.
                    if (isPremium) {
                        startActivity(new Intent(NavMainActivity.this, MainActivity.class));
                    } else {
                        dialog = new OverlayGuideDialog(NavMainActivity.this);
                        dialog.show();
                    }
                    break;
                case R.id.main_switch_sw_onoff_container:
                case R.id.main_switch_container:
                    // The switch is flipped first, and its new state picks the branch. Example:
                    // off, click, now checked; if either permission is missing it is reset to
                    // false, the settings screens open, and "is_enable" is saved as false.
                    // onActivityResult turns it back on once both permissions are granted.
                    mainSwitch.setChecked(!mainSwitch.isChecked());
                    if (mainSwitch.isChecked()) {
                        if (PermissionUtil.canDrawOverlays(NavMainActivity.this) &&
                                PermissionUtil.canWriteSettings(NavMainActivity.this)) {
                            startMainService();
                        } else {
                            mainSwitch.setChecked(false);
                            requestOverlayAndSettingsPermissions();
                        }
                        PreferenceStore.getInstance(NavMainActivity.this).putBoolean("is_enable",
                                mainSwitch.isChecked());
                        countAndShowAd();
                    } else {
                        stopMainService();
                        PreferenceStore.getInstance(NavMainActivity.this).putBoolean("is_enable", false);
                        countAndShowAd();
                    }
                    break;
                case R.id.cc_position_setting_container:
                case R.id.cc_size_setting_container:
                    startActivity(new Intent(NavMainActivity.this, PosSizeSettingActivity.class));
                    // The result is ignored and adCounter is not touched, so this path tries an ad
                    // on every visit.
                    shouldShowAd();
                    break;
                case R.id.main_vibration_container:
                case R.id.main_vibration_cb_container:
                    // Flipping the box fires checkedChangeListener, which saves "vibration" and
                    // notifies the service; the click itself writes nothing.
                    vibrationCheckBox.setChecked(!vibrationCheckBox.isChecked());
                    break;
                case R.id.main_swap_container:
                case R.id.main_swap_cb_container:
                    swapCheckBox.setChecked(!swapCheckBox.isChecked());
                    break;
                case R.id.main_other_vip_container:
                    dialog = new VipDialog(NavMainActivity.this,
                            android.R.style.Theme_Holo_Dialog_NoActionBar);
                    dialog.show();
                    break;
                case R.id.main_other_rate_container:
                    new RateDialog(NavMainActivity.this);
                    break;
                case R.id.main_language_container:
                    showLanguageDialog();
                    break;
                case R.id.cc_how_to_use_container:
                    startActivity(new Intent(NavMainActivity.this, HowToUseActivity.class));
                    break;
                case R.id.main_auto_hide_container:
                    showAutoHideDialog();
                    break;
                case R.id.lockscreen_switch_container:
                    // When already on, disabling needs confirmation. The negative button labelled
                    // DISABLE does it, and the positive "no" button just closes. When off,
                    // enabling is immediate and ChargeScreenDialog opens.
                    if (lockscreenCheckBox.isChecked()) {
                        new AlertDialog.Builder(NavMainActivity.this)
                                .setMessage(getString(R.string.str_charging_screen_disable_notice))
                                .setNegativeButton("DISABLE", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PremiumManager.getInstance(NavMainActivity.this).setEnabled(false);
                                        // setChecked fires checkedChangeListener, which also
                                        // writes "is_lock_screen" as false and calls
                                        // setEnabled(false) a second time.
                                        lockscreenCheckBox.setChecked(false);
                                    }
                                })
                                .setPositiveButton(android.R.string.no, null)
                                .setIconAttribute(android.R.attr.alertDialogIcon)
                                .show();
                    } else {
                        PremiumManager.getInstance(NavMainActivity.this).setEnabled(true);
                        startActivity(new Intent(NavMainActivity.this, ChargeScreenDialog.class));
                    }
                    break;
                case R.id.main_hide_activation_container:
                case R.id.main_hide_activation_cb_container:
                    // This checkbox gets no change listener in bindMainViews, so the click handler
                    // must save "hide_activation" and notify the service itself.
                    hideActivationCheckBox.setChecked(!hideActivationCheckBox.isChecked());
                    PreferenceStore.getInstance(NavMainActivity.this).putBoolean("hide_activation",
                            hideActivationCheckBox.isChecked());
                    notifyServiceState();
                    countAndShowAd();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Starts at 2, so the first counted action just moves it to 3 and the second one attempts an
     * ad.
     */
    public int adCounter = 2;
    /**
     * Set by the first back press and cleared 2100 ms later; a second press inside that window
     * exits.
     */
    public boolean backPressedOnce = false;

    /**
     * Settings.canDrawOverlays needs API 23, hence the lint suppression. Each missing permission
     * opens its own settings screen, so both may be launched back to back. If a screen can't be
     * found, the exception is printed and that toast is skipped, because the toast follows the
     * launch inside the try block.
     */
    @SuppressLint("NewApi")
    public void requestOverlayAndSettingsPermissions() {
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + this.getPackageName()));
            try {
                startActivityForResult(intent, OVERLAY_REQUEST_CODE);
                ToastUtil.show(this, getString(R.string.str_permission_remind), Toast.LENGTH_SHORT);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (!PermissionUtil.canWriteSettings(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            Uri uri = Uri.parse("package:" + this.getPackageName());
            intent.setData(uri);
            try {
                startActivityForResult(intent, OVERLAY_REQUEST_CODE);
                ToastUtil.show(this, getString(R.string.str_permission_remind), Toast.LENGTH_SHORT);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: counter at 2 becomes 3 with no ad. At 3 it tries an ad; if none is shown it stays
     * at 3, so the next action tries again. After a shown ad it moves to 4, and the next attempt
     * comes at 6.
     */
    public void countAndShowAd() {
        // Every third counted action tries to show an ad; the counter only moves on once one was shown
        if (adCounter % 3 == 0) {
            if (!shouldShowAd()) {
                return;
            }
        }
        adCounter++;
    }

    /**
     * The activity is passed as both context and listener, so sku and purchase results come back
     * through onSkuDetailsLoaded and onPurchaseAcknowledged.
     */
    public void setupBilling() {
        billingHelper = new BillingHelper(this, this, true);
        billingHelper.startConnection();
    }

    /**
     * Must run before onResume and updatePremiumViews, which both use lockscreenContainer;
     * onCreate calls it near its end, before onResume can run.
     */
    public final void bindLockscreenViews() {
        lockscreenContainer = findViewById(R.id.lockscreen_switch_container);
        lockscreenCheckBox = findViewById(R.id.lockscreen_switch_sw_onoff);
        lockscreenCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        lockscreenContainer.setOnClickListener(clickListener);
    }

    /**
     * The saved states are applied before the listeners are attached, so restoring them doesn't
     * write back to preferences or poke the service. This must run before onCreate touches
     * mainSwitch or tutorContainer.
     */
    public final void bindMainViews() {
        new AdsInitializer(this);

        tutorContainer = findViewById(R.id.tutor_container);
        mainSwitch = findViewById(R.id.main_switch_sw_onoff);
        vibrationCheckBox = findViewById(R.id.main_vibration_cb);
        swapCheckBox = findViewById(R.id.main_swap_cb);
        vibrationCheckBox.setChecked(PreferenceStore.getInstance(this).getBoolean("vibration", true));
        swapCheckBox.setChecked(PreferenceStore.getInstance(this).getBoolean("SWAP_BUTTON", false));
        vibrationCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        swapCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        vipContainer = findViewById(R.id.main_other_vip_container);

        autoHideText = findViewById(R.id.main_auto_hide_tv_second);
        //find stored timeout time and update views
        int timeOutTime = PreferenceStore.getInstance(this).getInt("time_out", 5);
        // A stored 0 means auto-hide is off. Otherwise the number is shown with the seconds label,
        // e.g. the default 5 shows as "5 " followed by that label.
        if (timeOutTime == 0) {
            autoHideText.setText(getString(R.string.str_disable));
        } else {
            autoHideText.setText(timeOutTime + " " + getString(R.string.str_second));
        }

        hideActivationCheckBox = findViewById(R.id.main_hide_activation_cb);
        hideActivationCheckBox.setChecked(PreferenceStore.getInstance(this).getBoolean("hide_activation", false));

        bindClickListeners();
    }

    /**
     * Called when a purchase acknowledgement fails, to undo ad and premium state through
     * AdsReleaser and AdsCleaner.
     */
    public final void releaseAdsAndPremium() {
        AdsReleaser.release(this);
        AdsCleaner.clean(this);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_rate) {
            new RateDialog(this);
        } else if (id == R.id.nav_share) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example" +
                    "+Studio");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (id == R.id.nav_privacy) {
            String privacy = "https://sites.google.com/view/example-app/privacy-policy";
            PermissionUtil.openUrl(this, privacy);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    public final void loadLanguage(String language, boolean isRestart) {
        if (language == "" && isRestart) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
        // The shared Resources configuration is updated in place, so strings loaded afterwards use
        // the new locale. With isRestart, SplashActivity is relaunched and this activity finishes,
        // so screens already inflated are rebuilt in that language.
        Locale myLocale = new Locale(language);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        if (isRestart) {
            Intent refresh = new Intent(this, SplashActivity.class);
            startActivity(refresh);
            finish();
        }
    }


    /**
     * The service tells start from stop by the intent action. Sending start to a running service
     * is also how notifyServiceState pushes changed settings.
     */
    public void startMainService() {
        Intent startIntent = new Intent(this, MainService.class);
        startIntent.setAction("com.cc.foregroundservice.action.startforeground");
        startService(startIntent);
    }

    /**
     * The stop intent is sent only while both permissions are held.
     */
    public void stopMainService() {
        if (PermissionUtil.canDrawOverlays(this) && PermissionUtil.canWriteSettings(this)) {
            Intent stopIntent = new Intent(this, MainService.class);
            stopIntent.setAction("com.cc.foregroundservice.action.stopforeground");
            startService(stopIntent);
        }
    }

    /**
     * Does nothing while the switch is off; the changed preference is read when the service next
     * starts.
     */
    public void notifyServiceState() {
        if (PermissionUtil.canDrawOverlays(this) && PermissionUtil.canWriteSettings(this)) {
            if (mainSwitch.isChecked()) {
                startMainService();
            }
        }
    }


    /**
     * The acknowledgement result becomes the premium flag. It is stored as "is_premium", which
     * onCreate reads on the next launch to decide on the startup ad.
     */
    @Override
    public void onPurchaseAcknowledged(boolean success) {
        NavMainActivity.isPremium = success;
        PreferenceStore.getInstance(this).putBoolean("is_premium", isPremium);
        updatePremiumViews();
        if (!isPremium) {
            releaseAdsAndPremium();
        }

    }

    /**
     * Returns true when storage permission is already granted. Otherwise it stops the service,
     * asks with code 1000, and returns false; the answer arrives in onRequestPermissionsResult.
     */
    public boolean requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            stopMainService();
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            return false;
        }
        return true;
    }

    /**
     * The tutorial overlay and the lockscreen row are wired in onCreate and bindLockscreenViews
     * instead.
     */
    public final void bindClickListeners() {
        findViewById(R.id.main_assistive_touch_container).setOnClickListener(clickListener);
        findViewById(R.id.main_switch_sw_onoff_container).setOnClickListener(clickListener);
        findViewById(R.id.main_switch_container).setOnClickListener(clickListener);
        findViewById(R.id.cc_position_setting_container).setOnClickListener(clickListener);
        findViewById(R.id.cc_size_setting_container).setOnClickListener(clickListener);
        findViewById(R.id.main_other_vip_container).setOnClickListener(clickListener);
        findViewById(R.id.main_other_rate_container).setOnClickListener(clickListener);
        findViewById(R.id.main_vibration_container).setOnClickListener(clickListener);
        findViewById(R.id.main_vibration_cb_container).setOnClickListener(clickListener);
        findViewById(R.id.main_swap_container).setOnClickListener(clickListener);
        findViewById(R.id.main_swap_cb_container).setOnClickListener(clickListener);
        findViewById(R.id.main_language_container).setOnClickListener(clickListener);
        findViewById(R.id.cc_how_to_use_container).setOnClickListener(clickListener);
        findViewById(R.id.main_auto_hide_container).setOnClickListener(clickListener);
        findViewById(R.id.main_hide_activation_cb_container).setOnClickListener(clickListener);
        findViewById(R.id.main_hide_activation_container).setOnClickListener(clickListener);

    }

    public boolean shouldShowAd() {
        // The || short-circuits, so PremiumAdHelper is asked only when no interstitial was shown.
        return AdsChecker.showInterstitial(null) || PremiumAdHelper.showAd(null);
    }

    /**
     * finish and the GoodbyeActivity launch happen in the close callback, so a shown ad delays the
     * exit until it is dismissed.
     */
    public final void exitWithAd() {
        OnAdsCloseListener onAdsCloseListener = new OnAdsCloseListener() {
            @Override
            public void onClose() {
                NavMainActivity.this.finish();
                startActivity(new Intent(NavMainActivity.this, GoodbyeActivity.class));
            }
        };
        boolean isShown = AdsChecker.showInterstitial(onAdsCloseListener);
        // Without an ad the exit happens right away
        if (!isShown) {
            onAdsCloseListener.onClose();
        }
    }

    public void showLanguageDialog() {
        final PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
        final String langCode = preferenceStore.getString("language_key", "");
        // Keys and display names come from the same map, and its keySet and values iterate in
        // matching order, so a dialog position maps back to its language code.
        final ArrayList<String> languageKeys = new ArrayList<>(LanguageTable.languages.keySet());

        // A stored code missing from the table gives -1, so no row is pre-checked.
        final int selectedIndex = languageKeys.indexOf(langCode);
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_language)
                .setSingleChoiceItems(LanguageTable.languages.values().toArray
                        (new CharSequence[languageKeys.size()]), selectedIndex, new
                        DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        dialog.dismiss();
                        // Tapping the current choice only closes the dialog. A new choice restarts
                        // through SplashActivity, and the code is still saved afterwards because
                        // finish doesn't stop this handler.
                        if (position != selectedIndex) {
                            loadLanguage(languageKeys.get(position), true);
                            preferenceStore.putString
                                    ("language_key", languageKeys.get(position));
                            countAndShowAd();
                        }
                    }
                })
                .create().show();

    }

    /**
     * Cannot be cancelled, so the user must pick. Yes asks for storage permission again; no only
     * closes.
     */
    public final void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_permission_denied_title)
                .setMessage(R.string.alert_permission_denied_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestStoragePermission();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(false)
                .create().show();
    }

    public void showAutoHideDialog() {
        final PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
        final int timeOut = preferenceStore.getInt("time_out", 5);
        final int selectedIndex = PermissionUtil.indexOf(LanguageTable.timeOutValues, timeOut);
        final CharSequence[] charSequences = new CharSequence[LanguageTable.timeOutValues.length];

        // Builds one label per stored timeout value, with 0 shown as the disable text, so labels
        // line up with timeOutValues by index.
        for (int i = 0; i < LanguageTable.timeOutValues.length; i++) {
            if (LanguageTable.timeOutValues[i] == 0) {
                charSequences[i] = getString(R.string.str_disable);
            } else {
                charSequences[i] = LanguageTable.timeOutValues[i] + " " + getString(R.string.str_second);
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_auto_hide)
                .setSingleChoiceItems(charSequences, selectedIndex, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        dialog.dismiss();
                        if (position != selectedIndex) {
                            preferenceStore.putInt("time_out", LanguageTable
                                    .timeOutValues[position]);
                            // The dialog's own label is reused, so the row text matches what the
                            // user picked.
                            autoHideText.setText(charSequences[position]);
                            notifyServiceState();
                            countAndShowAd();
                        }
                    }
                })
                .create().show();
    }

    /**
     * Hides the VIP row for premium users and removes ads. Needs bindMainViews and
     * bindLockscreenViews to have run, since it uses both containers.
     */
    public void updatePremiumViews() {
        if (NavMainActivity.isPremium) {
            vipContainer.setVisibility(View.GONE);
            AdsChecker.removeAds(this);
        } else {
            vipContainer.setVisibility(View.VISIBLE);
        }

        lockscreenContainer.setVisibility(NavMainActivity.isPremium ? View.GONE : View.VISIBLE);
    }


    public void onUpgradeAppButtonClicked(View view) {
        // Starts the purchase with the details that onSkuDetailsLoaded stored.
        billingHelper.launchPurchase(premiumSkuDetails);
    }


    @Override
    public void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList) {
        // If several entries carry the "premium_new" SKU, the last one wins.
        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.getSku().equals("premium_new")) {
                premiumSkuDetails = skuDetails;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not read; both permissions are checked again directly, because one
        // request code covers both settings screens.
        if (requestCode == OVERLAY_REQUEST_CODE) {
            if (PermissionUtil.canDrawOverlays(this) && PermissionUtil.canWriteSettings(this)) {
                if (overlayPermissionDialog != null && overlayPermissionDialog.isShowing()) {
                    overlayPermissionDialog.dismiss();
                }
                mainSwitch.setChecked(true);
                PreferenceStore.getInstance(this).putBoolean("is_enable", mainSwitch.isChecked());
                startMainService();
            } else {
                if (overlayPermissionDialog == null) {
                    overlayPermissionDialog = new OverlayPermissionDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                }
                if (!overlayPermissionDialog.isShowing()) {
                    overlayPermissionDialog.show();
                }
                mainSwitch.setChecked(false);
                PreferenceStore.getInstance(this).putBoolean("is_enable", mainSwitch.isChecked());
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first; only a closed drawer counts toward the exit.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if (backPressedOnce) {
                exitWithAd();
            } else {
                backPressedOnce = true;
                ToastUtil.show(this, "Press back again to exit", Toast.LENGTH_SHORT);

                // Created on the main thread, so the reset runs on the main looper and can't race
                // with the next back press.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2100);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is applied before setContentView so the layout inflates in the saved
        // language; the default "en" applies when nothing is stored.
        super.onCreate(savedInstanceState);
        String lang = PreferenceStore.getInstance(this).getString("language_key", "en");
        if (lang != "") {
            loadLanguage(lang, false);
            // The title was read before the locale was applied.
            setTitle(R.string.app_name);
        }
        //Check if AdManager settings are available
        if (AdManager.getInstance().getConfig() == null) {
            // The config must exist here, because the ad JSON and new-version keys below are read
            // through getConfig().
            AdManager.init(this);
        }

        // Set up the ad helper from the remote JSON settings if it isn't ready yet
        if (!PremiumAdHelper.isInitialized()) {
            // A malformed "ad_full_json" only prints the error, and PremiumAdHelper stays
            // uninitialised.
            String adSettingsString = AdManager.getInstance().getConfig().getString("ad_full_json");
            //Parse Json String to JSONObject Ad settings
            try {
                JSONObject jsonObject = new JSONObject(adSettingsString);
                PremiumAdHelper.init(this, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_nav_main);
        // Non-premium users get an ad on start
        if (!PreferenceStore.getInstance(this).getBoolean("is_premium", false)) {
            // PremiumAdHelper is the fallback, used only when no interstitial was shown.
            if (!AdsChecker.showInterstitial(null)) {
                PremiumAdHelper.showAd(null);
            }
        }
        // The how-to screen opens on the first launch only; the flag is cleared right after
        // starting it.
        if (PreferenceStore.getInstance(this).getBoolean("first_time_1", true)) {
            startActivity(new Intent(this, HowToUseActivity.class));
            PreferenceStore.getInstance(this).putBoolean("first_time_1", false);
        }

        languageText = findViewById(R.id.main_language_tv);
        languageText.setText(lang != "" ? LanguageTable.languages.get(lang) : getResources().getString(R.string.str_language));
        bindMainViews();

        // Read under the key "lauch_time" as spelled; it is cleared once the tutorial has been
        // shown.
        showTutorial = PreferenceStore.getInstance(this).getBoolean("lauch_time", true);

        if (showTutorial) {
            tutorContainer.setVisibility(View.VISIBLE);
            tutorContainer.setOnClickListener(clickListener);
            PreferenceStore.getInstance(this).putBoolean("lauch_time", false);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Defaults to true, so a first run with both permissions already granted starts the
        // service without any tap.
        final boolean isEnabled = PreferenceStore.getInstance(this).getBoolean("is_enable", true);


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0,
                0);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // With a permission missing, the switch stays unchecked and the service isn't started
        // here; onActivityResult completes the start once both are granted.
        if (!PermissionUtil.canDrawOverlays(this) || !PermissionUtil.canWriteSettings(this)) {
            requestOverlayAndSettingsPermissions();
        } else {
            if (isEnabled) {
                mainSwitch.setChecked(isEnabled);
                startMainService();
            }
        }
        AdManager.getInstance().getConfig().getString("more_app_new_version");
        AdManager.getInstance().getConfig().getString("more_app_ad_sub");
        newPackageName = AdManager.getInstance().getConfig().getString("new_package_name");
        AdManager.getInstance().getConfig().getBoolean("ad_flag");
        if (newPackageName != null && newPackageName != "" && !newPackageName.isEmpty()) {
            NewVersionDialog dlg = new NewVersionDialog(this, newPackageName);
            dlg.show();
        }
        // Done last, before onResume dereferences the lockscreen views, then billing starts.
        bindLockscreenViews();
        setupBilling();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The settings menu item opens RateDialog, not a settings screen.
        if (id == R.id.action_settings) {
            new RateDialog(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1000 is the code used by requestStoragePermission. The service is started whatever the
        // answer, and the denied dialog follows when the result is denied or empty; an empty array
        // means the request was interrupted.
        if (requestCode == 1000) {
            startMainService();
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionDeniedDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setChecked fires checkedChangeListener, so each resume writes PremiumManager's current
        // state back to "is_lock_screen".
        lockscreenContainer.setVisibility(isPremium ? View.GONE : View.VISIBLE);
        lockscreenCheckBox.setChecked(PremiumManager.getInstance(this).isEnabled());
    }

}
