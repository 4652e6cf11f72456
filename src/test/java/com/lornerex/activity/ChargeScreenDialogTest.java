/*
 * Robolectric tests of the charge screen. A power-connected broadcast, reaching the receiver
 * registered in setup, opens ChargeScreenDialog only while "is_lock_screen" is on and "is_premium"
 * is off. Battery-changed broadcasts fill the screen's labels and light one of three stage labels
 * by level. Its menu dialog either keeps the flag or turns it off, and NavMainActivity's row and
 * checkbox follow the same stored flag. All tests share the PreferenceStore singleton and the
 * receiver's static instance, so setup resets the static state before each test and teardown
 * unregisters the receiver.
 */
package com.lornerex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import c.b.a.e.PreferenceStore;
import com.att.assistivetouch2.R;
import com.att.assistivetouch2.activities.NavMainActivity;
import com.lornerex.service.PlugInControlReceiver;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChargeScreenDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same store the receiver and both screens read, so writes here steer what they do.
     */
    private final PreferenceStore prefs = PreferenceStore.getInstance(app);

    @Before
    public void registerAsMainServiceDoes() {
        // Clearing the static instance makes getInstance build a fresh receiver, so no state from
        // an earlier test carries over; isPremium is reset for the same reason.
        PlugInControlReceiver.instance = null;
        NavMainActivity.isPremium = false;
        // The receiver is registered for both power actions so the disconnect case in the tests
        // reaches it too.
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        app.registerReceiver(PlugInControlReceiver.getInstance(), filter);
    }

    @After
    public void unregister() {
        // This unregisters the same instance registered in setup, which holds only while no test
        // clears PlugInControlReceiver.instance in between.
        app.unregisterReceiver(PlugInControlReceiver.getInstance());
    }

    private static void idle() {
        // Robolectric's main looper runs posted work only when idled; without this, broadcasts and
        // posted UI updates would not have run when the asserts look.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent plugIn(String action) {
        // Clearing first makes the return value describe only this broadcast, so null means the
        // receiver started nothing.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(action));
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private ChargeScreenDialog open() {
        // setup() takes the activity through create, start and resume, so the battery receiver the
        // screen registers is live before any broadcast.
        return Robolectric.buildActivity(ChargeScreenDialog.class).setup().get();
    }

    @Test
    public void powerConnectedOpensChargeScreenOnlyWhenOnAndNotPremium() {
        // Case table: flag on opens the screen, a disconnect opens nothing, premium on suppresses
        // the screen, and flag off suppresses it.
        prefs.putBoolean("is_lock_screen", true);
        assertEquals(ChargeScreenDialog.class.getName(), plugIn(Intent.ACTION_POWER_CONNECTED).getComponent().getClassName());
        assertNull(plugIn(Intent.ACTION_POWER_DISCONNECTED));
        prefs.putBoolean("is_premium", true);
        assertNull(plugIn(Intent.ACTION_POWER_CONNECTED));
        prefs.putBoolean("is_premium", false);
        prefs.putBoolean("is_lock_screen", false);
        assertNull(plugIn(Intent.ACTION_POWER_CONNECTED));
    }

    /** Level, health, temperature, voltage, status, then each stage label's colour and alpha. */
    private String shown(ChargeScreenDialog a) {
        // Example result: "79 Overheat 31°C 4.12V Charging G1.0s1.0s1.0" is the five texts, then
        // for each stage G (green), s (secondary colour) or n (neither), followed by its alpha.
        String s = "";
        for (int id : new int[]{R.id.fragment_lockscreen_tvBattery, R.id.fragment_lockscreen_tvHealth, R.id.tvTemp, R.id.tvVol, R.id.fragment_lockscreen_tv_status}) {
            s += ((TextView) a.findViewById(id)).getText() + " ";
        }
        for (int id : new int[]{R.id.tv_state_1, R.id.tv_state_2, R.id.tv_state_3}) {
            TextView t = a.findViewById(id);
            int c = t.getCurrentTextColor();
            s += (c == a.getColor(R.color.text_green) ? "G" : c == a.getColor(R.color.text_second) ? "s" : "n") + t.getAlpha();
        }
        return s;
    }

    private String battery(ChargeScreenDialog a, int level, int status) {
        // Fixed extras: health 3 shows as Overheat, temperature 315 as 31°C so the tenths are
        // dropped, and voltage 4123 as 4.12V.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("status", status)
                .putExtra("health", 3).putExtra("temperature", 315).putExtra("voltage", 4123));
        idle();
        return shown(a);
    }

    @Test
    public void showsBatteryStateAndLightsStageByLevel() {
        ChargeScreenDialog a = open();
        // Worked levels: below 80 stage 1 is green; at 80 green moves to stage 2 and stage 1 turns
        // neutral; at 95 it reaches stage 3. Status 5 lights all three, and status 3 shows all
        // three secondary at alpha 0.7.
        assertEquals("79 Overheat 31°C 4.12V Charging G1.0s1.0s1.0", battery(a, 79, 2));
        assertEquals("80 Overheat 31°C 4.12V Charging n1.0G1.0s1.0", battery(a, 80, 2));
        assertEquals("95 Overheat 31°C 4.12V Charging n1.0n1.0G1.0", battery(a, 95, 2));
        assertEquals("100 Overheat 31°C 4.12V Full G1.0G1.0G1.0", battery(a, 100, 5));
        assertEquals("60 Overheat 31°C 4.12V Discharging s0.7s0.7s0.7", battery(a, 60, 3));
    }

    // Missing extras show 0, Good, 0°C, 5.00V and Not Charging (dimmed); unlisted health and status
    // codes keep the last text; a tap on the open menu's container hides the menu.
    @Test
    public void batteryDefaultsUnknownCodesAndMenuHide() {
        ChargeScreenDialog a = open();
        Intent none = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // The first intent has no extras and shows the defaults; the second adds unknown health
        // and status 9, and the same text proves unknown codes leave the earlier text in place.
        for (Intent i : new Intent[]{none, new Intent(none).putExtra("health", 9).putExtra("status", 9)}) {
            app.sendBroadcast(i);
            idle();
            assertEquals("0 Good 0°C 5.00V Not Charging s0.7s0.7s0.7", shown(a));
        }
        // Opening the menu shows tv_menu over its container; a tap on the container hides both.
        a.findViewById(R.id.iv_menu_container).performClick();
        a.findViewById(R.id.tv_menu_container).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.tv_menu).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_menu_container).getVisibility());
    }

    private static void press(AlertDialog d, int which) {
        // Idling lets any work the button posts run before the caller checks.
        d.getButton(which).performClick();
        idle();
    }

    private static AlertDialog menu(ChargeScreenDialog a) {
        // tv_menu must be visible before it can be tapped; its tap builds the alert dialog taken
        // back as the latest one.
        a.findViewById(R.id.iv_menu_container).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_menu).getVisibility());
        a.findViewById(R.id.tv_menu).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void menuDisableTurnsChargeScreenOffNotNowKeepsItCloseCloses() {
        prefs.putBoolean("is_lock_screen", true);
        ChargeScreenDialog a = open();
        // The positive button keeps the flag on and leaves the screen open until the close
        // container is tapped.
        press(menu(a), AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("is_lock_screen", false));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.iv_close_container).performClick();
        assertTrue(a.isFinishing());

        a = open();
        // The negative button turns the flag off and finishes the screen; then a power connect
        // opens nothing, and a fresh NavMainActivity shows its checkbox unchecked.
        press(menu(a), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertNull(plugIn(Intent.ACTION_POWER_CONNECTED));
        NavMainActivity main = Robolectric.buildActivity(NavMainActivity.class).setup().get();
        assertFalse(((CheckBox) main.findViewById(R.id.lockscreen_switch_sw_onoff)).isChecked());
    }

    @Test
    public void lockScreenRowTurnsOnAndOpensThenAsksAndTurnsOff() {
        ActivityController<NavMainActivity> c = Robolectric.buildActivity(NavMainActivity.class).setup();
        NavMainActivity main = c.get();
        CheckBox box = main.findViewById(R.id.lockscreen_switch_sw_onoff);
        shadowOf(app).clearNextStartedActivities();
        // While the flag is off, one tap on the row turns it on and starts the charge screen at
        // once; after pause and resume the checkbox is checked.
        main.findViewById(R.id.lockscreen_switch_container).performClick();
        assertTrue(prefs.getBoolean("is_lock_screen", false));
        assertEquals(ChargeScreenDialog.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        c.pause().resume();
        assertTrue(box.isChecked());

        // While the flag is on, a tap asks first: the flag stays on until the dialog's negative
        // button turns both flag and checkbox off.
        main.findViewById(R.id.lockscreen_switch_container).performClick();
        assertTrue(prefs.getBoolean("is_lock_screen", false));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(box.isChecked());
        assertFalse(prefs.getBoolean("is_lock_screen", true));
    }
}
