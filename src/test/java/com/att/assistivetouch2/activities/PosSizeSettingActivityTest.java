/*
 * Robolectric tests for PosSizeSettingActivity. Each test opens the screen, changes one control
 * and checks three things together: what PreferenceStore holds, what the screen shows, and whether
 * the bar service was asked to start. svc() consumes the pending service starts one at a time.
 * This is why open() drains the setup-mode start before a test acts. setUp grants overlay and
 * storage permission, which is what lets a stored change also restart the service; the last test
 * withdraws each in turn.
 */
package com.att.assistivetouch2.activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import c.b.a.e.PreferenceStore;

import com.att.assistivetouch2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PosSizeSettingActivityTest {
    /**
     * Action of the intent the screen sends to restart the bar service after a stored change;
     * tests compare svc() against it.
     */
    static final String START = "com.cc.foregroundservice.action.startforeground";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both grants are needed for a stored change to also start the service;
        // withoutStorageOrOverlayPermissionChangesAreOnlyStored removes each in turn.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    PreferenceStore ps() {
        return PreferenceStore.getInstance(app);
    }

    /**
     * Pops the next started service from the shadow queue, so two calls never return the same
     * start, and null means nothing is pending.
     */
    String svc() {
        Intent i = shadowOf(app).getNextStartedService();
        return i == null ? null : i.getAction();
    }

    /** The screen as NavMainActivity's position and size rows open it, with the setup-mode start drained. */
    PosSizeSettingActivity open() {
        PosSizeSettingActivity a = Robolectric.buildActivity(PosSizeSettingActivity.class).setup().get();
        // setup() has already sent the setup-mode start, so clearing here lets a later svc() see
        // only starts caused by the test's own actions.
        shadowOf(app).clearStartedServices();
        return a;
    }

    /**
     * Labels are percentages and each bar step is five percent, so the default "50% 50% 5% 80% 10
     * 10 1 16" pairs 50 with 10, 5 with 1 and 80 with 16.
     */
    String labelsAndSteps(PosSizeSettingActivity a) {
        return a.widthLabel.getText() + " " + a.heightLabel.getText() + " " + a.marginLabel.getText() + " "
                + a.transparentLabel.getText() + " " + a.widthSeekBar.getProgress() + " " + a.heightSeekBar.getProgress()
                + " " + a.marginSeekBar.getProgress() + " " + a.transparentSeekBar.getProgress();
    }

    void touch(View v, int action, float x) {
        // Down time 0 and a y at half the view height keep the touch inside the bar, so only x
        // decides where the thumb lands.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0));
    }

    String markers(PosSizeSettingActivity a) {
        // Visibility codes are concatenated, VISIBLE as 0 and GONE as 8, so "808" means only the
        // right icon shows.
        return "" + a.leftIcon.getVisibility() + a.rightIcon.getVisibility() + a.bottomIcon.getVisibility();
    }

    @Test
    public void seekBarsShowStoredValuesAndStoreOnRelease() {
        PosSizeSettingActivity a = open();
        assertEquals("50% 50% 5% 80% 10 10 1 16", labelsAndSteps(a));
        ps().putInt("floatingview_height", 70);
        ps().putInt("floatingview_opacity", 45);
        // A stored height of 70 reads back as step 14 and an opacity of 45 as step 9, the same
        // divide-by-five rule as the defaults.
        a = open();
        assertEquals("50% 70% 5% 45% 10 14 1 9", labelsAndSteps(a));

        SeekBar bar = a.widthSeekBar;
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.8f);
        int step = bar.getProgress();
        assertTrue(step > 10);
        assertEquals(step * 5 + "%", a.widthLabel.getText().toString());
        // While dragging, the label already follows the thumb, but nothing is stored and no
        // service start is sent.
        assertEquals(50, ps().getInt("floatingview_width", 50));
        assertNull(svc());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.8f);
        // Release is what commits: the stored width is the step times five, and the restart
        // follows.
        assertEquals(step * 5, ps().getInt("floatingview_width", 50));
        assertEquals(START, svc());
    }

    @Test
    public void colourPickerStoresShowsAndRefreshes() {
        PosSizeSettingActivity a = open();
        a.findViewById(R.id.main_color_setting_container).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // With no colour stored, the picker's current swatch shows opaque black.
        assertEquals(0xFF000000, ((ColorDrawable) d.findViewById(R.id.color_picker_current).getBackground()).getColor());
        // Picks the fourth swatch of the first row; that click alone must close the dialog, store
        // the colour, repaint the card and restart the service.
        ViewGroup swatches = d.findViewById(R.id.color_picker_swatches);
        ((ViewGroup) swatches.getChildAt(0)).getChildAt(3).performClick();
        assertFalse(d.isShowing());
        assertEquals(0xFFE53935, ps().getInt("color", 0));
        assertEquals(0xFFE53935, a.colorSettingCard.getCardBackgroundColor().getDefaultColor());
        assertEquals(START, svc());
    }

    @Test
    public void positionRowsStoreAndMarkOnePosition() {
        // With no stored position, the right row is marked.
        assertEquals("808", markers(open()));
        ps().putInt("bar_position", 1);
        PosSizeSettingActivity a = open();
        assertEquals("088", markers(a));
        int[] rows = {R.id.cc_pos_right_container, R.id.cc_pos_bottom_container, R.id.cc_pos_left_container};
        String[] marked = {"808", "880", "088"};
        for (int i = 0; i < 3; i++) {
            a.findViewById(rows[i]).performClick();
            // Rows are clicked right, bottom, left and store 2, 0, 1, which (i + 2) % 3 yields for
            // i = 0, 1, 2; each click moves the single visible marker to that row.
            assertEquals((i + 2) % 3, ps().getInt("bar_position", -1));
            assertEquals(marked[i], markers(a));
            assertEquals(START, svc());
        }
    }

    @Test
    public void backClosesAndSetupModeFollowsTheScreen() {
        ActivityController<PosSizeSettingActivity> c = Robolectric.buildActivity(PosSizeSettingActivity.class).setup();
        // No clear has run here, so the first queued start is the setup-mode one sent while the
        // screen comes up.
        assertEquals("com.navbar.action.setup.mode.on", svc());
        c.get().findViewById(R.id.action_bar_iv_back).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // Finishing through back is not enough; the off start is sent only once the activity is
        // destroyed.
        assertEquals("com.navbar.action.setup.mod.off", svc());
    }

    @Test
    public void withoutStorageOrOverlayPermissionChangesAreOnlyStored() {
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        ActivityController<PosSizeSettingActivity> c = Robolectric.buildActivity(PosSizeSettingActivity.class).setup();
        c.get().findViewById(R.id.cc_pos_left_container).performClick();
        assertEquals(1, ps().getInt("bar_position", -1));
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(false);
        c.get().findViewById(R.id.cc_pos_bottom_container).performClick();
        assertEquals(0, ps().getInt("bar_position", -1));
        c.pause().stop().destroy();
        // Storage was denied at setup and overlays at destroy, so an empty queue shows that no
        // start was sent at all, the setup-mode ones included, while both position clicks were
        // still stored.
        assertNull(svc());
    }
}
