/*
 * Robolectric tests of the floating-icon service. Started from MainActivity's intent, it attaches
 * a FloatingView sized, faded and themed from prefs and posts a foreground notification. It opens
 * a popup dialog a set time after a tap, runs double-tap and long-press actions, switches popup
 * panels, keeps favourites in "list_favor" and schedules restarts. Helpers send MotionEvents and
 * advance the main looper by set times, because the icon tells tap, double tap and long press
 * apart by timing. Global actions go through NavigationService, which accessibilityOn connects;
 * setUp clears its static instance and grants overlays.
 */
package com.lornerex.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.assistivetouch2.R;
import com.att.assistivetouch2.datamodel.ActionItem;
import com.att.assistivetouch2.floatingview.FloatingView;
import com.att.assistivetouch2.service.NavigationService;
import com.lornerex.activity.AllAppActivity;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.ShowIconActivity;
import com.lornerex.datamodel.AppInfo;
import com.lornerex.dialog.ExitDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import c.b.a.e.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class LorneRexServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    final PreferenceStore prefs = PreferenceStore.getInstance(app);

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        NavigationService.instance = null;
    }

    /** Starts the service with the Intent MainActivity sends. */
    ServiceController<LorneRexService> start() {
        // Cleared first so the next started service is MainActivity's; cleared again after, so
        // later checks see only starts the service itself causes.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LorneRexService.class.getName(), intent.getComponent().getClassName());
        // Start id 1 is the first delivery; tests that deliver again use 2.
        ServiceController<LorneRexService> controller = Robolectric.buildService(LorneRexService.class, intent).create().startCommand(0, 1);
        shadowOf(app).clearStartedServices();
        return controller;
    }

    List<View> windows() {
        // All windows attached through WindowManagerGlobal, including the icon.
        return WindowManagerGlobal.getInstance().getWindowViews();
    }

    FloatingView icon() {
        for (View v : windows()) if (v instanceof FloatingView) return (FloatingView) v;
        return null;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View v, int action, long down) {
        // Always at (10, 10); passing the gesture's down time lets moves and ups belong to the
        // same gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t);
        // Down and up share one timestamp with no looper time between, so this reads as a tap,
        // never a long press.
        touch(v, MotionEvent.ACTION_UP, t);
    }

    /** Taps the icon and waits out the double-tap window: the popup it opens. */
    Dialog openPopup() {
        tap(icon());
        // 250 ms is enough: tapOpensPopup finds no popup at 100 ms and one by 250.
        idle(250);
        return ShadowDialog.getLatestDialog();
    }

    static View click(Dialog popup, int grid, int pos) {
        return click((GridView) popup.findViewById(grid), pos);
    }

    static View click(GridView g, int pos) {
        // The cell comes fresh from the adapter, not from the grid's children, so the click works
        // even if the grid never laid out; position and id are passed equal.
        View cell = g.getAdapter().getView(pos, null, g);
        g.performItemClick(cell, pos, pos);
        return cell;
    }

    static final int[] PANELS = {R.id.main_popup_gv_main, R.id.main_popup_gv_setting, R.id.main_popup_gv_favor,
            R.id.main_popup_bright_control, R.id.main_popup_sound_control};

    static void assertPanel(Dialog popup, int shown) {
        // Panel switches finish in posted work, so 500 ms is idled before checking that exactly
        // one of the five panels is visible.
        idle(500);
        for (int panel : PANELS) assertEquals(panel == shown, popup.findViewById(panel).getVisibility() == View.VISIBLE);
    }

    /**
     * The component string the service looks for in the enabled-services setting.
     */
    static final String ME = "com.att.assistivetouch2/com.att.assistivetouch2.service.NavigationService";

    /** Turns the accessibility service on, as the system does. */
    NavigationService accessibilityOn() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, ME);
        NavigationService nav = Robolectric.setupService(NavigationService.class);
        // setupService creates the service; onServiceConnected is then called by hand as the
        // system would once bound.
        nav.onServiceConnected();
        return nav;
    }

    static final String PKG = "com.example.notes";

    void installApp() {
        // A launchable app: package, label, icon, and an activity with MAIN and LAUNCHER so the
        // picker lists it.
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = "Notes";
        pm.installPackage(info);
        pm.setApplicationIcon(PKG, new ColorDrawable());
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Opens AllAppActivity with the Intent the service started and taps PKG's row. */
    AllAppActivity pickApp() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AllAppActivity.class.getName(), intent.getComponent().getClassName());
        AllAppActivity activity = Robolectric.buildActivity(AllAppActivity.class, intent).setup().get();
        GridView apps = activity.findViewById(R.id.touch_all_app_gv);
        for (int i = 0; i < apps.getCount(); i++)
            if (PKG.equals(((ResolveInfo) apps.getItemAtPosition(i)).activityInfo.packageName)) click(apps, i);
        assertTrue(activity.isFinishing());
        return activity;
    }

    String favourites() {
        return prefs.getString("list_favor", null);
    }

    String nextActivity() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    static String notificationText(Notification n) {
        // The notification's RemoteViews are inflated into a throwaway parent to read the second
        // text line.
        ViewGroup root = (ViewGroup) n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) root.findViewById(R.id.notification_layout_tv_second)).getText().toString();
    }

    @Test
    public void mainActivityStartsIconAndNotification() {
        // Worked prefs: display_size 30 gives a window width of 80, display_alpha 40 an alpha of
        // 0.45, and theme 2 the touch_theme_2 drawable.
        prefs.putInt("display_size", 30);
        prefs.putInt("display_alpha", 40);
        prefs.putInt("display_theme", 2);
        LorneRexService service = start().get();
        idle(600);
        FloatingView icon = icon();
        assertEquals(80, icon.params.width);
        assertEquals(0.45f, icon.params.alpha, 0.001f);
        ImageView iv = icon.findViewById(R.id.floatingview_icon);
        assertEquals(R.drawable.touch_theme_2, shadowOf(iv.getDrawable()).getCreatedFromResId());
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The foreground notification uses id 101, and each of its three areas starts its own
        // activity.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        View areas = n.contentView.apply(app, new FrameLayout(app));
        areas.findViewById(R.id.notification_layout_main_container).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity());
        areas.findViewById(R.id.notification_layout_boost_container).performClick();
        assertEquals("com.lornerex.activity.PhoneBoostActivity", nextActivity());
        areas.findViewById(R.id.notification_layout_show_icon_container).performClick();
        assertEquals(ShowIconActivity.class.getName(), nextActivity());
    }

    @Test
    public void withoutOverlayPermissionNothingIsAttached() {
        // Without overlay permission, MainActivity opens the overlay screen and starts no service;
        // a service started anyway attaches no icon and stops itself.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextActivity());
        assertNull(shadowOf(app).getNextStartedService());
        LorneRexService service = Robolectric.buildService(LorneRexService.class).create().startCommand(0, 1).get();
        assertNull(icon());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void tapOpensPopupOnceAfterTheDoubleTapWindow() {
        start();
        FloatingView icon = icon();
        tap(icon);
        // At 100 ms no popup exists yet; by 250 ms it shows the main grid, hides favourites and
        // the icon, and starts nothing.
        idle(100);
        assertNull(ShadowDialog.getLatestDialog());
        idle(150);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.main_popup_gv_main).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.main_popup_gv_favor).getVisibility());
        assertEquals(View.GONE, icon.getVisibility());
        assertNull(nextActivity());
    }

    @Test
    public void tapWithoutWriteSettingsOpensItsScreen() {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With write-settings refused, a tap opens its settings screen instead of any popup.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        start();
        assertNull(openPopup());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextActivity());
    }

    @Test
    public void doubleTapRunsRecents() {
        NavigationService nav = accessibilityOn();
        start();
        // A second tap inside the wait runs recents through NavigationService and cancels the
        // pending popup.
        tap(icon());
        tap(icon());
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS), shadowOf(nav).getGlobalActionsPerformed());
        idle(250);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void longPressHidesIconAndShowIconBringsItBack() {
        ServiceController<LorneRexService> controller = start();
        LorneRexService service = controller.get();
        String shown = notificationText(shadowOf(service).getLastForegroundNotification());
        // Holding past LONG_PRESS_DELAY removes the icon and changes the notification text. The
        // main area then opens ShowIconActivity, whose service start restores the icon and text.
        touch(icon(), MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        idle(FloatingView.LONG_PRESS_DELAY + 50);
        assertNull(icon());
        Notification hidden = shadowOf(service).getLastForegroundNotification();
        assertNotEquals(shown, notificationText(hidden));
        hidden.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_layout_main_container).performClick();
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowIconActivity.class.getName(), show.getComponent().getClassName());
        Robolectric.buildActivity(ShowIconActivity.class, show).setup();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertNotNull(icon());
        assertEquals(shown, notificationText(shadowOf(service).getLastForegroundNotification()));
    }

    @Test
    public void gridItemsSwitchPanelsAndBackReturns() {
        start();
        Dialog popup = openPopup();
        // With the default lists: main 1 opens setting, setting 5 brightness, 6 sound, and both
        // backs return to setting. Setting 4 returns to main, main 6 opens favourites, and
        // favourites 4 returns to main.
        click(popup, R.id.main_popup_gv_main, 1);
        assertPanel(popup, R.id.main_popup_gv_setting);
        click(popup, R.id.main_popup_gv_setting, 5);
        assertPanel(popup, R.id.main_popup_bright_control);
        popup.findViewById(R.id.main_popup_bright_control_back).performClick();
        assertPanel(popup, R.id.main_popup_gv_setting);
        click(popup, R.id.main_popup_gv_setting, 6);
        assertPanel(popup, R.id.main_popup_sound_control);
        popup.findViewById(R.id.main_popup_sound_control_back).performClick();
        assertPanel(popup, R.id.main_popup_gv_setting);
        click(popup, R.id.main_popup_gv_setting, 4);
        assertPanel(popup, R.id.main_popup_gv_main);
        click(popup, R.id.main_popup_gv_main, 6);
        assertPanel(popup, R.id.main_popup_gv_favor);
        click(popup, R.id.main_popup_gv_favor, 4);
        assertPanel(popup, R.id.main_popup_gv_main);
    }

    @Test
    public void globalActionsGoThroughNavigationService() {
        // This list places 1018 at position 0, 1022 at 3, 1019 at 5, 1023 at 8 and 1000 at 4,
        // giving notifications, back, recents, power dialog and home.
        prefs.putString("list_main", "1018,1001,1002,1022,1000,1019,1003,1009,1023");
        NavigationService nav = accessibilityOn();
        start();
        Dialog popup = openPopup();
        for (int pos : new int[]{0, 3, 5, 8}) click(popup, R.id.main_popup_gv_main, pos);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_BACK,
                AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG),
                shadowOf(nav).getGlobalActionsPerformed());
        assertFalse(popup.isShowing());
        click(popup, R.id.main_popup_gv_main, 4);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // With the flag off, position 3 opens accessibility settings with a toast, and no fifth
        // global action is recorded.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        click(popup, R.id.main_popup_gv_main, 3);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Turn on accessibility"));
        assertEquals(4, shadowOf(nav).getGlobalActionsPerformed().size());
    }

    @Test
    public void dismissShowsExitDialogUntilRated() {
        start();
        Dialog popup = openPopup();
        popup.dismiss();
        // The exit dialog shows as the popup closes, and the icon is visible again. Rate opens the
        // store page for this package and sets "is_rated", after which a dismissal shows no new
        // dialog.
        idle(0);
        assertEquals(View.VISIBLE, icon().getVisibility());
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog && exit.isShowing());
        exit.findViewById(R.id.touch_dialog_exit_btn_rate).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getData().toString().endsWith("id=" + app.getPackageName()));
        assertTrue(prefs.getBoolean("is_rated", false));
        openPopup().dismiss();
        idle(0);
        assertSame(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void favouritesSavedOnDestroyComeBackOnNextStart() {
        installApp();
        ServiceController<LorneRexService> controller = start();
        click(openPopup(), R.id.main_popup_gv_main, 6);
        // Favourites slot 2 opens the picker; the pick sends a service start that must be
        // delivered before destroy.
        click(ShadowDialog.getLatestDialog(), R.id.main_popup_gv_favor, 2);
        pickApp();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // Prefs are emptied before destroy, so any "list_favor" read afterwards can only be what
        // destroy wrote.
        prefs.preferences.edit().clear().commit();
        controller.destroy();
        idle(0);
        assertNull(icon());
        // 1013 marks an empty slot and "2000:" plus a package an app slot, here in the third slot.
        assertTrue(favourites().startsWith("1013,1013,2000:" + PKG + ",1013"));
        Dialog popup = openPopupOfNewStart();
        click(popup, R.id.main_popup_gv_main, 6);
        ActionItem item = (ActionItem) ((GridView) popup.findViewById(R.id.main_popup_gv_favor)).getItemAtPosition(2);
        assertEquals(PKG, item.getPackageName());
    }

    Dialog openPopupOfNewStart() {
        start();
        return openPopup();
    }

    @Test
    public void taskRemovedLowMemoryAndTrimScheduleARestart() {
        LorneRexService service = start().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Each trigger must schedule an ELAPSED_REALTIME alarm 1000 ms ahead that, when fired,
        // starts the service; a screen-on broadcast starts it too.
        Runnable[] triggers = {() -> service.onTaskRemoved(new Intent()), service::onLowMemory, () -> service.onTrimMemory(5)};
        for (Runnable trigger : triggers) {
            long now = SystemClock.elapsedRealtime();
            trigger.run();
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
            assertEquals(now + 1000, alarm.getTriggerAtMs());
            shadowOf(app).clearStartedServices();
            alarms.fireAlarm(alarm);
            assertEquals(LorneRexService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        assertEquals(LorneRexService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // An empty favourites slot, AllAppActivity and back.
    @Test
    public void favourites_emptySlotPicksAnAppIntoThatSlot() {
        installApp();
        ServiceController<LorneRexService> controller = start();
        click(openPopup(), R.id.main_popup_gv_main, 6);
        // Slot 7 is empty, so the picker opens; its reply carries pos 7, and delivering it reopens
        // the popup on favourites with the app in slot 7, saved at once.
        click(ShadowDialog.getLatestDialog(), R.id.main_popup_gv_favor, 7);
        AllAppActivity picker = pickApp();
        Intent back = shadowOf(app).getNextStartedService();
        assertEquals(7, back.getIntExtra("pos", -1));
        controller.withIntent(back).startCommand(0, 2);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertPanel(popup, R.id.main_popup_gv_favor);
        ActionItem item = (ActionItem) ((GridView) popup.findViewById(R.id.main_popup_gv_favor)).getItemAtPosition(7);
        assertEquals(2000, item.getAction());
        assertEquals(PKG, item.getPackageName());
        assertEquals("1013,1013,1013,1013,1014,1013,1013,2000:" + PKG + ",1013", favourites());
    }

    // A favourite launches its app; a long press empties its slot.
    @Test
    public void favourites_tapLaunchesAndLongPressEmpties() {
        installApp();
        // A saved app in slot 1 launches on tap; its long press returns true, turns the slot into
        // 1013 and saves the list.
        prefs.putString("list_favor", "1013,2000:" + PKG + ",1013,1013,1014,1013,1013,1013,1013");
        start();
        Dialog popup = openPopup();
        click(popup, R.id.main_popup_gv_main, 6);
        GridView favor = popup.findViewById(R.id.main_popup_gv_favor);
        View cell = click(favor, 1);
        assertEquals(PKG, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(favor.getOnItemLongClickListener().onItemLongClick(favor, cell, 1, 1));
        assertEquals(1013, ((ActionItem) favor.getItemAtPosition(1)).getAction());
        assertEquals("1013,1013,1013,1013,1014,1013,1013,1013,1013", favourites());
    }

    // The all-apps item and gesture open AllAppActivity, whose tap launches the app.
    @Test
    public void allApps_itemAndGestureLaunchThePickedApp() {
        installApp();
        prefs.putString("list_main", "1020,1001,1002,1022,1000,1019,1003,1009,1021");
        // With 1020 as the long-press action, a long press starts the picker with "lauch_app"
        // true; in both routes the pick launches the app and sends no service start.
        prefs.putInt("long_press", 1020);
        start();
        click(openPopup(), R.id.main_popup_gv_main, 0);
        pickApp();
        assertEquals(PKG, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertNull(shadowOf(app).getNextStartedService());
        touch(icon(), MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        idle(FloatingView.LONG_PRESS_DELAY + 50);
        assertTrue(shadowOf(app).peekNextStartedActivity().getBooleanExtra("lauch_app", false));
        pickApp();
        assertEquals(PKG, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    // Rules of the icon's gestures: a drag is no tap, a move within the slop still is, and the
    // icon hidden behind the open popup takes no touches.
    @Test
    public void iconGestures_dragIsNoTapAndHiddenIconIgnoresTouches() {
        start();
        FloatingView icon = icon();
        // A move to (40, 40) is a drag: no tap position and no popup. A move to (12, 12) stays
        // within the slop, so it counts as a tap and opens the popup after the wait.
        for (int to : new int[]{40, 12}) {
            long t = SystemClock.uptimeMillis();
            touch(icon, MotionEvent.ACTION_DOWN, t);
            icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, to, 0));
            touch(icon, MotionEvent.ACTION_UP, t);
            assertEquals(to == 12 ? 1 : 0, icon.getItemPositionClick());
            idle(FloatingView.LONG_PRESS_DELAY);
            assertEquals(to == 12, ShadowDialog.getLatestDialog() != null);
        }
        // With the popup open the icon is hidden, so these taps make no double tap: the popup
        // stays and nothing starts.
        tap(icon);
        tap(icon);
        idle(250);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextActivity());
    }

    /** Drags the icon from (10, 10) to (x, y) and hides it, as the opening popup does. */
    static void dragAndHide(FloatingView icon, int x, int y) {
        long t = SystemClock.uptimeMillis();
        touch(icon, MotionEvent.ACTION_DOWN, t);
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Hiding and showing the icon runs the snap that the opening popup would cause.
        icon.setVisibility(View.GONE);
        icon.setVisibility(View.VISIBLE);
    }

    // A dragged icon that hides snaps: from the middle band to the nearer side at the finger's
    // height (params.y grows upward), or to the side a set direction names.
    @Test
    public void iconGestures_draggedIconSnapsToASide() {
        start();
        FloatingView icon = icon();
        // The finger rises 200 px from 10 to -190, giving y 200, and x snaps to the right bound.
        // With direction 1, a further 50 px up gives 250 and x goes to the left bound.
        dragAndHide(icon, 300, -190);
        assertEquals(icon.moveBounds.right, icon.getWindowLayoutParams().x);
        assertEquals(200, icon.getWindowLayoutParams().y);
        icon.setMoveDirection(1);
        dragAndHide(icon, 100, -40);
        assertEquals(icon.moveBounds.left, icon.getWindowLayoutParams().x);
        assertEquals(250, icon.getWindowLayoutParams().y);
    }

    // Favourites of an app that is gone: the picked app leaves its slot as it was, a saved one
    // loads as an empty slot.
    @Test
    public void favourites_missingAppsLeaveEmptySlots() {
        prefs.putString("list_favor", "1013,2000:" + PKG + ",1013,1013,1014,1013,1013,1013,1013");
        ServiceController<LorneRexService> controller = start();
        // The picked app isn't installed, so slot 3 stays empty; the saved app in slot 1 also
        // loads empty, and the saved list shows both slots as 1013.
        controller.withIntent(new Intent(app, LorneRexService.class)
                .putExtra("add_app_key", new AppInfo("Notes", PKG)).putExtra("pos", 3)).startCommand(0, 2);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertPanel(popup, R.id.main_popup_gv_favor);
        GridView favor = popup.findViewById(R.id.main_popup_gv_favor);
        assertEquals(1013, ((ActionItem) favor.getItemAtPosition(1)).getAction());
        assertEquals(1013, ((ActionItem) favor.getItemAtPosition(3)).getAction());
        assertEquals("1013,1013,1013,1013,1014,1013,1013,1013,1013", favourites());
    }

    // The accessibility check: the flag on, this service in the colon-separated list (any case),
    // and the service connected; else accessibility settings open.
    @Test
    public void accessibility_needsFlagListedServiceAndConnection() {
        LorneRexService service = start().get();
        NavigationService nav = accessibilityOn();
        // The list splits on colons and is matched ignoring case, so an upper-cased entry after
        // another one still counts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "a/b.C:" + ME.toUpperCase());
        assertTrue(service.isAccessibilityEnabled());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "a/b.C");
        assertFalse(service.isAccessibilityEnabled());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, ME);
        // After onUnbind, a double tap opens accessibility settings and runs no global action,
        // though the flag and list still pass.
        nav.onUnbind(null);
        tap(icon());
        tap(icon());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity());
        assertTrue(shadowOf(nav).getGlobalActionsPerformed().isEmpty());
    }
}
