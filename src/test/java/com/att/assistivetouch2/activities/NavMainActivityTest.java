/*
 * Drives the main screen, NavMainActivity, the way a user would under Robolectric: launching
 * through SplashActivity, tapping rows, picking list items and feeding billing and permission
 * results. Each test then checks the screens started, the service actions sent and the values left
 * in PreferenceStore. Overlay and write-settings permissions are faked through perms, and static
 * premium and ad state is cleared around every test. The helpers pop Robolectric's
 * started-activity and started-service queues one entry at a time, so the order of the asserts
 * must match the order of the starts.
 */
package com.att.assistivetouch2.activities;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import c.b.a.e.PreferenceStore;
import c.b.a.f.OverlayGuideDialog;
import c.b.a.f.OverlayPermissionDialog;
import c.b.a.f.RateDialog;
import c.b.a.h.AdManager;
import c.d.g.NewVersionDialog;
import c.d.h.BillingHelper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.att.assistivetouch2.R;
import com.google.android.material.navigation.NavigationView;
import com.lornerex.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavMainActivityTest {
    /**
     * The two actions the screen puts on service intents; svc() returns one of them, or null when
     * nothing new was started.
     */
    static final String START = "com.cc.foregroundservice.action.startforeground";
    static final String STOP = "com.cc.foregroundservice.action.stopforeground";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test begins with both permissions granted; a test that needs a refusal calls perms
        // again.
        perms(true, true);
    }

    /**
     * Runs both before and after each test because NavMainActivity.isPremium and AdManager's
     * config are static and would otherwise carry over to the next test in the same JVM.
     */
    @Before
    @After
    public void resetStatics() {
        NavMainActivity.isPremium = false;
        AdManager.getInstance().config = null;
    }

    void perms(boolean overlay, boolean write) {
        // The two flags are set independently, so a test can refuse either permission alone.
        ShadowSettings.setCanDrawOverlays(overlay);
        // Settings.System.canWrite reads the app op OP_WRITE_SETTINGS (23)
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(23, Process.myUid(),
                app.getPackageName(), write ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    PreferenceStore ps() {
        return PreferenceStore.getInstance(app);
    }

    Intent next() {
        // Pops the oldest activity intent not yet read, or returns null when none remain; each
        // call consumes one.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next screen started is c, and it opens. */
    void opened(Class<? extends Activity> c) {
        Intent i = next();
        // Fails with a NullPointerException if nothing was started, and with an assertion error if
        // a different screen was started.
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Building the target through setup also catches a crash in the screen that was opened.
        Robolectric.buildActivity(c, i).setup();
    }

    String svc() {
        Intent i = shadowOf(app).getNextStartedService();
        // Returns only the action, so two service starts with the same action look alike, and null
        // means the queue is empty.
        return i == null ? null : i.getAction();
    }

    void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app as the launcher does: SplashActivity, then the screen it opens. */
    NavMainActivity open() {
        // SplashActivity starts the main screen during its setup, and next() hands that intent
        // over, so the main screen gets whatever extras the real launch passes.
        Robolectric.buildActivity(SplashActivity.class).setup();
        NavMainActivity a = Robolectric.buildActivity(NavMainActivity.class, next()).setup().get();
        idle();
        return a;
    }

    NavMainActivity main() {
        NavMainActivity a = open();
        // Clearing both queues means a test's first next() or svc() sees only what its own taps
        // caused.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
        return a;
    }

    void tap(NavMainActivity a, int id) {
        a.findViewById(id).performClick();
    }

    void pick(int position) {
        // Clicks the item at that zero-based position in the newest list dialog, so it must
        // directly follow the tap that opened the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
    }

    @Test
    public void startOpensMainScreenStartsServiceAndAsksForMissingPermissions() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen finishes itself once it has started the main screen.
        assertTrue(splash.isFinishing());
        NavMainActivity a = Robolectric.buildActivity(NavMainActivity.class, next()).setup().get();
        // A first launch with both permissions opens HowToUseActivity, sends START, shows the
        // switch on and shows the tutorial overlay, which a tap hides.
        opened(HowToUseActivity.class);
        assertEquals(START, svc());
        assertTrue(a.mainSwitch.isChecked());
        assertEquals(VISIBLE, a.tutorContainer.getVisibility());
        a.tutorContainer.performClick();
        assertEquals(GONE, a.tutorContainer.getVisibility());

        // With write-settings refused, a relaunch asks for it exactly once, starts nothing and
        // leaves the switch off; the tutorial stays hidden because it was already dismissed.
        perms(true, false);
        a = open();
        assertEquals(GONE, a.tutorContainer.getVisibility());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next().getAction());
        assertNull(next());
        assertNull(svc());
        assertFalse(a.mainSwitch.isChecked());
        // With the overlay permission refused instead, the single request goes to the overlay
        // page.
        perms(false, true);
        open();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next().getAction());
        assertNull(next());
    }

    @Test
    public void mainSwitchStartsAndStopsServiceAndWaitsForPermissions() {
        NavMainActivity a = main();
        // Tapping the row turns the switch off and sends STOP; a fresh screen opens with it still
        // off and starts nothing, which shows the off state is stored. The switch's own container
        // then turns it back on with START.
        tap(a, R.id.main_switch_container);
        assertFalse(a.mainSwitch.isChecked());
        assertEquals(STOP, svc());
        assertFalse(open().mainSwitch.isChecked());
        assertNull(svc());
        tap(a, R.id.main_switch_sw_onoff_container);
        assertEquals(START, svc());

        // With both permissions refused, a tap leaves the switch off, stores is_enable as false
        // and asks for write-settings first and the overlay second.
        perms(false, false);
        a = main();
        tap(a, R.id.main_switch_container);
        assertFalse(a.mainSwitch.isChecked());
        // The default true in this read makes the assert pass only if false was actually stored.
        assertFalse(ps().getBoolean("is_enable", true));
        Intent request = next();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next().getAction());
        // A result that arrives while the permissions are still missing shows
        // OverlayPermissionDialog and starts nothing; the same result after both are granted
        // closes that dialog, turns the switch on, stores is_enable and sends START.
        shadowOf(a).receiveResult(request, 0, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OverlayPermissionDialog && dialog.isShowing());
        assertNull(svc());
        perms(true, true);
        shadowOf(a).receiveResult(request, 0, null);
        assertFalse(dialog.isShowing());
        assertTrue(a.mainSwitch.isChecked());
        assertTrue(ps().getBoolean("is_enable", false));
        assertEquals(START, svc());
    }

    @Test
    public void rowsAndDialogsStoreTheirValuesAndResendStart() {
        NavMainActivity a = main();
        // Each toggle row flips its stored flag and sends START again.
        tap(a, R.id.main_vibration_container);
        assertFalse(ps().getBoolean("vibration", true));
        assertEquals(START, svc());
        tap(a, R.id.main_swap_cb_container);
        assertTrue(ps().getBoolean("SWAP_BUTTON", false));
        assertEquals(START, svc());
        // A fresh main screen reads the stored flags back into its check boxes.
        NavMainActivity again = main();
        assertFalse(again.vibrationCheckBox.isChecked());
        assertTrue(again.swapCheckBox.isChecked());
        tap(a, R.id.main_hide_activation_container);
        assertTrue(ps().getBoolean("hide_activation", false));
        assertEquals(START, svc());
        tap(a, R.id.main_auto_hide_container);
        // Position 4 of the auto-hide list stores 15 as time_out and shows "15 seconds"; the read
        // default is 5, so passing proves the write happened.
        pick(4);
        assertEquals(15, ps().getInt("time_out", 5));
        assertEquals("15 seconds", a.autoHideText.getText().toString());
        assertEquals(START, svc());
        tap(a, R.id.main_language_container);
        // Picking position 1 stores "es", opens SplashActivity and finishes this screen,
        // restarting into the new language.
        pick(1);
        assertEquals("es", ps().getString("language_key", ""));
        opened(SplashActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void rowsOpenPositionSizeAndHowToScreens() {
        NavMainActivity a = main();
        // Position and size both open PosSizeSettingActivity; opened() consumes each intent, so
        // the second check proves a second start.
        tap(a, R.id.cc_position_setting_container);
        opened(PosSizeSettingActivity.class);
        tap(a, R.id.cc_size_setting_container);
        opened(PosSizeSettingActivity.class);
        tap(a, R.id.cc_how_to_use_container);
        opened(HowToUseActivity.class);
    }

    static SkuDetails sku(String id) throws Exception {
        // Minimal JSON with only a product id and a type, enough for the screen to tell products
        // apart by id.
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"inapp\"}");
    }

    @Test
    public void unpaidShowsVipOffersThenAcknowledgedPurchaseUnlocks() throws Exception {
        NavMainActivity a = main();
        // The default true in this read means only a stored false passes.
        assertFalse(ps().getBoolean("is_premium", true));
        assertEquals(VISIBLE, a.vipContainer.getVisibility());
        assertEquals(VISIBLE, a.lockscreenContainer.getVisibility());
        SkuDetails premium = sku("premium_new");
        // The list holding premium_new comes first; the empty list that follows must not make the
        // screen forget it, because the upgrade button still launches premium.
        a.onSkuDetailsLoaded(Arrays.asList(premium, sku("other")));
        a.onSkuDetailsLoaded(new ArrayList<SkuDetails>());
        final SkuDetails[] launched = {null};
        // A subclass records which SkuDetails reaches launchPurchase before passing it on.
        a.billingHelper = new BillingHelper(a, a, false) {
            @Override
            public void launchPurchase(SkuDetails skuDetails) {
                launched[0] = skuDetails;
                super.launchPurchase(skuDetails);
            }
        };
        tap(a, R.id.main_other_vip_container);
        ShadowDialog.getLatestDialog().findViewById(R.id.vip_btn_upgrade).performClick();
        assertSame(premium, launched[0]);
        // Without premium the assistive-touch row shows OverlayGuideDialog instead of opening
        // MainActivity.
        tap(a, R.id.main_assistive_touch_container);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OverlayGuideDialog);

        // A true acknowledgement hides the VIP and lock-screen rows, stores is_premium and lets
        // the assistive-touch row open MainActivity.
        a.onPurchaseAcknowledged(true);
        assertEquals(GONE, a.vipContainer.getVisibility());
        assertEquals(GONE, a.lockscreenContainer.getVisibility());
        assertTrue(ps().getBoolean("is_premium", false));
        tap(a, R.id.main_assistive_touch_container);
        opened(MainActivity.class);
    }

    @Test
    public void rateSharePrivacyAndNewVersionOpenTheirPages() {
        main();
        assertNull(ShadowDialog.getLatestDialog());
        // A new_package_name in the remote_settings preferences makes the next launch show
        // NewVersionDialog, whose install button opens the store page for that package.
        app.getSharedPreferences("remote_settings", Context.MODE_PRIVATE).edit()
                .putString("new_package_name", "com.example.next").commit();
        NavMainActivity a = main();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof NewVersionDialog && d.isShowing());
        d.findViewById(R.id.new_version_btn_install).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.next", next().getDataString());

        List<Dialog> rates = new ArrayList<>();
        // The action-bar item, the rate row and the drawer's rate entry each show a RateDialog;
        // three distinct objects in the set prove that none of them is reused.
        shadowOf(a).clickMenuItem(R.id.action_settings);
        rates.add(ShadowDialog.getLatestDialog());
        tap(a, R.id.main_other_rate_container);
        rates.add(ShadowDialog.getLatestDialog());
        Menu drawer = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_rate, 0);
        rates.add(d = ShadowDialog.getLatestDialog());
        for (Dialog rate : rates) {
            assertTrue(rate instanceof RateDialog && rate.isShowing());
        }
        assertEquals(3, new HashSet<>(rates).size());
        // Rating stores is_rated and opens this package's market page; the share and privacy
        // entries are checked only by a fragment of their address.
        d.findViewById(R.id.rate_btn_rate).performClick();
        assertTrue(ps().getBoolean("is_rated", false));
        assertEquals("market://details?id=com.att.assistivetouch2", next().getDataString());
        drawer.performIdentifierAction(R.id.nav_share, 0);
        assertTrue(next().getDataString().contains("/store/apps/developer?id="));
        drawer.performIdentifierAction(R.id.nav_privacy, 0);
        assertTrue(next().getDataString().endsWith("/privacy-policy"));
    }

    /** No frames are drawn here, so the sliding drawer is stepped as a frame would once its time has run. */
    void settle(DrawerLayout drawer) {
        // Moving the clock a second lets the drawer's animation time run out, computeScroll then
        // applies the final position as a drawn frame would, and idle runs the callbacks that
        // follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    @Test
    public void backClosesDrawerElseTwoQuickPressesExit() {
        NavMainActivity a = main();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back only closes it and shows no toast.
        a.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(ShadowToast.getTextOfLatestToast());
        // The first back press with the drawer closed shows the toast and does not exit.
        a.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // After 2100 ms the earlier press no longer counts, so the next press acts as a new first
        // press; the press right after it finishes the screen and opens GoodbyeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        opened(GoodbyeActivity.class);
    }

    @Test
    public void storageResultStartsServiceAndDenialOffersToAskAgain() {
        NavMainActivity a = main();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial (-1) for request 1000 still sends START and then shows a dialog whose positive
        // button sends STOP and asks for the same permission again.
        a.onRequestPermissionsResult(1000, storage, new int[]{-1});
        assertEquals(START, svc());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(STOP, svc());
        assertEquals(1000, shadowOf(a).getLastRequestedPermission().requestCode);
        // A grant (0) sends START and shows no new dialog, so the newest alert is still the
        // earlier one.
        a.onRequestPermissionsResult(1000, storage, new int[]{0});
        assertEquals(START, svc());
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsReachServiceOnlyWhileSwitchOnAndPermitted() {
        NavMainActivity a = main();
        // With the overlay permission refused the switch stays off; the check-box containers still
        // store their flags but send nothing, even after the permission comes back.
        perms(false, true);
        tap(a, R.id.main_switch_container);
        tap(a, R.id.main_vibration_cb_container);
        assertFalse(ps().getBoolean("vibration", true));
        perms(true, true);
        tap(a, R.id.main_swap_container);
        assertTrue(ps().getBoolean("SWAP_BUTTON", false));
        assertNull(svc());
    }

    @Test
    public void storedChoicesShowAndPickingThemAgainChangesNothing() {
        // time_out 0 is shown as "Disable" and language_key "en" as "English".
        ps().putInt("time_out", 0);
        ps().putString("language_key", "en");
        NavMainActivity a = main();
        assertEquals("Disable", a.autoHideText.getText().toString());
        assertEquals("English", a.languageText.getText().toString());
        tap(a, R.id.main_auto_hide_container);
        // Position 0 is the stored choice in both lists, so picking it starts no screen, sends no
        // service action and leaves the screen open.
        pick(0);
        tap(a, R.id.main_language_container);
        pick(0);
        assertFalse(a.isFinishing());
        assertNull(next());
        assertNull(svc());
    }

    /** Picks a language and follows the restart through SplashActivity to the new main screen. */
    NavMainActivity chooseLanguage(NavMainActivity a, int position) {
        tap(a, R.id.main_language_container);
        pick(position);
        // The language pick's intent builds SplashActivity, and the intent that SplashActivity
        // starts builds the new main screen; both come off the same queue in order.
        Robolectric.buildActivity(SplashActivity.class, next()).setup();
        a = Robolectric.buildActivity(NavMainActivity.class, next()).setup().get();
        idle();
        return a;
    }

    /** The label of a main-screen row. */
    static String label(NavMainActivity a, int row) {
        // Assumes the row's first child is the TextView that holds its label.
        return ((TextView) ((ViewGroup) a.findViewById(row)).getChildAt(0)).getText().toString();
    }

    @Test
    public void choosingALanguageRestartsIntoItsTextsAndEnglishBringsThemBack() {
        NavMainActivity a = chooseLanguage(main(), 1);
        // After position 1 the title, the row labels, the shown language and even the rate
        // dialog's buttons come from Spanish resources; position 0 brings the English ones back.
        assertEquals("Toque asistido", a.getTitle().toString());
        assertEquals("Idioma", label(a, R.id.main_language_container));
        assertEquals("Español", a.languageText.getText().toString());
        tap(a, R.id.main_other_rate_container);
        assertEquals("Más tarde", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rate_btn_later)).getText().toString());
        a = chooseLanguage(a, 0);
        assertEquals("Assistive Touch", a.getTitle().toString());
        assertEquals("Language", label(a, R.id.main_language_container));
    }

    static Purchase purchase(String id, int state) throws Exception {
        // Builds a Purchase from JSON with an id, a purchase state, a token and the acknowledged
        // flag; the empty string is passed as the signature.
        return new Purchase("{\"productId\":\"" + id + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"t\",\"acknowledged\":true}", "");
    }

    @Test
    public void billingAnswersUnpaidForAnythingButABoughtPremiumItem() throws Exception {
        final List<Boolean> answers = new ArrayList<>();
        // The listener records every paid answer the helper gives.
        BillingHelper helper = new BillingHelper(main(), new BillingHelper.OnBillingListener() {
            public void onSkuDetailsLoaded(List<SkuDetails> list) {
            }

            public void onPurchaseAcknowledged(boolean paid) {
                answers.add(paid);
            }
        }, true);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        // The cases: a null list, premium_new in state 4 beside another product in state 0, an
        // ERROR response listing premium_new, a user cancel, and a launch with no product. Five
        // calls yield exactly three answers, all false, so two of the calls answer nothing.
        helper.handlePurchases(ok, null);
        helper.handlePurchases(ok, Arrays.asList(purchase("other", 0), purchase("premium_new", 4)));
        helper.handlePurchases(BillingResult.newBuilder().setResponseCode(BillingResponseCode.ERROR).build(),
                Arrays.asList(purchase("premium_new", 0)));
        helper.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build(), null);
        helper.launchPurchase(null);
        assertEquals(Arrays.asList(false, false, false), answers);
    }
}
