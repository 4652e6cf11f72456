/*
 * Guides the user to device-specific settings screens and setup guides, choosing what to show and
 * what to launch from Build.BRAND. onCreate loads helpers unless MainActivity.loadSkipped is set.
 * It then attaches one shared click listener to the rows and, for a matched brand, shows or hides
 * rows and stores the guide addresses and row texts. A tap on the auto-start row goes through
 * openAutoStartSettings, which tries brand-specific activities in turn. On most paths it then
 * calls showGuideMessage, which opens GuildActivity half a second later with a brand-specific
 * message. The guide rows open whichever address onCreate stored and do nothing when none was
 * stored.
 */
package com.lornerex.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.att.assistivetouch2.R;
import com.lornerex.navigation.NavigationHelper;
import com.lornerex.utils.CompatHelper;
import com.lornerex.utils.DeviceHelper;
import com.lornerex.utils.SystemHelper;
import com.base.app.util.PermissionUtil;
import com.base.app.util.ToastUtil;
import com.lornerex.utils.ActivityHelper;

public class InitSettingActivity extends FragmentActivity {
    private ViewGroup autoStartContainer;
    private ViewGroup cleanBackgroundContainer;
    private ViewGroup moreSetting1Container;
    private ViewGroup moreSetting2Container;
    private TextView moreSetting1Text;
    private TextView moreSetting2Text;

    /**
     * Assigned in onCreate only for matched brands and left null otherwise; the click listener
     * then ignores the matching guide row.
     */
    private String primaryGuideUrl;
    private String secondaryGuideUrl;

    /**
     * Each brand branch tries one settings activity and falls back to a second launch if the first
     * throws; startActivity throws ActivityNotFoundException when nothing matches, and the catch
     * blocks absorb it. Brands outside the four handled here return without launching anything or
     * showing a guide.
     */
    public void openAutoStartSettings() {
        // Every path that reaches showGuideMessage assigns this, which the compiler's
        // definite-assignment check requires.
        int messageId;
        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
            try {
                Intent autostartIntent = new Intent("miui.intent.action.LICENSE_MANAGER");
                autostartIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.MainAcitivty");
                autostartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(autostartIntent);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The message is set even when both launches failed, so the guide still appears for
            // this brand.
            messageId = R.string.message_autostart_miui_v6;
        } else if (Build.BRAND.equalsIgnoreCase("Huawei")) {
            try {
                Intent autostartIntent = new Intent("huawei.intent.action.HSM_BOOTAPP_MANAGER");
                autostartIntent.setPackage("com.huawei.systemmanager");
                autostartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(autostartIntent);
            } catch (Exception e) {
                try {
                    // getLaunchIntentForPackage returns null when the package is not installed, so
                    // the null check skips the launch rather than passing null to startActivity.
                    Intent autostartIntent = getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");
                    if (autostartIntent != null) {
                        autostartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(autostartIntent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            messageId = R.string.message_autostart_emui;
        } else if (Build.BRAND.equalsIgnoreCase("OPPO")) {
            try {
                Intent autostartIntent = new Intent("android.intent.action.MAIN");
                autostartIntent.setClassName("com.oppo.safe", "com.oppo.safe.SecureSafeMainActivity");
                autostartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(autostartIntent);
                // Set only after a successful launch; if both launches fail the method returns
                // early with no guide, because messageId would otherwise be unassigned.
                messageId = R.string.message_autostart_oppo_coloros2;
            } catch (Exception e) {
                try {
                    Intent autostartIntent = new Intent("android.intent.action.MAIN");
                    autostartIntent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.SecureSafeMainActivity");
                    autostartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(autostartIntent);
                    messageId = R.string.message_autostart_oppo_coloros3;
                } catch (Exception ex) {
                    return;
                }
            }
        } else {
            // Only one more brand is handled here; any other brand returns with no launch and no
            // guide.
            if (!Build.BRAND.equalsIgnoreCase("samsung")) {
                return;
            }
            try {
                Intent intent = new Intent();
                intent.setClassName("com.samsung.memorymanager", "com.samsung.memorymanager.RamActivity");
                intent.setAction("android.intent.action.MAIN");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage("com.samsung.android.sm");
                    if (launchIntentForPackage != null) {
                        launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntentForPackage);
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
            // Like the first two branches, this one shows the guide whether or not either launch
            // succeeded.
            messageId = R.string.message_autostart_samsung_smart;
        }
        showGuideMessage(messageId);
    }

    /**
     * The Handler binds to the calling thread's Looper, the main thread here, and the 500 ms delay
     * lets the guide open after the settings screen that was just launched; the message string is
     * resolved when the runnable runs.
     */
    private void showGuideMessage(int messageId) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent guide = new Intent(InitSettingActivity.this, GuildActivity.class);
                guide.putExtra("message_extra", getString(messageId));
                // NO_ANIMATION makes the guide appear over the settings screen without a
                // transition.
                guide.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(guide);
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the helper sees the activity already handling
        // back.
        NavigationHelper.onBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_setting);
        // Helper loading depends on the static flag in MainActivity, read once here at creation.
        if (!MainActivity.loadSkipped) {
            DeviceHelper.load(this);
            ActivityHelper.loadForSetting(this);
            SystemHelper.load(this);
        }
        // For this brand the setup guide opens in the browser and a long toast shows the
        // permission reminder before finish is requested.
        if (CompatHelper.isVivo()) {
            PermissionUtil.openUrl(this, "https://sites.google.com/view/assistivetouch/setup-guide/vivo");
            ToastUtil.show(this,getString(R.string.str_permission_remind), Toast.LENGTH_LONG);
            finish();
        }

        // Every row shares clickListener, which picks its action by view id.
        findViewById(R.id.container_up).setOnClickListener(clickListener);
        findViewById(R.id.auto_start_container).setOnClickListener(clickListener);
        findViewById(R.id.clean_background_container).setOnClickListener(clickListener);
        autoStartContainer = findViewById(R.id.auto_start_container);
        cleanBackgroundContainer = findViewById(R.id.clean_background_container);
        moreSetting1Container = findViewById(R.id.more_setting_1_container);
        moreSetting2Container = findViewById(R.id.more_setting_2_container);
        autoStartContainer.setOnClickListener(clickListener);
        cleanBackgroundContainer.setOnClickListener(clickListener);
        moreSetting1Container.setOnClickListener(clickListener);
        moreSetting2Container.setOnClickListener(clickListener);
        moreSetting1Text = findViewById(R.id.more_setting_1_tv_first);
        moreSetting2Text = findViewById(R.id.more_setting_2_tv_first);
        // The clean-background row starts hidden and only the third brand branch shows it; for
        // unmatched brands the other rows keep their layout defaults and both addresses stay null.
        cleanBackgroundContainer.setVisibility(View.GONE);
        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
            moreSetting1Container.setVisibility(View.VISIBLE);
            moreSetting2Container.setVisibility(View.GONE);
            primaryGuideUrl = "https://sites.google.com/view/assistivetouch/setup-guide/xiaomi-device";
            moreSetting1Text.setText(getString(R.string.guide_xiaomi));
        } else if (Build.BRAND.equalsIgnoreCase("Huawei")) {
            moreSetting1Container.setVisibility(View.VISIBLE);
            moreSetting2Container.setVisibility(View.VISIBLE);
            primaryGuideUrl = "https://sites.google.com/view/assistivetouch/setup-guide/huawei-emui-4";
            secondaryGuideUrl = "https://sites.google.com/view/assistivetouch/setup-guide/huawei-emui-3";
            moreSetting1Text.setText(getString(R.string.guide_huawei_4));
            moreSetting2Text.setText(getString(R.string.guide_huawei_3));
        } else if (Build.BRAND.equalsIgnoreCase("OPPO") && Build.VERSION.SDK_INT <= 26) {
            cleanBackgroundContainer.setVisibility(View.VISIBLE);
            moreSetting1Container.setVisibility(View.VISIBLE);
            moreSetting2Container.setVisibility(View.VISIBLE);
            primaryGuideUrl = "https://sites.google.com/view/assistivetouch/setup-guide/oppo-coloros-3-0";
            secondaryGuideUrl = "https://sites.google.com/view/assistivetouch/setup-guide/oppo-coloros-2-0";
            moreSetting1Text.setText(getString(R.string.guide_oppo_3));
            moreSetting2Text.setText(getString(R.string.guide_oppo_2));
        } else if (Build.BRAND.equalsIgnoreCase("Vivo")) {
            // The auto-start row is hidden for this brand, and openAutoStartSettings would return
            // without action for it anyway.
            autoStartContainer.setVisibility(View.GONE);
            moreSetting1Container.setVisibility(View.VISIBLE);
            moreSetting2Container.setVisibility(View.GONE);
            primaryGuideUrl = "https://sites.google.com/view/assistivetouch/setup-guide/vivo";
            moreSetting1Text.setText(getString(R.string.guide_vivo));
        }
    }

    /**
     * Created as a field initialiser when the object is constructed, so it already exists when
     * onCreate attaches it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.auto_start_container:
                    openAutoStartSettings();
                    return;
                case R.id.clean_background_container:
                    // Only ActivityNotFoundException is caught; after a successful launch the
                    // battery guide follows 500 ms later.
                    try {
                        Intent cleanBackgroundIntent = new Intent("com.coloros.action.powermanager");
                        cleanBackgroundIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(cleanBackgroundIntent);
                        showGuideMessage(R.string.message_battery_oppo);
                        return;
                    } catch (ActivityNotFoundException e) {
                        return;
                    }
                case R.id.container_up:
                    finish();
                    return;
                case R.id.more_setting_1_container:
                    // Null when onCreate matched no brand that sets it, so the tap does nothing.
                    if (primaryGuideUrl != null) {
                        PermissionUtil.openUrl(InitSettingActivity.this, primaryGuideUrl);
                        return;
                    }
                    return;
                case R.id.more_setting_2_container:
                    if (secondaryGuideUrl != null) {
                        PermissionUtil.openUrl(InitSettingActivity.this, secondaryGuideUrl);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
}
