/*
 * Robolectric tests for MainService, which attaches a navigation bar and a floating icon as an
 * overlay window and turns touches on it into actions. Each test writes preferences with put and
 * starts the service through start, which first destroys any earlier controller. It then drives
 * the service with touches on floatingView or extra intents through deliver, idling the main
 * looper so posted work and timers run. Button actions go through a NavigationService the test
 * connects itself. The static NavigationService.instance is cleared around every test so a
 * connected instance never leaks. open() is the shared check for the bar's state.
 */
package com.att.assistivetouch2.service;

import static android.accessibilityservice.AccessibilityService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.*;
import android.widget.LinearLayout;
import com.att.assistivetouch2.R;
import com.att.assistivetouch2.activities.*;
import java.time.Duration;
import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    static final String START = "com.cc.foregroundservice.action.startforeground";
    /**
     * Flattened component name of the accessibility service, the form it takes in the
     * enabled-services setting.
     */
    static final String NAV = "com.att.assistivetouch2/" + NavigationService.class.getName();
    Application app = RuntimeEnvironment.getApplication();
    ServiceController<MainService> ctl;
    MainService s;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        // MainService's actions depend on this static, so a test has a connected accessibility
        // service only if it calls accessibility().
        NavigationService.instance = null;
    }

    @After
    public void tearDown() {
        NavigationService.instance = null;
    }

    void put(Object... kv) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Arguments alternate key and value; Integer and Boolean values get typed puts and
        // anything else is cast to String, so any other type throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Integer) e.putInt((String) kv[i], (Integer) v);
            else if (v instanceof Boolean) e.putBoolean((String) kv[i], (Boolean) v);
            else e.putString((String) kv[i], (String) v);
        }
        // commit writes synchronously, so the service started right after reads the new values.
        e.commit();
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void start(Object... kv) {
        put(kv);
        // Destroying the earlier service first keeps a restart from leaving two services' windows
        // on screen.
        if (ctl != null) ctl.destroy();
        // startCommand(0, 1) passes flags 0 and start id 1; the 600 ms idle lets work the service
        // posts after starting run before the assertions.
        ctl = Robolectric.buildService(MainService.class, new Intent(app, MainService.class).setAction(START)).create().startCommand(0, 1);
        s = ctl.get();
        idle(600);
    }

    void deliver(Intent i) {
        // Reuses the running service, so the intent acts on the state start already set up.
        ctl.withIntent(i).startCommand(0, 2);
        idle(600);
    }

    void send(long t, int action, float x, float y) {
        // Actions 0, 1 and 2 are MotionEvent's DOWN, UP and MOVE; events go straight to the
        // floating view, as its window would pass them on.
        s.floatingView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A touch on the bar's window, as the window hands it on: held, then dragged by dx, dy. */
    void touch(float x, float y, float dx, float dy, long hold) {
        long t = SystemClock.uptimeMillis();
        send(t, 0, x, y);
        idle(hold);
        // A move halfway along is needed for a drag to register; a plain press sends only down and
        // up, and the hold before it is what separates a tap from a long press.
        if (dx != 0 || dy != 0) {
            send(t, 2, x + dx / 2, y + dy / 2);
            idle(10);
        }
        send(t, 1, x + dx, y + dy);
        idle(600);
    }

    void press(View button, long hold) {
        int[] at = new int[2];
        // Window coordinates are used because floatingView receives touches in its own window's
        // space.
        button.getLocationInWindow(at);
        touch(at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2, 0, 0, hold);
    }

    void tapAll() {
        press(s.navContainer1, 0);
        press(s.navContainer2, 0);
        press(s.navContainer3, 0);
    }

    NavigationService accessibility(String list) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, list == null ? 0 : 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, list);
        // onServiceConnected is called by hand so the service counts as connected.
        NavigationService n = Robolectric.setupService(NavigationService.class);
        n.onServiceConnected();
        return n;
    }

    boolean open() {
        // Open means the bar is visible and the floating icon is gone; either one alone does not
        // count.
        return s.navBarContainer.getVisibility() == View.VISIBLE && s.floatingIcon.getVisibility() == View.GONE;
    }

    Intent startedService(Class<? extends Activity> c) {
        // Runs the activity's whole start-up; null means it started no service.
        Robolectric.buildActivity(c).setup();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void startAttachesBarAtStoredPlaceSizeAndColour() {
        start("bar_position", 0, "floatingview_width", 100, "floatingview_height", 50, "color", 0xFF00FF00, "floatingview_opacity", 50);
        assertTrue(s.floatingView.isAttachedToWindow());
        assertTrue(open());
        assertEquals(LinearLayout.HORIZONTAL, s.navBarContainer.getOrientation());
        ViewGroup.LayoutParams lp = s.navBarContainer.getLayoutParams();
        // Robolectric's default screen is 320 by 470 pixels, so a width of 100 gives the full 320;
        // the side position at the default height gives 235, half of 470.
        assertEquals(320, lp.width);
        assertEquals(30, lp.height);
        // Opacity 50 sets the alpha byte to 0x7F (255 × 50 / 100 = 127.5, kept as 127) over the
        // stored colour's RGB.
        assertEquals(0x7F00FF00, ((ColorDrawable) s.navBarContainer.getBackground()).getColor());
        // At bar position 0 the 5 margin shows up as the window's y.
        assertEquals(5, s.floatingView.getWindowLayoutParams().y);
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals("Hide", n.actions[0].title);
        assertEquals(HideIconActivity.class.getName(), shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Show", n.actions[1].title);
        assertEquals(ShowIconActivity.class.getName(), shadowOf(n.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionsNothingIsAttachedAndServiceStops() {
        ShadowSettings.setCanDrawOverlays(false);
        start();
        // Without overlay permission the service opens SplashActivity, attaches nothing and stops
        // itself.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(s.floatingView.isAttachedToWindow());
        assertTrue(shadowOf(s).isStoppedBySelf());
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With overlays allowed but the write-settings app op errored, it stops the same way but
        // opens no activity.
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        start();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(s.floatingView.isAttachedToWindow());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void tapsRunBackHomeRecents() {
        NavigationService nav = accessibility(NAV);
        start("bar_position", 0);
        // Bar position 0 puts the back icon first.
        assertEquals(R.drawable.ic_back1_60dp, shadowOf(s.navIcon1.getDrawable()).getCreatedFromResId());
        tapAll();
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS), shadowOf(nav).getGlobalActionsPerformed());
    }

    @Test
    public void swipesOpenAndCloseAndAutoHideCloses() {
        start("time_out", 3);
        // With no stored position, a drag right closes the bar and a drag left reopens it; with
        // time_out 3 the bar closes again once 600 + 3000 ms have passed since reopening.
        touch(10, 100, 100, 0, 10);
        assertFalse(open());
        touch(5, 100, -100, 0, 10);
        assertTrue(open());
        idle(3000);
        assertFalse(open());
    }

    @Test
    public void longPressRunsStoredActionOrLaunchesStoredApp() {
        NavigationService nav = accessibility(NAV);
        // The first long press runs the stored action through accessibility and vibrates for 20
        // ms; the second launches the activity named by the pkg_app_home and atc_app_home keys.
        start("action_up", 1000, "action_down", 1019, "pkg_app_home", "a.b", "atc_app_home", "a.b.Main");
        press(s.navContainer1, 1000);
        assertEquals(Arrays.asList(GLOBAL_ACTION_HOME), shadowOf(nav).getGlobalActionsPerformed());
        assertEquals(20, shadowOf((Vibrator) app.getSystemService(Service.VIBRATOR_SERVICE)).getMilliseconds());
        press(s.navContainer2, 1000);
        assertEquals("a.b.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hideShowStopAndUpdate() {
        start();
        ShadowSettings.setCanDrawOverlays(false);
        // With overlays off, HideIconActivity starts no service.
        assertNull(startedService(HideIconActivity.class));
        ShadowSettings.setCanDrawOverlays(true);
        deliver(startedService(HideIconActivity.class));
        // The hide intent detaches the window but leaves the service running.
        assertFalse(s.floatingView.isAttachedToWindow());
        assertFalse(shadowOf(s).isStoppedBySelf());
        put("is_enable", false);
        deliver(startedService(ShowIconActivity.class));
        assertTrue(s.floatingView.isAttachedToWindow());
        assertTrue(open());
        // Showing again also writes is_enable back to true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_enable", false));
        put("action_left", 1010);
        // The replace gives "com.cc.foregroundservice.action.updatedata", which reloads stored
        // actions such as action_left.
        deliver(new Intent(START.replace("startforeground", "updatedata")));
        assertEquals(1010, s.actionLeft);
        // Replacing "start" gives the stopforeground action, which makes the service stop itself.
        deliver(new Intent(START.replace("start", "stop")));
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void sidePositionsAndResentStart() {
        start("bar_position", 1, "floatingview_opacity", 100, "color", 0xFF112233, "hide_activation", true);
        ViewGroup.LayoutParams lp = s.navBarContainer.getLayoutParams();
        // At the left side the bar is 30 wide and 235 tall, vertical, and drawn as a
        // GradientDrawable in the stored colour at full opacity.
        assertEquals(30, lp.width);
        assertEquals(235, lp.height);
        assertEquals(LinearLayout.VERTICAL, s.navBarContainer.getOrientation());
        assertEquals(0xFF112233, ((GradientDrawable) s.navBarContainer.getBackground()).getColor().getDefaultColor());
        assertEquals(5, s.floatingView.getWindowLayoutParams().x);
        // hide_activation leaves the floating icon without a drawable.
        assertNull(s.floatingIcon.getDrawable());
        put("bar_position", 2, "hide_activation", false);
        // The running service re-reads the position from a resent START, and the window count
        // staying at two shows nothing was added twice.
        deliver(new Intent(app, MainService.class).setAction(START));
        assertTrue(open());
        assertEquals(2, WindowManagerGlobal.getInstance().getWindowViews().size());
        // On the right, the icon window's x is the screen width less its own width less the 5
        // margin.
        assertEquals(320 - s.floatingView.getWidth() - 5, s.floatingView.getWindowLayoutParams().x);
        assertEquals(0xFF112233, ((GradientDrawable) s.floatingIcon.getDrawable()).getColor().getDefaultColor());
    }

    @Test
    public void swapExchangesIconsAndActions() {
        NavigationService nav = accessibility(NAV);
        start("SWAP_BUTTON", true, "vibration", false, "action_up", 1019, "action_left", 1019,
                "pkg_app_back", "b", "atc_app_back", "b.B", "pkg_app_recent", "r", "atc_app_recent", "r.R");
        // SWAP_BUTTON exchanges the first and third icons and, with them, their tap and long-press
        // actions.
        assertEquals(R.drawable.ic_recent1_60dp, shadowOf(s.navIcon1.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_back1_60dp, shadowOf(s.navIcon3.getDrawable()).getCreatedFromResId());
        tapAll();
        assertEquals(Arrays.asList(GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_HOME, GLOBAL_ACTION_BACK), shadowOf(nav).getGlobalActionsPerformed());
        press(s.navContainer1, 1000);
        assertEquals("r.R", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        press(s.navContainer3, 1000);
        assertEquals("b.B", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        press(s.navContainer2, 1000);
        // The middle button has no stored long-press action here, so nothing starts; vibration set
        // to false keeps the vibrator at 0 ms.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Service.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void accessibilityMustBeListedAndConnected() {
        start();
        // Each case must fail: nothing listed, another service, the name with an extra suffix, and
        // a correct case-insensitive listing with no connected instance.
        for (String list : new String[] {null, "a/b", NAV + "x", "a/b:" + NAV.toUpperCase()}) {
            accessibility(list);
            // The listing is right here but the instance is removed, so the connected check alone
            // must send the user to settings.
            if (list != null && list.startsWith("a/b:")) NavigationService.instance = null;
            press(s.navContainer2, 0);
            assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        }
        assertEquals("Turn on accessibility for Assistive Touch to use this function", ShadowToast.getTextOfLatestToast());
        NavigationService nav = accessibility("a/b:" + NAV.toUpperCase());
        press(s.navContainer2, 0);
        // Listed, ignoring case, and connected: the home action runs and settings are not opened.
        assertEquals(Arrays.asList(GLOBAL_ACTION_HOME), shadowOf(nav).getGlobalActionsPerformed());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void swipeRulesPerPositionAndAutoHideTimer() {
        start("bar_position", 0, "time_out", 0);
        // time_out 0 turns auto-hide off, so a minute of idling leaves the bar open.
        idle(60000);
        assertTrue(open());
        // At the bottom, a downward drag closes the bar, a sideways one does not reopen it, and an
        // upward one opens it.
        touch(100, 10, 0, 100, 10);
        assertFalse(open());
        touch(100, 10, -100, 0, 10);
        assertFalse(open());
        touch(100, 10, 0, -100, 10);
        assertTrue(open());
        start("bar_position", 1, "time_out", 2);
        // At the left the directions become horizontal: a drag left closes and a drag right opens.
        touch(10, 100, -100, 0, 10);
        assertFalse(open());
        touch(5, 100, 100, 0, 10);
        assertTrue(open());
        idle(1000);
        // A press restarts the two-second timer: 600 ms after the press plus 1000 is 1600, still
        // open, and 500 more reaches 2100, closed.
        press(s.navContainer2, 0);
        idle(1000);
        assertTrue(open());
        idle(500);
        assertFalse(open());
    }
}
