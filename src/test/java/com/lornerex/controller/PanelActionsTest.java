/*
 * Robolectric tests of the popup's action items. Each test starts LorneRexService the way
 * MainActivity does, opens its popup dialog, taps or long-presses grid items by action code, then
 * checks system state (Wi-Fi, Bluetooth, torch, rotation, ringer, volumes, brightness, timeout) or
 * the screen started. Items are looked up in the application's main and setting action lists.
 * grid() switches the popup to the setting grid through code 1001 when needed, leaving the item's
 * position in the shared pos field for tap and press. setUp grants overlay, write-settings and
 * policy access and resets ClearRamController's window and NavigationService's instance, so every
 * test starts alike.
 */
package com.lornerex.controller;

import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.accessibilityservice.AccessibilityService;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.att.assistivetouch2.R;
import com.att.assistivetouch2.activities.ScreenShotActivity;
import com.att.assistivetouch2.datamodel.ActionItem;
import com.att.assistivetouch2.floatingview.FloatingView;
import com.att.assistivetouch2.service.NavigationService;
import com.lornerex.LorneRexApplication;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.PhoneBoostActivity;
import com.lornerex.activity.RequestPermissionActivity;
import com.lornerex.service.LorneRexService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import c.b.a.e.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class PanelActionsTest {
    private LorneRexApplication app;
    private ServiceController<LorneRexService> sc;
    /**
     * The dialog the current service showed; open() shows it again rather than making a new one.
     */
    private Dialog popup;
    /**
     * Position of the item the last grid() call found, read by tap and press right after it.
     */
    private int pos;

    @Before
    public void setUp() {
        app = (LorneRexApplication) RuntimeEnvironment.getApplication();
        // With overlay, write-settings and policy access granted, actions run instead of
        // redirecting to permission screens; tests that need a refusal undo one grant.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // optimizedUntil 0 puts the RAM-clean window in the past, so a clean plays the rocket.
        ReflectionHelpers.setStaticField(ClearRamController.class, "optimizedUntil", 0L);
        // With no NavigationService instance, accessibility counts as not connected until a test
        // creates one.
        NavigationService.instance = null;
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
    }

    /** Starts the service as MainActivity does and opens the popup. */
    private void start() {
        // MainActivity only sends the start intent; the service is built from that intent and
        // started with id 1, so it gets the same extras.
        Robolectric.buildActivity(MainActivity.class).setup();
        sc = Robolectric.buildService(LorneRexService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        open();
        popup = ShadowDialog.getLatestDialog();
    }

    private void open() {
        sc.get().showPopup();
        idle();
    }

    private static int find(List<ActionItem> list, int code) {
        for (int i = 0; i < list.size(); i++) {
            // Null slots are skipped; -1 means the code is absent.
            if (list.get(i) != null && list.get(i).getAction() == code) return i;
        }
        return -1;
    }

    private ActionItem item(int code) {
        List<ActionItem> main = app.getActionListMain();
        int i = find(main, code);
        // Falls back to the setting list; a code in neither list gives -1 and get throws, failing
        // the test.
        return i >= 0 ? main.get(i) : app.getActionListSetting().get(find(app.getActionListSetting(), code));
    }

    /** The grid holding the item, switching to the setting grid through the main grid's 1001. */
    private GridView grid(int code) {
        GridView setting = popup.findViewById(R.id.main_popup_gv_setting);
        pos = find(app.getActionListMain(), code);
        if (pos >= 0) return popup.findViewById(R.id.main_popup_gv_main);
        // tap(1001) goes back through grid(), which overwrites pos, so pos is found again after
        // the switch; the tap happens only when the setting grid is hidden.
        if (setting.getVisibility() != View.VISIBLE) tap(1001);
        pos = find(app.getActionListSetting(), code);
        return setting;
    }

    private void tap(int code) {
        GridView g = grid(code);
        // getChildAt(pos) assumes the grid's first child is position 0, which holds while the grid
        // is unscrolled.
        g.performItemClick(g.getChildAt(pos), pos, pos);
    }

    private void press(int code) {
        GridView g = grid(code);
        // The long-click listener is called directly, since GridView has no performItemLongClick
        // counterpart.
        g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(pos), pos, pos);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextAction() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // The action when set, else the explicit component's class name.
        return i == null ? null : i.getAction() != null ? i.getAction() : i.getComponent().getClassName();
    }

    private AudioManager audio() {
        return app.getSystemService(AudioManager.class);
    }

    private CameraManager flashCamera() {
        // Camera "0" reports a flash, so the torch action has a device to switch.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager camera = app.getSystemService(CameraManager.class);
        shadowOf(camera).addCamera("0", flash);
        return camera;
    }

    private FloatingView icon() {
        // The icon is found among the window manager's views; null once the service removed it or
        // never attached it.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (v instanceof FloatingView) return (FloatingView) v;
        }
        return null;
    }

    private View rocket() {
        GridView main = grid(1009);
        // The rocket is the first child of the cleaner cell's first child; whether it has an
        // animation shows whether a clean animated.
        return ((ViewGroup) ((ViewGroup) main.getChildAt(pos)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void wifiAndBluetoothToggleAndOpenTheirSettings() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setState(BluetoothAdapter.STATE_OFF);
        start();
        // Wi-Fi starts on, so 1005 starts checked; the tap turns Wi-Fi off and unchecks it, and
        // 1007 enables Bluetooth from STATE_OFF.
        assertTrue(item(1005).isChecked());
        tap(1005);
        assertFalse(wifi.isWifiEnabled());
        assertFalse(item(1005).isChecked());
        tap(1007);
        assertTrue(bt.isEnabled());
        assertTrue(item(1007).isChecked());
        idle();
        // After idling, the Bluetooth cell's icon container has a background.
        assertNotNull(((ViewGroup) ((GridView) popup.findViewById(R.id.main_popup_gv_setting)).getChildAt(pos))
                .findViewById(R.id.touch_action_item_icon_container).getBackground());
        // Long presses open the item's settings screen and dismiss the popup, hence open() before
        // the next one.
        press(1005);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextAction());
        assertFalse(popup.isShowing());
        open();
        press(1007);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextAction());
    }

    @Test
    public void flashlightTogglesTheTorch() {
        CameraManager camera = flashCamera();
        // CAMERA is granted up front; without it the tap asks for the permission instead.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        start();
        tap(1010);
        assertTrue(shadowOf(camera).getTorchMode("0"));
        assertTrue(item(1010).isChecked());
        tap(1010);
        assertFalse(shadowOf(camera).getTorchMode("0"));
        assertFalse(item(1010).isChecked());
    }

    @Test
    public void rotationTogglesAndOtherItemsOpenSettings() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        start();
        tap(1008);
        // Rotation goes from 0 to 1 and the item becomes checked.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertTrue(item(1008).isChecked());
        int[] codes = {1004, 1006, 1025};
        String[] screens = {Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_AIRPLANE_MODE_SETTINGS,
                Settings.ACTION_DATA_ROAMING_SETTINGS};
        for (int i = 0; i < codes.length; i++) {
            // Each of these taps starts a settings screen and dismisses the popup, so the popup is
            // reopened on every pass.
            open();
            tap(codes[i]);
            assertEquals(screens[i], nextAction());
            assertFalse(popup.isShowing());
        }
        open();
        // A long press on 1001 opens the system settings screen instead of switching grids.
        press(1001);
        assertEquals(Settings.ACTION_SETTINGS, nextAction());
    }

    @Test
    public void soundModeAndVolumes() {
        audio().setRingerMode(RINGER_MODE_NORMAL);
        audio().setStreamVolume(STREAM_RING, 5, 0);
        start();
        // From normal, one tap gives vibrate and checks the item. Ring volume then goes 5 to 6
        // with 1015 and 6 to 4 with two taps of 1016; long presses jump to the maximum and to 0.
        tap(1012);
        assertEquals(RINGER_MODE_VIBRATE, audio().getRingerMode());
        assertTrue(item(1012).isChecked());
        tap(1015);
        assertEquals(6, audio().getStreamVolume(STREAM_RING));
        tap(1016);
        tap(1016);
        assertEquals(4, audio().getStreamVolume(STREAM_RING));
        press(1015);
        assertEquals(audio().getStreamMaxVolume(STREAM_RING), audio().getStreamVolume(STREAM_RING));
        press(1016);
        assertEquals(0, audio().getStreamVolume(STREAM_RING));
    }

    @Test
    public void brightnessAndSoundPanelsShowAndWrite() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        audio().setStreamVolume(STREAM_MUSIC, 3, 0);
        start();
        tap(1017);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.main_popup_bright_control).getVisibility());
        SeekBar level = popup.findViewById(R.id.main_popup_bright_control_sblevel);
        SeekBar timeout = popup.findViewById(R.id.main_popup_bright_control_sbtimeout);
        assertEquals(100, level.getProgress());
        // A timeout of 60000 ms shows as progress 2; progress 4 writes 300000 ms and the label "5
        // min".
        assertEquals(2, timeout.getProgress());
        level.setProgress(200);
        // Brightness is written as soon as progress changes, while the timeout is written only
        // when tracking stops.
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        ((CheckBox) popup.findViewById(R.id.main_popup_bright_control_cbauto)).performClick();
        // Auto mode writes brightness mode 1 and disables the level bar.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
        assertFalse(level.isEnabled());
        timeout.setProgress(4);
        shadowOf(timeout).getOnSeekBarChangeListener().onStopTrackingTouch(timeout);
        assertEquals(300000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals("5 min", ((TextView) popup.findViewById(R.id.main_popup_bright_control_tv_timeout)).getText().toString());

        // After dismissing and reopening, 1024 opens the sound panel with music volume 3; 7 is
        // written when tracking stops.
        popup.dismiss();
        open();
        tap(1024);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.main_popup_sound_control).getVisibility());
        SeekBar media = popup.findViewById(R.id.main_popup_sound_sb_media);
        assertEquals(3, media.getProgress());
        media.setProgress(7);
        shadowOf(media).getOnSeekBarChangeListener().onStopTrackingTouch(media);
        assertEquals(7, audio().getStreamVolume(STREAM_MUSIC));
    }

    @Test
    public void homeLockAndCleanRam() {
        // Another installed package gives the clean something to kill; getBackgroundPackage shows
        // which one.
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        NavigationService nav = Robolectric.buildService(NavigationService.class).create().get();
        // A connected NavigationService lets 1002 lock the screen through a global action.
        nav.onServiceConnected();
        start();
        tap(1000);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        open();
        tap(1002);
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(nav).getGlobalActionsPerformed());
        open();
        View rocket = rocket();
        tap(1009);
        assertNotNull(rocket.getAnimation());
        assertEquals("org.example.other", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
        idle();
        assertFalse(popup.isShowing());

        // Reset the window, then PhoneBoostActivity alone must mark it optimized and show a toast.
        ReflectionHelpers.setStaticField(ClearRamController.class, "optimizedUntil", 0L);
        Robolectric.buildActivity(PhoneBoostActivity.class).setup();
        assertTrue(ClearRamController.isOptimized());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenshotAndCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sets the double-tap action to 1028, so two icon clicks open the still-image camera.
        PreferenceStore.getInstance(app).putInt("double_click", 1028);
        start();
        tap(1021);
        assertEquals(ScreenShotActivity.class.getName(), nextAction());
        assertFalse(popup.isShowing());
        // Two clicks in a row form the double tap.
        icon().performClick();
        icon().performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextAction());
    }

    @Test
    public void soundModeCyclesInOrderAndVolumesStayInBounds() {
        audio().setRingerMode(RINGER_MODE_NORMAL);
        audio().setStreamVolume(STREAM_RING, audio().getStreamMaxVolume(STREAM_RING), 0);
        start();
        // The ringer cycles normal, vibrate, silent, normal, and the item stays checked in every
        // mode but normal.
        tap(1012);
        tap(1012);
        assertEquals(RINGER_MODE_SILENT, audio().getRingerMode());
        assertTrue(item(1012).isChecked());
        tap(1012);
        assertEquals(RINGER_MODE_NORMAL, audio().getRingerMode());
        assertFalse(item(1012).isChecked());
        // At maximum, a raise keeps the volume at maximum; after a long press gives 0, a lower
        // keeps it at 0.
        tap(1015);
        assertEquals(audio().getStreamMaxVolume(STREAM_RING), audio().getStreamVolume(STREAM_RING));
        press(1016);
        tap(1016);
        assertEquals(0, audio().getStreamVolume(STREAM_RING));
    }

    @Test
    public void withoutPolicyAccessSoundActionsOpenItsSettings() {
        // Without policy access, the ringer and volume actions open the access screen and leave
        // the ringer and the volume of 5 unchanged.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(false);
        audio().setRingerMode(RINGER_MODE_NORMAL);
        audio().setStreamVolume(STREAM_RING, 5, 0);
        start();
        tap(1012);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextAction());
        assertFalse(popup.isShowing());
        open();
        press(1015);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextAction());
        assertEquals(RINGER_MODE_NORMAL, audio().getRingerMode());
        assertEquals(5, audio().getStreamVolume(STREAM_RING));
    }

    @Test
    public void rocketPlaysOnlyOutsideTheOptimizedWindow() {
        start();
        // The first clean starts the optimized window; a second clean inside it plays no rocket
        // but still dismisses the popup. Two minutes later the window has passed and the rocket
        // plays again.
        tap(1009);
        idle();
        open();
        View rocket = rocket();
        tap(1009);
        assertNull(rocket.getAnimation());
        assertFalse(popup.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(ClearRamController.isOptimized());
        open();
        tap(1009);
        assertNotNull(rocket.getAnimation());
    }

    @Test
    public void missingPermissionHidesTheIconUntilTheRequestEnds() {
        start();
        // Without CAMERA the tap starts RequestPermissionActivity with the permission in
        // "permission_extra" and removes the icon.
        tap(1010);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(Manifest.permission.CAMERA, ask.getStringExtra("permission_extra"));
        assertNull(icon());

        // Cleared so the service start sent after the permission result is the next one read.
        shadowOf(app).clearStartedServices();
        ActivityController<RequestPermissionActivity> req = Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup();
        // Request code 15 with result -1 toasts the refusal and sends a service start; delivering
        // it as start id 2 brings the icon back.
        req.get().onRequestPermissionsResult(15, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("Permission request was denied", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(app).getNextStartedService();
        assertEquals(LorneRexService.class.getName(), back.getComponent().getClassName());
        sc.withIntent(back).startCommand(0, 2);
        assertEquals(View.VISIBLE, icon().getVisibility());
        icon().performClick();
        // 250 ms covers the wait after a single tap before the popup opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(popup.isShowing());

        tap(1021);
        ask = shadowOf(app).getNextStartedActivity();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.getStringExtra("permission_extra"));
        req = Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup();
        // Result 0 grants the permission, and the screenshot screen opens.
        req.get().onRequestPermissionsResult(15, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(ScreenShotActivity.class.getName(), nextAction());
    }

    @Test
    public void lockScreenNeedsAccessibilityAndPie() {
        start();
        tap(1002);
        // With no connected NavigationService, lock opens accessibility settings and toasts.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextAction());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        int sdk = Build.VERSION.SDK_INT;
        // SDK is faked to 27 inside try/finally so the value can't leak into other tests; at that
        // level lock toasts "Not support" and opens nothing.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            open();
            tap(1002);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("Not support", ShadowToast.getTextOfLatestToast());
        assertNull(nextAction());
    }
}
