/*
 * Robolectric tests of a setup-guide screen whose rows depend on Build.BRAND, and for one brand on
 * the SDK level. Its rows open brand settings screens or guide web pages, and after a brand screen
 * opens, a GuildActivity with that brand's message follows 500 ms later. Tests fake the Build
 * fields through reflection, so restore() puts the real values back after each test. opened()
 * reads and clears the app's started activities, so each check sees only the latest start.
 */
package com.lornerex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import com.att.assistivetouch2.R;
import com.lornerex.g.TypefaceProvider;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InitSettingActivityTest {
    /**
     * Action and page prefix of the guide pages; tests append the page name the screen should
     * open.
     */
    private static final String GUIDE = "android.intent.action.VIEW https://sites.google.com/view/assistivetouch/setup-guide/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, before any test changes them, so restore() can put
     * them back.
     */
    private final String brand = Build.BRAND;
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Opens the screen by an Intent on a device of the brand; OPPO's rows need API 26 or lower. */
    private InitSettingActivity open(String brand) {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        // Only the brand whose rows need API 26 or lower gets a faked level; other brands keep the
        // real one.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", brand.equals("OPPO") ? 26 : sdk);
        InitSettingActivity a = Robolectric.buildActivity(InitSettingActivity.class, new Intent(app, InitSettingActivity.class)).setup().get();
        // The real level is restored right after setup, so only the screen's creation saw the
        // faked value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Which of the four rows show, then the two guide texts. */
    private static String rows(InitSettingActivity a) {
        String s = "";
        for (int id : new int[]{R.id.auto_start_container, R.id.clean_background_container, R.id.more_setting_1_container, R.id.more_setting_2_container}) {
            // Example: "+-+-" means the auto-start and first guide rows show and the other two are
            // gone; the two guide texts follow, split by "|".
            s += a.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
        }
        return s + text(a, R.id.more_setting_1_tv_first) + "|" + text(a, R.id.more_setting_2_tv_first);
    }

    /** The latest opened screen: its action and data or component; then all are cleared. */
    private String opened() {
        Intent i = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        // The format is the action, a space, then the component's class when the intent is
        // explicit, else its data string; null when nothing started.
        return i == null ? null : i.getAction() + " " + (i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString());
    }

    @Test
    public void brandsShowTheirGuideRowsVivoOpensItsPageAndCloses() {
        InitSettingActivity a = open("Xiaomi");
        // Each brand shows its own row set, and an unknown brand shows only auto-start with empty
        // guide texts. Opening the screen starts nothing for these brands.
        assertEquals("+-+-Setup guide for Xiaomi (MIUI)|", rows(a));
        // The guide text must use the very typeface instance TypefaceProvider returns, checked by
        // identity.
        assertSame(TypefaceProvider.getTypeface(a), ((TextView) a.findViewById(R.id.more_setting_1_tv_first)).getTypeface());
        assertEquals("+-++Setup guide for Huawei (EMUI 4)|Setup guide for Huawei (EMUI 3)", rows(open("HUAWEI")));
        assertEquals("++++Setup guide for OPPO (ColorOS 3.0)|Setup guide for OPPO (ColorOS 2.0)", rows(open("OPPO")));
        assertEquals("+---|", rows(open("google")));
        assertNull(opened());
        // This brand gets no rows: the screen opens its guide page, toasts the permission reminder
        // and finishes at once.
        a = open("vivo");
        assertEquals(GUIDE + "vivo", opened());
        assertEquals(a.getString(R.string.str_permission_remind), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /** Taps auto-start; gives the screen opened, then after 500 ms the guide's shown message. */
    private String autoStart(String brand) {
        // opened() takes and clears the brand screen's start, so the later read returns only the
        // delayed guide.
        open(brand).findViewById(R.id.auto_start_container).performClick();
        String s = opened();
        // The guide starts on a 500 ms delay; idling exactly that long runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent guide = shadowOf(app).getNextStartedActivity();
        if (guide == null) return s;
        // GuildActivity is built from the started intent, so its message must come from that
        // intent; tapping its container must finish it.
        GuildActivity g = Robolectric.buildActivity(GuildActivity.class, guide).setup().get();
        s += " > " + text(g, R.id.guild_tv_message);
        g.findViewById(R.id.guild_container).performClick();
        assertTrue(g.isFinishing());
        return s;
    }

    @Test
    public void autoStartRowOpensBrandScreenThenItsGuide() {
        assertEquals("miui.intent.action.LICENSE_MANAGER com.miui.permcenter.MainAcitivty > " + app.getString(R.string.message_autostart_miui_v6), autoStart("Xiaomi"));
        // The brand check accepts this casing as well as the upper-case one used when the rows are
        // checked.
        assertEquals("huawei.intent.action.HSM_BOOTAPP_MANAGER null > " + app.getString(R.string.message_autostart_emui), autoStart("Huawei"));
        assertEquals("android.intent.action.MAIN com.oppo.safe.SecureSafeMainActivity > " + app.getString(R.string.message_autostart_oppo_coloros2), autoStart("OPPO"));
        // A brand with no mapping opens nothing and schedules no guide, so the helper returns
        // null.
        assertNull(autoStart("google"));
    }

    private void install(ComponentName c, String action) {
        // With the default category, implicit resolution finds the activity once checkActivities
        // is on.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    // Where the brand's screen is missing: Xiaomi falls back to the system settings, OPPO to the
    // ColorOS safe centre (its own message) and, lacking both, opens nothing and shows no guide.
    @Test
    public void autoStartFallbacks() {
        // With checkActivities on, starting an intent nothing resolves fails as on a device; with
        // nothing installed, this brand opens nothing and shows no guide.
        shadowOf(app).checkActivities(true);
        assertNull(autoStart("OPPO"));
        install(new ComponentName("com.android.settings", "Settings"), Settings.ACTION_SETTINGS);
        install(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.SecureSafeMainActivity"), Intent.ACTION_MAIN);
        // Once system settings and the safe-centre activity exist, one brand falls back to the
        // settings action with its usual message, the other to the safe centre with a different
        // message.
        assertEquals(Settings.ACTION_SETTINGS + " null > " + app.getString(R.string.message_autostart_miui_v6), autoStart("Xiaomi"));
        assertEquals("android.intent.action.MAIN com.coloros.safecenter.SecureSafeMainActivity > " + app.getString(R.string.message_autostart_oppo_coloros3), autoStart("OPPO"));
    }

    @Test
    public void cleanBackgroundAndGuideRowsOpenPagesUpAndBackClose() {
        InitSettingActivity a = open("OPPO");
        a.findViewById(R.id.clean_background_container).performClick();
        // Clean-background opens the power-manager action, and its guide's text arrives in
        // "message_extra" of the start made 500 ms later.
        assertEquals("com.coloros.action.powermanager null", opened());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(app.getString(R.string.message_battery_oppo), shadowOf(app).getNextStartedActivity().getStringExtra("message_extra"));
        a.findViewById(R.id.more_setting_1_container).performClick();
        assertEquals(GUIDE + "oppo-coloros-3-0", opened());
        a.findViewById(R.id.more_setting_2_container).performClick();
        assertEquals(GUIDE + "oppo-coloros-2-0", opened());
        // The up container and the back key each finish the screen.
        a.findViewById(R.id.container_up).performClick();
        assertTrue(a.isFinishing());
        a = open("OPPO");
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
