/*
 * Keeps the three popup panels' action lists in memory and in the preferences, and reads the touch
 * icon's gesture and display settings. loadDataList must run before the list getters, which return
 * null until then. Each list loads from its preference string. When nothing is stored yet, the
 * matching default array is turned into items by createItem and saved at once. saveList writes the
 * stored form, and createItem and createAppItem turn each code back into an item with its label
 * and icon. The setting getters read the preferences on every call, so a changed value is seen
 * without any reload.
 */
package com.lornerex;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.att.assistivetouch2.R;
import com.att.assistivetouch2.datamodel.ActionItem;
import com.lornerex.constant.ACTION;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import c.b.a.e.PreferenceStore;

/**
 * Holds the touch icon's settings and the action lists of its popup panels. The lists are kept in
 * the preferences as comma-separated action codes, an app item as "2000:" and its package name,
 * so a chosen favorite comes back on the next start.
 */
public class LorneRexApplication extends Application {

    /**
     * Preference keys under which loadList reads, and first writes, each panel's string.
     */
    private static final String KEY_LIST_MAIN = "list_main";
    private static final String KEY_LIST_SETTING = "list_setting";
    private static final String KEY_LIST_FAVOR = "list_favor";

    /**
     * The default panels, 3 columns read row by row. The setting and favorites panels have their
     * back item in the centre of the first 3 x 3 cells; the setting panel goes on below them with
     * the remaining actions the popup handles.
     */
    private static final int[] DEFAULT_MAIN = {
            1018, 1001, 1002,
            1022, 1000, 1019,
            1003, 1009, 1021};
    /**
     * Fifteen codes, so the setting panel fills five rows of 3.
     */
    private static final int[] DEFAULT_SETTING = {
            1005, 1007, 1010,
            1008, 1011, 1017,
            1024, 1012, 1004,
            1006, 1025, 1015,
            1016, 1020, 1023};
    /**
     * createItem turns every 1013 into the ACTION.ADD_APP item and the centre 1014 into the back
     * item.
     */
    private static final int[] DEFAULT_FAVOR = {
            1013, 1013, 1013,
            1013, 1014, 1013,
            1013, 1013, 1013};

    /**
     * Only items with this code carry a package name after the colon in the stored string.
     */
    private static final int APP_ACTION = 2000;

    /**
     * The getters return these lists themselves, so a caller's edits show at once in memory but
     * last past a restart only after saveList.
     */
    private ArrayList<ActionItem> actionListMain;
    private ArrayList<ActionItem> actionListSetting;
    private ArrayList<ActionItem> actionListFavor;

    /**
     * Reads the three panels' lists, building and saving the default ones the first time.
     */
    public void loadDataList() {
        actionListMain = loadList(KEY_LIST_MAIN, DEFAULT_MAIN);
        actionListSetting = loadList(KEY_LIST_SETTING, DEFAULT_SETTING);
        actionListFavor = loadList(KEY_LIST_FAVOR, DEFAULT_FAVOR);
    }

    /**
     * Action code bound to the icon's gesture: "one_click" shows the popup (1026),
     * "double_click" opens recents (1019), "long_press" hides the icon (1027).
     */
    public int getGestureAction(String key) {
        int defValue;
        // A switch on a String calls hashCode on the key, so a null key throws
        // NullPointerException.
        switch (key) {
            case "one_click":
                defValue = 1026;
                break;
            case "double_click":
                defValue = 1019;
                break;
            case "long_press":
                defValue = 1027;
                break;
            // Unknown keys fall back to 0, a code that createItem has no item for.
            default:
                defValue = 0;
                break;
        }
        // A stored value always wins over the per-gesture default picked above.
        return PreferenceStore.getInstance(this).getInt(key, defValue);
    }

    public ArrayList<ActionItem> getActionListMain() {
        return actionListMain;
    }

    public ArrayList<ActionItem> getActionListSetting() {
        return actionListSetting;
    }

    public ArrayList<ActionItem> getActionListFavor() {
        return actionListFavor;
    }

    /**
     * Icons the touch icon can wear, indexed by getDisplayTheme.
     */
    public List<Integer> getThemeList() {
        // Builds a new fixed-size list on each call; getDisplayTheme's value is the index into it.
        return Arrays.asList(
                R.drawable.touch_theme_0,
                R.drawable.touch_theme_1,
                R.drawable.touch_theme_2,
                R.drawable.touch_theme_3,
                R.drawable.touch_theme_4,
                R.drawable.touch_theme_5);
    }

    public int getDisplayTheme() {
        return PreferenceStore.getInstance(this).getInt("display_theme", 0);
    }

    /**
     * Animation speed 0 to 3; popup animations last 400 - speed * 100 ms.
     */
    public int getDisplayAnim() {
        return PreferenceStore.getInstance(this).getInt("display_anim", 1);
    }

    /**
     * Icon size offset; the icon is 50 dp plus this.
     */
    public int getDisplaySize() {
        return PreferenceStore.getInstance(this).getInt("display_size", 10);
    }

    /**
     * Icon opacity offset 0 to 90; the service turns it into 0.9 * (offset + 10) / 100.
     */
    public int getDisplayAlpha() {
        return PreferenceStore.getInstance(this).getInt("display_alpha", 90);
    }

    /**
     * Popup background colour, ARGB.
     */
    public int getDisplayBackground() {
        return PreferenceStore.getInstance(this).getInt("display_background", 0xFF212121);
    }

    /**
     * Stores the list's action codes, with the package name after an app item's code. An empty
     * entry stands for a null item.
     */
    public void saveList(String key, List<ActionItem> list) {
        // For example, home, a null slot, and an app item for package com.x give
        // "1000,,2000:com.x".
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                value.append(',');
            }
            ActionItem item = list.get(i);
            // A null item adds nothing between its commas, and loadList reads that empty entry
            // back as null.
            if (item != null) {
                value.append(item.getAction());
                if (item.getAction() == APP_ACTION) {
                    value.append(':').append(item.getPackageName());
                }
            }
        }
        PreferenceStore.getInstance(this).putString(key, value.toString());
    }

    private ArrayList<ActionItem> loadList(String key, int[] defaults) {
        // 9 is only the starting capacity; the 15-item setting list grows past it.
        ArrayList<ActionItem> list = new ArrayList<>(9);
        String saved = PreferenceStore.getInstance(this).getString(key, null);
        // A missing string means this key was never saved. A saved list, even one with null slots,
        // never takes this path.
        if (saved == null) {
            for (int action : defaults) {
                list.add(createItem(action));
            }
            // Saving right away makes every later start read the stored string instead of the
            // defaults.
            saveList(key, list);
            return list;
        }
        // The -1 limit keeps trailing empty entries, so "1000,," gives three slots with the last
        // two null. Without it, split would drop them and shorten the panel.
        for (String entry : saved.split(",", -1)) {
            if (entry.isEmpty()) {
                list.add(null);
            } else if (entry.startsWith(APP_ACTION + ":")) {
                // Cuts at the first colon, so "2000:com.x" gives "com.x".
                list.add(createAppItem(entry.substring(entry.indexOf(':') + 1)));
            } else {
                // A code that createItem does not know gives a null slot, which the next saveList
                // writes back as an empty entry.
                list.add(createItem(Integer.parseInt(entry)));
            }
        }
        return list;
    }

    /**
     * An app item with the app's label and icon. An app that is no longer installed leaves an
     * empty favorite slot.
     */
    private ActionItem createAppItem(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            // Throws NameNotFoundException when the package is not installed, which the catch
            // below handles.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return new ActionItem(APP_ACTION, pm.getApplicationLabel(info).toString(),
                    pm.getApplicationIcon(info), true, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return ACTION.ADD_APP;
        }
    }

    /**
     * The panel item for an action code the service's popup handles.
     */
    private ActionItem createItem(int action) {
        // Resource ids of the label string and the icon drawable, used together after the switch.
        int name;
        int icon;
        switch (action) {
            case 1000:
                name = R.string.touch_action_home;
                icon = R.drawable.touch_action_home;
                break;
            case 1001:
                name = R.string.touch_action_setting;
                icon = R.drawable.touch_action_setting;
                break;
            case 1002:
                name = R.string.touch_action_lock;
                icon = R.drawable.touch_action_lock;
                break;
            case 1003:
                name = R.string.touch_action_favor;
                icon = R.drawable.touch_action_favor;
                break;
            case 1004:
                name = R.string.touch_action_location;
                icon = R.drawable.touch_action_location;
                break;
            case 1005:
                name = R.string.touch_action_wifi;
                icon = R.drawable.touch_action_wifi;
                break;
            case 1006:
                name = R.string.touch_action_airplane;
                icon = R.drawable.touch_action_airplane;
                break;
            case 1007:
                name = R.string.touch_action_bluetooth;
                icon = R.drawable.touch_action_bluetooth;
                break;
            case 1008:
                name = R.string.touch_action_rotate;
                icon = R.drawable.touch_action_rotate;
                break;
            case 1009:
                name = R.string.touch_action_boost;
                icon = R.drawable.touch_action_boost;
                break;
            case 1010:
                name = R.string.touch_action_flashlight;
                icon = R.drawable.touch_action_flashlight;
                break;
            // These three codes share the back label and icon, but each item keeps its own code.
            case 1011:
            case 1014:
            case 1022:
                name = R.string.touch_action_back;
                icon = R.drawable.touch_action_back;
                break;
            case 1012:
                name = R.string.touch_action_sound_mode;
                icon = R.drawable.touch_action_sound_mode;
                break;
            case 1013:
                // Returns the same ACTION.ADD_APP object on every call, not a new item for each
                // slot.
                return ACTION.ADD_APP;
            case 1015:
                name = R.string.touch_action_volume_up;
                icon = R.drawable.touch_action_volume_up;
                break;
            case 1016:
                name = R.string.touch_action_volume_down;
                icon = R.drawable.touch_action_volume_down;
                break;
            case 1017:
                name = R.string.touch_action_brightness;
                icon = R.drawable.touch_action_brightness;
                break;
            case 1018:
                name = R.string.touch_action_notification;
                icon = R.drawable.touch_action_notification;
                break;
            case 1019:
                name = R.string.touch_action_recent;
                icon = R.drawable.touch_action_recent;
                break;
            case 1020:
                name = R.string.touch_action_all_apps;
                icon = R.drawable.touch_action_all_apps;
                break;
            case 1021:
                name = R.string.touch_action_screenshot;
                icon = R.drawable.touch_action_screenshot;
                break;
            case 1023:
                name = R.string.touch_action_power;
                icon = R.drawable.touch_action_power;
                break;
            case 1024:
                name = R.string.touch_action_sound;
                icon = R.drawable.touch_action_sound;
                break;
            case 1025:
                name = R.string.touch_action_mobile_data;
                icon = R.drawable.touch_action_mobile_data;
                break;
            default:
                // Unknown codes give no item. Callers store the null, and saveList writes it as an
                // empty entry.
                return null;
        }
        // The icon is loaded once, when the item is built, and the item keeps it.
        Drawable drawable = ContextCompat.getDrawable(this, icon);
        return new ActionItem(action, getString(name), drawable);
    }
}
